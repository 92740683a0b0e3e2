package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 ************************************************************************************************************************
 * Loads images and textures (PNG, RAW, DDS/ATC, PVR) from resources
 ************************************************************************************************************************
 */
public class ImageLoader
{
	/**
	 * Forces all textures to be a power of two width and height
	 */
	public final static boolean pow2TexturesOnly = true;
	/**
	 * Forces all textures to be square.
	 */
	public final static boolean squareTexturesOnly = false;
	
	// for storing the pixelformat to use for a particular image
	private static Vector vecImagePFFilename = new Vector();
	/**
	 * Parallel to vecImagePFFilename: entry i of both vectors belongs to the same image.
	 */
	private static Vector vecImagePFFormat   = new Vector();
	public static void setImagePixelFormat(String filename,Bitmap.Config pixelformat)
	{
		// Duplicates are kept, but lookup stops at the first match, so the earliest registration
		// for a filename wins. It must be registered before the image loads to take effect.
		vecImagePFFilename.addElement(filename);
		vecImagePFFormat.addElement(pixelformat);
	}
	public static Bitmap.Config getImagePixelFormat(String filename)
	{
		// Exact match on the name as passed to createImage; null means none was registered, and
		// loadPNG then chooses by content.
		for(int i=0; i<vecImagePFFilename.size(); i++)
		{
			String storedName = (String)vecImagePFFilename.elementAt(i);
			if (storedName.equals(filename))
			{ 
				return (Bitmap.Config)vecImagePFFormat.elementAt(i);
			}	
		}
		return null; // pixelformat not found...
	}
	
	
	/**
	 ********************************************************************************************************************
	 * find the nearest power of 2 
	 * @param size (must be smaller than 65536)
	 * @return  
	 ********************************************************************************************************************
	 */
	private static int nearestPow2(int size) {
		int nearestPow2=16;
		for(int i=0; i<16; i++) {  // max 16 iterations, so we don't loop here.
			// Returns the smallest power of two not below size, e.g. 300 gives 512 and 256 stays
			// 256; a size of 0 or 1 gives 1.
			if((1<<i) >= size) {
				nearestPow2 = (1<<i);
				break;
			}
		}
		return nearestPow2;
	}

	/**
	 ********************************************************************************************************************
	 * Swaps the byte order of an integer
	 * @param i - The integer to swap.
	 * @return The swapped integer.
	 ********************************************************************************************************************
	 */
	private static int reverseByteOrder(int i) {
		// DataInputStream reads big-endian, but DDS and PVR header fields are little-endian; bytes
		// 00 02 00 00 read as 0x00020000 and swap to 0x200 = 512.
		return ((i >> 24) & 0xFF) | (((i >> 16) & 0xFF) << 8) | (((i >> 8) & 0xFF) << 16) | ((i & 0xFF) << 24);
	}

	
	/**
	 ********************************************************************************************************************
	 * Load an image
	 * @param name of image
	 * @return Image object or null if not found
	 ********************************************************************************************************************
	 */
	public static j2meImage createImage(String name) {
		j2meImage img = null;
		
		if (name == null) {
			Log.i("HungryShark", "Assertion Failure: name!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/lcdui/ImageLoader.java[99]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// search for image resource
		// names from OpenGL app include the extension, so we have to strip them off first
		int dot = name.indexOf(".");
		// The base name is the text before the first dot, e.g. "shark.png" gives "shark", so the
		// name must contain a dot.
		String basename = name.substring(0, dot);    
		name.substring(dot, name.length());
		
		
		Log.i("HungryShark", "ImageLoader.createImage: searching for .... "+name+" path: "+Application.strResourcePackage+":raw"+basename);
		
		// getIdentifier returns 0 when nothing matches; the retries append GFX_EXTENSION and then
		// "_16b" to the base name. resID stays 0 if all three fail.
		int resID = Application.instance.getResources().getIdentifier(Application.strResourcePackage+":raw"+basename, null, null);
	
		// couldn't find image, so retry with the alternative base format names.
		if (resID==0)
			resID = Application.instance.getResources().getIdentifier(Application.strResourcePackage+":raw"+basename+Application.GFX_EXTENSION, null, null);
		if (resID==0)
			resID = Application.instance.getResources().getIdentifier(Application.strResourcePackage+":raw"+basename+"_16b", null, null);
		
		InputStream iss = null;
		try {
			// create firstimage
			iss  = Application.openResourceAsStream(name); 
			if (iss!=null)
			{
				DataInputStream dis=new DataInputStream(iss);
			
				String sFileType="";
				// These four bytes identify the type and are consumed here, so the RAW, DDS and
				// PVR loaders start reading just past them. A PNG signature carries "PNG" in bytes
				// 2 to 4.
				for (int i=0; i<4; i++)
					sFileType = sFileType+(char)dis.readByte();
				Log.i("HungryShark", "FileType="+sFileType);
		
				if (sFileType.endsWith("PNG"))
				{
					Log.i("HungryShark", "Reading PNG Uncompressed Texture: "+name);
					// PNG decoding goes through the resource ID, not this stream.
					img=loadPNG(name,resID);
				}
				else
				if (sFileType.endsWith("RAW"))
				{
					Log.i("HungryShark", "Reading RAW Uncompressed Texture: "+name);
					img=loadRAW(dis,resID);
				}
				else
				if (sFileType.startsWith("DDS"))
				{
					Log.i("HungryShark", "Reading ATC Compressed Texture: "+name);
					img=loadATC(dis,resID);
				}
				else
				{
					// Anything not matched above is read as PVR.
					Log.i("HungryShark", "Reading PVR Compressed Texture: "+name);
					img=loadPVR(dis,resID);
				}
				iss.close();
			}
		} catch (Exception e) {
			// Any exception is logged and img stays null.
			Log.i("HungryShark", "\n\n*******************************************************\nException reading image: "+e+"\n*******************************************************\n\n");
			e.printStackTrace();
		} finally {
			if (iss!=null) {
				try { iss.close(); } catch (IOException e) { }
			}
		}
		if (img!=null)
		{
			// filename is set only when loading succeeded.
			img.filename=name;  // record the image filename for cache lookups later on...
		}
		return img;
	}
	
	
	
	/**
	 ********************************************************************************************************************
	 * load a PNG Image via the android bitmap decoder, resized to power of 2 dimensions if needed
	 * @param name of image (for logging)
	 * @param resID of image
	 * @return
	 * @throws IOException
	 ********************************************************************************************************************
	 */
	public static j2meImage loadPNG(String name, int resID) throws IOException {
		Bitmap origImg = BitmapFactory.decodeResource(Application.instance.getResources(), resID);
		Log.i("HungryShark", "createImage: "+name+" resID: "+resID+" hasAlpha: "+origImg.hasAlpha());
		
		int w = origImg.getWidth();
		int h = origImg.getHeight();
		Bitmap.Config pixelformat=getImagePixelFormat(name);
		int pow2_width=nearestPow2(w);
		int pow2_height=nearestPow2(h);
		
		// Figure out which pixel format we need. ARGB_8888 for PVR, otherwise
		// ARGB_4444 for textures with alpha, else RGB_565
		
		if (pixelformat==null)
		{
			// A format registered through setImagePixelFormat bypasses this choice.
			if (Application.isPVR)
			{
				pixelformat=Bitmap.Config.ARGB_8888;
			} else
			if (origImg.hasAlpha())
			{
				pixelformat=Bitmap.Config.ARGB_4444;
			} else
				pixelformat=Bitmap.Config.RGB_565;
		}
		
		Bitmap bitmap;
		// Redraws into a new bitmap when the size is not a power of two or the target format is
		// not ARGB_8888; the source lands at the top-left and the padding stays blank.
		if ((pow2_width!=w || pow2_height!=h) || (pixelformat!=Bitmap.Config.ARGB_8888))
		{
			Log.i("HungryShark", "createImage: optimising Image to pow2 size. old size = "+w+"x"+h+" -> "+pow2_width+"x"+pow2_height);
			bitmap = Bitmap.createBitmap(pow2_width, pow2_height, pixelformat);      
			Canvas texCanvas = new Canvas(bitmap);
			texCanvas.drawBitmap(origImg, 0, 0, null);
		} else {
			Log.i("HungryShark", "createImage: keeping loaded format and size. "+w+"x"+h+" -> "+pow2_width+"x"+pow2_height);
			bitmap=origImg;
		}
		
		j2meImage img = new j2meImage(bitmap, resID);
		img.origWidth=w;
		img.origHeight=h;
		// ooWidth and ooHeight use the padded size while origWidth and origHeight keep the source
		// size; a 300x200 PNG becomes 512x256 with ooWidth 1/512.
		img.ooWidth = 1.0f/(float)img.bitmap.getWidth();
		img.ooHeight = 1.0f/(float)img.bitmap.getHeight();
		return img;
	}

	
	/************************************************************************************************************
	 * Load the .ATC image.
	 * 
	 * @param dis DataInputStream of file.
	 * @param resID 
	 * @return Texture.
	 * @throws IOException 
	 ************************************************************************************************************/
	public static j2meImage loadATC(DataInputStream dis, int resID) throws IOException {
		
		j2meImage img;
		int w = 512;
		int h = 512;
		int val,compressedFormat=0;
		char[] fourcc = new char[4];

		// With the 4-byte "DDS " magic already read, these 31 ints cover the 124-byte DDS header;
		// int 3 is the height, int 4 the width and int 21 the pixel format fourcc.
		for (int i = 1; i < 32; i++) {
			val = dis.readInt();
			if (i==3) h = reverseByteOrder(val);
			if (i==4) w = reverseByteOrder(val);
			if (i == 21) {
				// The fourcc is taken in file byte order without swapping, so the chars read as
				// written, e.g. "ATCA".
				fourcc[0] = (char)((val >> 24) & 0xff);
				fourcc[1] = (char)((val >> 16) & 0xff);
				fourcc[2] = (char)((val >> 8) & 0xff);
				fourcc[3] = (char)(val & 0xff); 
			}
		}

		String sFourCC = ""+fourcc[0]+fourcc[1]+fourcc[2]+fourcc[3];
		// An unmatched fourcc leaves compressedFormat at 0.
		if (sFourCC.equals("ATC ")) compressedFormat=0x8c92; 
		if (sFourCC.equals("ATCA")) compressedFormat=0x8c93; 
		if (sFourCC.equals("ATCI")) compressedFormat=0x87ee; 
		if (sFourCC.equals("DXT3")) compressedFormat=0x83f2; 
		
		Log.i("HungryShark", "DDS header: "+w+"x"+h+" 4cc="+sFourCC);
		
		img = loadCompressedTexture(dis, resID, w, h, compressedFormat);
		img.strTextureFormat=sFourCC;
		
		return img;
}
	
	/**
	 ********************************************************************************************************************
	 * Load a .PVR texture.  Recognises PVRTC 2bpp/4bpp and OGL 565/4444/5551/8888;
	 * unrecognised formats fall back to OGL5551.
	 * @param dis
	 * @param resID 
	 * @return
	 * @throws IOException 
	 ********************************************************************************************************************
	 */
	public static j2meImage loadPVR(DataInputStream dis, int resID) throws IOException {
		j2meImage img;
		int w = 512;
		int h = 512;
		int val,fmt=-1,compressedFormat=0;
		boolean alpha;
		int pixelFormat;
		String strTextureFormat;

		// Together with the 4 bytes read in createImage, these 12 ints consume a 52-byte header;
		// only the low 16 bits of int 4 select the format.
		for (int i = 1; i < 13; i++) {
			val = dis.readInt();
			if (i==1) h = reverseByteOrder(val);
			if (i==2) w = reverseByteOrder(val);
			if (i==4) fmt = reverseByteOrder(val) & 0xffff;
		}
		
		// 0x8058 = RGBA8, 0x8363 = UNSIGNED_SHORT_5_6_5, 0x8033 = UNSIGNED_SHORT_4_4_4_4,
		// 0x8034 = UNSIGNED_SHORT_5_5_5_1, 0x1401 = UNSIGNED_BYTE,
		// 0x8c03 = RGBA_PVRTC_2BPPV1_IMG, 0x8c02 = RGBA_PVRTC_4BPPV1_IMG
		switch(fmt)
		{
			// Uncompressed formats share compressedFormat 0x8058 and differ only in pixelFormat;
			// the PVRTC cases set pixelFormat to -1.
			case 0x0013: compressedFormat=0x8058; alpha=false; pixelFormat=0x8363; strTextureFormat="OGL565"; break;
			case 0x8010: compressedFormat=0x8058; alpha=true; pixelFormat=0x8033; strTextureFormat="OGL4444"; break;
			case 0x8011: compressedFormat=0x8058; alpha=true; pixelFormat=0x8034; strTextureFormat="OGL5551"; break;
			case 0x8012: compressedFormat=0x8058; alpha=true; pixelFormat=0x1401; strTextureFormat="OGL8888"; break;
			case 0x8018: compressedFormat=0x8c03; alpha=true; pixelFormat=-1; strTextureFormat="PVRTC2"; break;
			case 0x8019: compressedFormat=0x8c02; alpha=true; pixelFormat=-1; strTextureFormat="PVRTC4"; break;
			case 33305: // unknown format, treated as PVRTC 4bpp RGBA
					Log.i("HungryShark", "Compressed PVR format "+fmt+" not recognised! Assuming GL_COMPRESSED_RGBA_PVRTC_4BPPV1_IMG");
					compressedFormat=0x8c02; 
					alpha=true; pixelFormat=-1; strTextureFormat="PVRTC4"; 
					break;
			default: Log.i("HungryShark", "Compressed PVR format "+fmt+" not recognised!"); alpha=true; compressedFormat=0x8058;  pixelFormat=0x8034;  strTextureFormat="OGL5551";
		}

		Log.i("HungryShark", "PVR header: "+w+"x"+h);

		img = loadCompressedTexture(dis, resID, w, h, compressedFormat);
		if (img!=null)
		{
			img.alpha = alpha;
			img.pixelFormat = pixelFormat;
			img.strTextureFormat = strTextureFormat;
		}

		return img;
	}


	/************************************************************************************************************
	 * Load the .Raw image.
	 * 
	 * @param dis DataInputStream of file.
	 * @param resID 
	 * @return Texture.
	 * @throws IOException 
	 ************************************************************************************************************/
	public static j2meImage loadRAW(DataInputStream dis, int resID) throws IOException {

		j2meImage img;
		int w;
		int h;

		// Unlike DDS and PVR, RAW width and height are read big-endian without swapping; the int
		// before them is skipped.
		dis.readInt();
		w = dis.readInt();
		h = dis.readInt();

		Log.i("HungryShark", "RAW header: "+w+"x"+h);
		
		// RAW data is passed on with compressedFormat 0x8058, the same value the uncompressed PVR
		// formats use.
		img = loadCompressedTexture(dis, resID, w, h, 0x8058);
		img.strTextureFormat="OGL8888";

		return img;
	}

	

	
	/************************************************************************************************************
	 * Load the image with the specified compressed format.
	 * 
	 * @param dis DataInputStream of file.
	 * @param resID
	 * @param w
	 * @param h
	 * @param compressedFormat 
	 * @return Texture.
	 * @throws IOException 
	 ************************************************************************************************************/
	public static j2meImage loadCompressedTexture(DataInputStream dis, int resID, int w, int h, int compressedFormat) throws IOException {
		
		j2meImage img;
		ByteBuffer compressedTexture;
		byte[] data;
		
		Log.i("HungryShark", "allocating "+(dis.available()/1024)+"kb");
		// Everything left in the stream after the header is taken as the payload, sized by
		// available().
		data = new byte [dis.available()];
		dis.readFully(data);
		compressedTexture = ByteBuffer.wrap(data);
		((Buffer) compressedTexture).position(0);

		img = new j2meImage(compressedTexture, resID);
		img.compressedFormat = compressedFormat;
		img.origWidth = w;
		img.origHeight = h;
		// Reciprocal of the header size, e.g. 512 gives 1/512; no padding is applied here.
		img.ooWidth = 1.0f/(float)w;
		img.ooHeight = 1.0f/(float)h;
		// The footprint is the payload byte count as stored.
		img.vramFootprint=data.length;
		
		Log.i("HungryShark", "success!");
		return img;
	}
}
