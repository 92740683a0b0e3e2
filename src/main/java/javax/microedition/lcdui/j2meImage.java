/*
 * Wraps an image for a GL renderer, held as an Android Bitmap or as a compressed texture buffer,
 * together with its metadata. Loading by name goes through ImageLoader, and a successful result is
 * queued for upload. Blank images are new ARGB_8888 bitmaps marked dynamic. reload refills the
 * data from filename in place, deleteFromGraphicsMemory queues removal, and getGraphics returns a
 * canvas-backed j2meGraphics that draws into the bitmap.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.io.InputStream;
import java.nio.Buffer;

import javax.microedition.midlet.SimpleGLRenderer;

public class j2meImage 
{
	static public int dynamicImageCount = 0;

	/**
	 * getWidth and getHeight return these, not the bitmap's own size, and both constructors leave
	 * them at 0.
	 */
	public int origWidth;
	public int origHeight;

	public float ooWidth;		// one over the width	
	public float ooHeight;	
	
	public Bitmap bitmap;
	public Buffer compressedTexture;
	
	public int compressedFormat;	
	public int vramFootprint;

	public String strTextureFormat;
	
	public String filename;
	public int resourceID = 0;

	public boolean isDynamic = false;		
	public boolean invalidated = false;	
	public boolean pointSampling = false;
	
	public int pixelFormat = -1;
	public boolean alpha = false;
	
	public j2meImage(Bitmap p, int resID)
	{
		bitmap = p;
		resourceID = resID;
	}
	
	/**
	 * Only the buffer is set, so bitmap stays null for an image built this way.
	 */
	public j2meImage(Buffer buffer, int resID)
	{
		compressedTexture = buffer;
		resourceID = resID;
	}
	
	public static j2meImage createImage(int width, int height) 
	{	
		// This wants to be an empty image!
		j2meImage img = new j2meImage(Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888), 0);	

		// The constructor does not record a size, so the requested size is stored here for
		// getWidth and getHeight.
		img.origWidth = width;
		img.origHeight = height;
		img.resourceID = 511;
		img.isDynamic = true;
		
		Log.i("HungryShark", "createImage " + dynamicImageCount );
		
		if (0 > img.resourceID)
		{
			Log.i("HungryShark", "Assertion Failure: img.resourceID>=0" + "\n" +
								 "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/lcdui/j2meImage.java[48]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		return img;
	}

	public static j2meImage createImage(j2meImage img) 
	{
		// Only the bitmap reference and resource id carry over, so drawing into either image's
		// bitmap shows in both; size, filename and flags keep their defaults.
		return new j2meImage(img.bitmap, img.resourceID); 
	}

	public static j2meImage createImage(byte[] imageData, int imageOffset, int imageLength) 
	{
		Log.i("HungryShark", "Image.createImage(imageData) - NOT IMPLEMENTED!");		
		return j2meImage.createImage(16, 16);	// Assume a 16x16 required?
	}

	public static j2meImage createImage(InputStream stream) 
	{
		Log.i("HungryShark", "Image.createImage(InputStream) - NOT IMPLEMENTED!");		
		return j2meImage.createImage(16, 16);	// Assume a 16x16 required?
	}

	public static j2meImage createImage(String name) 
	{
		j2meImage retval = ImageLoader.createImage(name);
	
		// A null result is returned as it is and nothing is queued for upload.
		if (null!=retval)
		{
            SimpleGLRenderer.markImageForUpload(retval);
		}
		
		return retval;
	}
	
	public static j2meImage createRGBImage(int[] rgb, int width, int height, boolean processAlpha) 
	{
		Log.i("HungryShark", "Image.createRGBImage() - NOT IMPLEMENTED!");		
		return j2meImage.createImage(16, 16);	// Assume a 16x16 required?		
	}

	public static j2meImage createImage(j2meImage bitmap, int x, int y, int width, int height, int transform) 
	{
		Log.i("HungryShark", "Image.createImage(Image) - NOT IMPLEMENTED!");		
		return j2meImage.createImage(16, 16);	// Assume a 16x16 required?		
	}

	public void reload()
	{
		// The object is refilled in place, so existing references stay valid. On failure both data
		// fields keep their old values.
		j2meImage freshImg = ImageLoader.createImage(filename);
		
		if (null!=freshImg)
		{
			compressedTexture = freshImg.compressedTexture;
			bitmap = freshImg.bitmap;
		}
		else
		{
			Log.i("HungryShark", "\n\n*******************************************************\nFailed to reload " + filename
					+ "\n*******************************************************\n\n");
		}
	}
	
	public void deleteFromGraphicsMemory()
	{
		SimpleGLRenderer.markImageForDeletion(this);
	}
	
	public void invalidate()
	{
		// Only sets the flag; nothing in this class clears it.
		invalidated = true;
	}
	
	public j2meGraphics getGraphics() 
	{
		// Android's Canvas(Bitmap) needs a mutable bitmap. Because j2meGraphics keeps its canvas
		// in a static field, setCanvas redirects drawing by every j2meGraphics to this bitmap.
		Canvas g = new Canvas(bitmap);
		j2meGraphics gfx = new j2meGraphics();
		gfx.setCanvas(g);		
		return gfx;
	}

	public int getWidth() 
	{	
		return origWidth;
	}

	public int getHeight() 
	{
		return origHeight;
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) 
	{
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public boolean isMutable() 
	{	
		return bitmap.isMutable();
	}

}
