/*
 * Draws a per-frame list of 2D commands through OpenGL ES on an Android GLSurfaceView: plain and
 * rotated/scaled sprites, lines, flat and vertex-coloured triangles, and blend-mode switches. Each
 * frame, onDrawFrame lets the game view run its process step, applies queued texture deletions and
 * uploads, then walks the vector handed over by setSprites and sends each entry to its draw
 * method. The draw methods share a small state machine (glState, changed through setGLState) and
 * caches of the last texture, colour, blend mode and crop rectangle, so repeated GL calls are
 * skipped. Textures are created lazily from j2meImage objects and kept in a static table indexed
 * by the low 16 bits of the image's resource ID; onSurfaceCreated empties that table.
 * onSurfaceChanged sets the virtual view size and scale factors that every draw method reads, so
 * it must run before drawing.
 */
package javax.microedition.midlet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.lcdui.game.BlendMode;
import javax.microedition.lcdui.game.Line2D;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.SpriteEx;
import javax.microedition.lcdui.game.Triangle2D;
import javax.microedition.lcdui.game.Triangle2DVertexColoured;
import javax.microedition.lcdui.j2meImage;

/**
 * Implements the GLSurfaceView.Renderer callbacks; most of its state is static, so it is shared by
 * every instance.
 */
public class SimpleGLRenderer implements GLSurfaceView.Renderer 
{
	/**
	 * Set by the first reload of missing pixel data in a frame and cleared at the start of each
	 * onDrawFrame; with loadStartTime it bounds how long one frame spends reloading images.
	 */
	protected boolean loadingTextures = false;
	
	/////////////////////////////////////////////////
	public static final int cGLStateUnknown = 0;
	/**
	 * Each state records which client arrays and whether texturing are enabled; setGLState undoes
	 * the old state's settings before applying the new one's.
	 */
	public static final int cGLStateSprite = 1;
	public static final int cGLStateLine = 2;
	public static final int cGLStateLineVertexColoured = 3;
	public static final int cGLStateSpriteBatch = 4;
	/**
	 * Reset to unknown before each frame's command list, so the first setGLState of the frame
	 * disables everything that might be left enabled.
	 */
	protected int glState = cGLStateUnknown;
	
	//////////////////////////////////////////////////////////////////////////
	public static final int cMaxResID = 0x200;			// 512
	/**
	 * GL texture name per slot; -1 marks an empty slot, and invalidateCachedTextures sets every
	 * slot to -1.
	 */
	protected static int[] textureCache = new int [cMaxResID];
	/**
	 * Image that owns each slot, kept so printTexturesInVRAM can report its size and format.
	 */
	private static j2meImage textureCacheInfo[] = new j2meImage[cMaxResID];
	
	
	/**
	 * Turns an 8-bit channel into 0..1, e.g. 128 * cOO255 is about 0.502.
	 */
	static final float cOO255 = 1.0f / 255.0f;
	/**
	 * Sizes the scratch arrays and direct buffers in triangles; the draw methods here use at most
	 * 6 vertices per call.
	 */
	public static int cMaxPolygonsPerDraw = 256;
    /**
     * Views over the direct byte buffers below, reused by every draw: each draw rewinds a buffer,
     * fills it, rewinds it again so GL reads from index 0, then passes it as a pointer.
     */
    protected static FloatBuffer vertexBuffer;
    protected static FloatBuffer uvBuffer;
    protected static FloatBuffer vcBuffer;
    
    /**
     * Holds two line end points, and drawSpriteEx also uses it as scratch for 12 texture
     * coordinates.
     */
    protected static float[] line_pts = new float[6*cMaxPolygonsPerDraw];
    /**
     * Three floats per vertex; drawSpriteEx writes 18 floats (two triangles).
     */
    protected static float[] triangle_pts = new float[9*cMaxPolygonsPerDraw];
    /**
     * Four floats (RGBA) per vertex for the three corners of a vertex-coloured triangle.
     */
    protected static float[] colour_pts = new float[12*cMaxPolygonsPerDraw];
    

    ///////////////////////////////////////////////
    protected static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    
    ///////////////////////////////////////////////
    protected int mTextureNameWorkspace[] = new int[1];
    
    ///////////////////////////////////////////////
    protected Context mContext;
    /**
     * Its process() runs once per frame, before texture uploads and drawing.
     */
    protected GLGameView mGameView;
    /**
     * Virtual coordinate space that callers draw in; set in onSurfaceChanged and used to flip y,
     * since the orthographic view puts the origin at the bottom.
     */
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Map virtual units to surface pixels; drawSprite needs them because glDrawTexfOES takes
     * window coordinates rather than projected ones.
     */
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;
    
    ///////////////////////////////////////////////
    protected static int last_texture = -1;
    /**
     * Last colour sent with glColor4f; -1 forces the next setGLColor to send again.
     */
    protected static int last_colour = 0;
    /**
     * -1 forces the next setGLBlendMode call to apply its mode.
     */
    protected static int last_blend_mode = -1;
    /**
     * Crop rectangle (u, v, w, h) last sent to the bound texture; any -1 entry makes drawSprite
     * send it again.
     */
    protected static int uv_params[] = {-1,-1,-1,-1};
    
    ///////////////////////////////////////////////
    static Vector vecImagesToDelete = new Vector();
    /**
     * Both queues hold images by identity and are drained by processImageUploadAndDeletions inside
     * onDrawFrame, where a GL context is current.
     */
    static Vector vecImagesToUpload = new Vector();
    
    ///////////////////////////////////////////////
    protected Vector vecPending;
    
    ///////////////////////////////////////////////
    public int [] getConfigSpec() 
	{
        // We don't need a depth buffer, and don't care about our
        // color depth.
        int[] configSpec = {
                EGL11.EGL_DEPTH_SIZE,      0,
                EGL10.EGL_NONE
        };
        // The attribute list is key/value pairs ending with EGL_NONE.
        return configSpec;
    }
    
    /**
     * Stores the reference, not a copy; the vector is read during onDrawFrame, and null skips
     * drawing entirely.
     */
    public void setSprites(Vector vec) {vecPending = vec;}
    
    ///////////////////////////////////////////////
    public SimpleGLRenderer(Context context, GLGameView game_view) 
    {
       // Set on the shared static options, so it applies to every instance; RGB_565 bitmaps
       // decoded with these options carry no alpha channel.
       sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
       
       mContext = context;
       mGameView = game_view;
       
       // Buffers must exist before the first draw call, since the draw methods write into them
       // without checking.
       initDynamicVertexBuffers();
    }
    
    /**
     * Byte buffers that back the float views; kept static next to them.
     */
    protected static ByteBuffer vbb;
    protected static ByteBuffer uvbb;
    protected static ByteBuffer vcbb;
    
    ////////////////////////////////////////////////////
    public void initDynamicVertexBuffers()
    {
        // 256 triangles * 3 vertices * 3 floats * 4 bytes = 9216 bytes; native byte order is
        // needed because GL reads the raw memory.
        vbb = ByteBuffer.allocateDirect(cMaxPolygonsPerDraw * 3 * 3 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        
        // 256 * 3 vertices * 2 texture coordinates * 4 bytes = 6144 bytes.
        uvbb = ByteBuffer.allocateDirect(cMaxPolygonsPerDraw * 3 * 2 * 4);
        uvbb.order(ByteOrder.nativeOrder());
        uvBuffer = uvbb.asFloatBuffer();
        
        // 256 * 3 vertices * 4 colour channels * 4 bytes = 12288 bytes.
        vcbb = ByteBuffer.allocateDirect(cMaxPolygonsPerDraw * 3 * 4 * 4);
        vcbb.order(ByteOrder.nativeOrder());
        vcBuffer = vcbb.asFloatBuffer();
    }
    
    
    
    /**
     * Linear scan by reference equality, so the same image object is queued at most once; its
     * texture is freed the next frame.
     */
    public static void markImageForDeletion(j2meImage image)
    {
    	for (int i=0; i<vecImagesToDelete.size(); i++) 
		{
			j2meImage entry_image = (j2meImage)vecImagesToDelete.elementAt(i);
			if (entry_image == image) 
			{
				return;
			}
		}
		
		vecImagesToDelete.addElement(image);
    }
    
    /**
     * Same reference-equality check as markImageForDeletion; the texture is created and bound
     * during the next frame.
     */
    public static void markImageForUpload(j2meImage image)
    {
    	for (int i=0; i<vecImagesToUpload.size(); i++) 
		{
			j2meImage entry_image = (j2meImage)vecImagesToUpload.elementAt(i);
			if (entry_image == image) 
			{
				return;
			}
		}
		
		vecImagesToUpload.addElement(image);
    }
    
    
    ///////////////////////////////////////////////
    protected void processImageUploadAndDeletions(GL10 gl)
    {	
    	///////////////////////////////////////////////
    	boolean upload_or_delete_took_place = false;
    	// Nothing is logged or printed on frames with empty queues.
    	if (vecImagesToDelete.size()>0 || vecImagesToUpload.size()>0)
    	{
    		upload_or_delete_took_place = true;
    	}
    	
    	
    	if (upload_or_delete_took_place)
    	{
	    	///////////////////////////////////////////////
			for (int i=0; i<vecImagesToDelete.size(); i++)
			{		
				j2meImage image = (j2meImage)vecImagesToDelete.elementAt(i);
				
				Log.i("HungryShark", "Deleting texture: " + image.filename);
				
				// Deletion is keyed by resource ID. Deletions run before uploads, so an image
				// queued for both loses its old texture and then gets a fresh one from the upload
				// loop.
				deleteTexureFromCache(gl, image.resourceID);
			}
			// Cleared only after the loop, so the loop's index stays valid.
			vecImagesToDelete.removeAllElements();
	
			///////////////////////////////////////////////
			for (int i=0; i<vecImagesToUpload.size(); i++)
			{		
				j2meImage image = (j2meImage)vecImagesToUpload.elementAt(i);
			
				Log.i("HungryShark", "Uploading texture: " + image.filename);
				
				// setGLTexture loads the image when its slot is empty and also binds it, updating
				// last_texture.
				setGLTexture(gl, image);
			}
			vecImagesToUpload.removeAllElements();	
			
			
			///////////////////////////////////////////////
			printTexturesInVRAM();
		}
    }
    
    
    /**
     * Deletes each cached GL texture and empties its slot; the GL context that created the
     * textures has to be current for the deletes to free them.
     */
    public void shutdown(GL10 gl)
    {
    	int id_to_delete[] = new int[1];
    	for (int i=0; i<cMaxResID; i++)
    	{	
    		if (textureCache[i] != -1)
    		{    		
    			id_to_delete[0] = textureCache[i];
    			gl.glDeleteTextures(1, id_to_delete, 0);
    			
    			textureCache[i] = -1;
    			textureCacheInfo[i] = null;
    		}
    	}
    }
    
    public void deleteTexureFromCache(GL10 gl, int res_id)
    {
    	// Only the low 16 bits select a slot, e.g. 0x00030005 selects slot 5, and slots 512 and up
    	// are ignored.
    	int res_mini = res_id & 0x0ffff;
    	
    	int id_to_delete[] = new int[1];
		if (res_mini >= 0 && res_mini < cMaxResID && textureCache[res_mini] != -1)
		{    		
			id_to_delete[0] = textureCache[res_mini];
			gl.glDeleteTextures(1, id_to_delete, 0);
			
			textureCache[res_mini] = -1;
			textureCacheInfo[res_mini] = null;
		}
    }
    
    /**
     * Returns the cached GL name, or -1 when the slot is empty or the ID is out of range.
     */
    protected int getTextureFromCache(int res_id)
    {
    	int res_mini = res_id & 0x0ffff;
    	if (res_mini >= 0 && res_mini < cMaxResID)
    	{
    		return textureCache[res_mini];
    	}
    	else
    	{
    		return -1;
    	}
    }
    
    /**
     * Out-of-range IDs are dropped. A failed load stores -1 here, which leaves the slot empty, so
     * the next setGLTexture call tries again.
     */
    protected void setTextureInCache(j2meImage image, int gl_tex)
    {
    	int res_mini = image.resourceID & 0x0ffff;
    	if (res_mini >= 0 && res_mini < cMaxResID)
    	{
    		textureCache[res_mini] = gl_tex;
    		textureCacheInfo[res_mini] = image;
    	}
    }
    
    /**
     * Forgets the names without calling glDeleteTextures; used after the surface is recreated,
     * when those names may no longer exist.
     */
    public static void invalidateCachedTextures()
    {
    	for (int i=0; i<cMaxResID; i++)
    	{
    		textureCache[i] = -1;
    		textureCacheInfo[i] = null;
    	}
    }
    
    /**
     * Skips empty slots and sums each cached image's vramFootprint.
     */
    public static void printTexturesInVRAM()
    {
    	Log.i("HungryShark", "\n-----------------------------------------------------------\n");
		Log.i("HungryShark", "printTexturesInVRAM\n");
		
		int total_video_memory_used = 0;
		
		///////////////////////////////////////////////
		for (int i=0; i<cMaxResID; i++)
		{	
			if (textureCache[i]==-1) continue;
			
			j2meImage entry = textureCacheInfo[i];
			
			int bytes_used = entry.vramFootprint;
			total_video_memory_used += bytes_used;
			// Integer division truncates, e.g. 1500 bytes reports as 1kb.
			int k_used = bytes_used / 1024;
			
			Log.i(	"HungryShark",
					"Image: " 	+ entry.filename
					+ " "
					+ entry.getWidth()
					+ "x" 
					+ entry.getHeight() 
					+ "=" 
					+ k_used 
					+ "kb" 
					+ ", fmt=" 
					+ entry.strTextureFormat
					);
		}
		
		// The total is truncated only after summing, so it can exceed the sum of the per-image kb
		// values.
		total_video_memory_used = total_video_memory_used / 1024;
		Log.i("HungryShark", "Total Video Memory Used: " + total_video_memory_used + "kb");
		
		Log.i("HungryShark", "\n-----------------------------------------------------------\n\n");
    }

    
    protected long loadStartTime;
    public static final long cMaxTextureLoadTime = 1000;
    
    /**
     * Creates a GL texture name, binds it, sets filtering and clamping, reloads pixel data if none
     * is left, then uploads from either the bitmap or the compressed buffer. Returns the new name,
     * or -1 after deleting the name on any failure. A GL context must be current.
     */
    protected int loadTexureFromImage(Context context, GL10 gl, j2meImage image)
    {   	
    	int mgl_tex_id = -1;
    	
    	// These checks return before any GL name is generated.
    	if (context==null) return -1;
    	if (gl==null) return -1;
    	
    	///////////////////////////////////////////////
    	Log.i("HungryShark", "SimpleGLRenderer.loadTexureFromImage " + (image.resourceID & 0xffff));
    	
    	///////////////////////////////////////////////
    	int error = gl.glGetError();
    	// Reading the error also clears it, so later checks in this method see only errors raised
    	// by this load.
    	if (error!=0)
    	{
    		Log.i("HungryShark", "loadTexureFromImage EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[413]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	gl.glGenTextures(1, mTextureNameWorkspace, 0);    	
    	
        // The binding changes outside setGLTexture here, so last_texture is reset; otherwise
        // setGLTexture could skip rebinding a texture it wrongly believes is still bound.
        mgl_tex_id = mTextureNameWorkspace[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mgl_tex_id);
        last_texture = -1;
              
        ///////////////////////////////////////////////
        gl.glTexParameterf(	GL10.GL_TEXTURE_2D, 
        					GL10.GL_TEXTURE_MIN_FILTER, 
        					(image.pointSampling ? GL10.GL_NEAREST : GL10.GL_LINEAR));
        
        // Only level 0 is uploaded below, so both filters stay non-mipmapped: point sampling uses
        // GL_NEAREST, otherwise GL_LINEAR.
        gl.glTexParameterf(	GL10.GL_TEXTURE_2D, 
        					GL10.GL_TEXTURE_MAG_FILTER, 
        					(image.pointSampling ? GL10.GL_NEAREST : GL10.GL_LINEAR));
        
        // Clamping on both axes stops sampling at a crop edge from wrapping to the opposite side
        // of the texture.
        gl.glTexParameterf(	GL10.GL_TEXTURE_2D, 
        					GL10.GL_TEXTURE_WRAP_S, 
        					GL10.GL_CLAMP_TO_EDGE);
        
        gl.glTexParameterf(	GL10.GL_TEXTURE_2D, 
        					GL10.GL_TEXTURE_WRAP_T, 
        					GL10.GL_CLAMP_TO_EDGE);
        
        // If the image has no pixel data left (never loaded, or its bitmap
    	// has been recycled), it needs to be reloaded. Reloading is given up
    	// for this frame once it has taken too long.
    	if (image.compressedTexture==null
    		&&
    		(image.bitmap==null || image.bitmap.isRecycled()) )
    	{
    		///////////////////////////////////////////////
    		if (!loadingTextures)
    		{
    			// The first reload in this frame starts the timer.
    			loadingTextures = true;
    			loadStartTime = System.currentTimeMillis();
    		}
    		else
    		{
    			long now = System.currentTimeMillis();
    			long this_load_time = now - loadStartTime;
    			// Checked only before starting a reload, so a single slow reload still finishes.
    			// E.g. with the timer started at 0 ms and this call at 1200 ms, the load is
    			// abandoned; setGLTexture then caches -1 and the image is tried again in a later
    			// frame.
    			if (this_load_time > cMaxTextureLoadTime)
    			{
    				Log.i("HungryShark", "SimpleGLRenderer: Aborting load texture, we're taking too long. Will try to load next frame.");
    				// Nothing was uploaded into the generated name, so it is freed here.
    				gl.glDeleteTextures(1, mTextureNameWorkspace, 0);
    				return -1;
    			}
    		}
    		
        	Log.i("HungryShark", "SimpleGLRenderer: reloading image");		
        	// Expected to refill image.bitmap or image.compressedTexture; if it fills neither, the
        	// upload below fails and -1 is returned.
        	image.reload();
    	}
        error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "loadTexureFromImage Gen/Bind GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[442]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	boolean upload_success = false;
		
		///////////////////////////////////////////////
		if (image.bitmap!=null)
		{
			Log.i("HungryShark", "Setting PNG texure: " + image.getWidth() + "x" + image.getHeight());
			// GLUtils.texImage2D takes the size and pixel format from the bitmap itself.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image.bitmap, 0);
			
			// only dynamically created images have their bitmaps stored
			if (!image.isDynamic)
			{
				// A recycled bitmap counts as missing pixel data above, so if this texture is
				// needed again the image is reloaded first.
				image.bitmap.recycle();
			}
			
			upload_success = true;
		}
		///////////////////////////////////////////////
		else if (image.compressedTexture!=null)
		{
			// RAW Texutes
	    	if (image.compressedFormat==32856)
	    	{
				// OpenGL ES 1.x requires the internal and external formats to match, so the same
				// value is passed for both.
				int fmt = image.alpha ? GL10.GL_RGBA : GL10.GL_RGB;
				Log.i(	"HungryShark", 
						"Setting RAW texure: " + image.getWidth() + "x" + image.getHeight()
						+ " pixelFormat=" + image.pixelFormat
						+ " fmt=" + fmt
						+ " compressTexture=" + image.compressedTexture);
				
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, 
								fmt, 
								image.getWidth(), 
								image.getHeight(), 
								0, 
								fmt,
								image.pixelFormat, 								
			                    image.compressedTexture);
				
				 int glError = gl.glGetError();
			     if (glError != GL10.GL_NO_ERROR) 
			     {
			    	 Log.i("HungryShark", "Texture Load RAW GLError #" + glError + ": " + GLU.gluErrorString(glError));
			    	 // On failure the buffer is kept, so a later attempt can upload it again.
			    	 mgl_tex_id = -1;
		       	 }
				else
				{
					// delete our local copy of the compressed image
					image.compressedTexture = null;
					
					upload_success = true;
				}	    		
	    	}
	    	else
	    	{
				Log.i(	"HungryShark", 
						"Setting Compressed texure: " + image.getWidth() + "x" + image.getHeight()
						+ "compressedFormat=" + image.compressedFormat
						+ " compressTexture=" + image.compressedTexture);
				
				// The buffer's capacity is passed as the data size, so the buffer must hold
				// exactly the image data.
				gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, 
										image.compressedFormat,  
										image.getWidth(), 
										image.getHeight(), 
										0, 
										image.compressedTexture.capacity(),
										image .compressedTexture);
				
				int glError = gl.glGetError();
			     if (glError != GL10.GL_NO_ERROR) 
			     {
		    		 Log.i("HungryShark", "Texture Load Compressed GLError #" + glError + ": " + GLU.gluErrorString(glError));
		    		 mgl_tex_id = -1;
		       	 }		     	
				else
				{
					// delete our local copy of the compressed image
					image.compressedTexture = null;
					
					upload_success = true;
				}
	    	}
		}
		
		
		
		// Covers images that still have neither a bitmap nor a compressed buffer after the reload
		// step.
		if (!upload_success)
		{
			mgl_tex_id = -1;
		}
       
       
        ///////////////////////////////////////////////
        error = gl.glGetError();
     	// This final check also catches errors from the bitmap path, which has no check of its
     	// own.
     	if (error!=0)
     	{
     		Log.i("HungryShark", "Texture Load GLError #" + error + ": " + GLU.gluErrorString(error));
     		mgl_tex_id = -1;
     	}
     	
     	if (mgl_tex_id == -1)
     	{
     		// mTextureNameWorkspace still holds the generated name, so this frees it.
     		gl.glDeleteTextures(1, mTextureNameWorkspace, 0);
     	}
     	
     	return mgl_tex_id;
    }
    
    
    ///////////////////////////////////////////////
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        Log.i("HungryShark", "onSurfaceCreated");
        
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        ///////////////////////////////////////////////
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        // Smooth shading lets vertex-coloured triangles blend their corner colours across the
        // face.
        gl.glShadeModel(GL10.GL_SMOOTH);
        // With depth testing off, the order of entries in the command list decides what is drawn
        // on top.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);        
        gl.glDisable(GL10.GL_LIGHTING);
        
        ////////////////////////////////////////////////
        int mask = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;
        gl.glClear(mask);
        
        // On Create Surface, invalidate all the cached GL Textures - since they may have been destroyed
        invalidateCachedTextures();
    }

    ///////////////////////////////////////////////
    @Override
    public void onDrawFrame(GL10 gl) 
    {    	
    	///////////////////////////////////////////////
    	 //If we needed to pre-cache any textures, we should indicate that that is not takign place this frame
    	loadingTextures = false;
    	
    	///////////////////////////////////////////////
    	mGameView.process();
    	
    	///////////////////////////////////////////////
    	processImageUploadAndDeletions(gl);
    	
    	// A null list skips all drawing, but texture uploads and deletions above still run.
    	if (vecPending!=null)
    	{   	
	    	gl.glMatrixMode(GL10.GL_MODELVIEW);
	    	    	
	    	// The cached mode is cleared so the normal blend function is sent at least once per
	    	// frame, whatever was set last.
	    	last_blend_mode = -1;
	    	setGLBlendMode(gl, 0);	// normal alpha blending
	    	
	    	// Forces the first draw of the frame through setGLState's path from the unknown state.
	    	glState = cGLStateUnknown;
	    	
	    	// Entries are handled strictly in order; a BlendMode entry affects every entry after
	    	// it until the next one, and entries of any other type are skipped.
	    	for (int i=0; i<vecPending.size(); i++)
	    	{    		
	    		Object entry = vecPending.elementAt(i);
	    		if (entry instanceof Sprite)
	    		{
	    			drawSprite(gl, (Sprite)entry);
	    		}
	    		else if (entry instanceof SpriteEx)
	    		{
	    			drawSpriteEx(gl, (SpriteEx)entry);
	    		}
	    		else if (entry instanceof Line2D)
	    		{
	    			drawLine2D(gl, (Line2D)entry);
	    		}
	    		else if (entry instanceof Triangle2D)
	    		{
	    			drawTriangle2D(gl, (Triangle2D)entry);
	    		}
	    		else if (entry instanceof Triangle2DVertexColoured)
	    		{
	    			drawTriangle2DVertexColoured(gl, (Triangle2DVertexColoured)entry);
	    		}
	    		else if (entry instanceof BlendMode)
	    		{
	    			setGLBlendMode(gl, ((BlendMode)entry).blendMode);
	    		}
	    	}
    	}
    }
    
    ///////////////////////////////////////////////
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
    	Log.i("HungryShark", "onSurfaceChanged: " + width + "x" + height);
        gl.glViewport(0, 0, width, height);
        
        // a fixed virtual height of 320 is used; the width follows the aspect ratio
        // of the surface, and the orthographic view has (0, 0) in the bottom-left corner
        ///////////////////////////////////////////////
        viewWidth = (int) ( (480.0f * (width / (float)height)) / 1.5f );
        viewHeight = 320;
        
        // E.g. an 800x480 surface gives viewWidth = (480 * 1.667) / 1.5 = 533, so scaleX = 800 /
        // 533, about 1.501, and scaleY = 480 / 320 = 1.5.
        scaleX = width / (float)viewWidth;
        scaleY = height / (float)viewHeight;
        
        // Publishes the virtual size to BaseScreen for the game code.
        BaseScreen.displayWidth = viewWidth;
        BaseScreen.displayHeight = viewHeight;
        
        BaseScreen.visibleRect.w = (short)viewWidth;
        BaseScreen.visibleRect.h = (short)viewHeight;
        
        BaseScreen.setDefaultRes(480, 320);

        ///////////////////////////////////////////////
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // The projection is reset before glOrthof, which multiplies onto the current matrix;
        // without the reset, repeated surface changes would stack projections.
        gl.glLoadIdentity();

        ///////////////////////////////////////////////
        gl.glOrthof(	0.0f, 
        				(float)viewWidth,
        				0.0f,
        				(float)viewHeight,
        	            0.0f, 
        	            1.0f);

        ///////////////////////////////////////////////
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Blending starts in normal alpha mode, matching blend mode 0 in setGLBlendMode.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glAlphaFunc(GL10.GL_GREATER, 1.0f*0.5f);
        
        float c = 65536;
        // glColor4x takes 16.16 fixed point, so 65536 is 1.0 and the colour is opaque white.
        gl.glColor4x((int)c, (int)c, (int)c, (int)c);
        gl.glEnable(GL10.GL_TEXTURE_2D);     
    }
   
    ///////////////////////////////////////////////
    protected void setGLState(GL10 gl, int new_state)
    {
    	// Logged only; reading the error clears it so the check at the end reports this method's
    	// own errors.
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "setGLState EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[536]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (glState != new_state)
    	{    	
	    	///////////////////////////////////////////////
	    	switch (glState)
	    	{
	    	// Nothing is known about the previous state, so every capability any state can enable
	    	// is turned off.
	    	case cGLStateUnknown:
	    		gl.glDisable(GL10.GL_TEXTURE_2D);
	    		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    		break;
	    	// Sprites draw with glDrawTexfOES and need no arrays, so leaving this state only
	    	// disables texturing.
	    	case cGLStateSprite:
	    		gl.glDisable(GL10.GL_TEXTURE_2D);
	    		break;
	    	case cGLStateSpriteBatch:
	    		gl.glDisable(GL10.GL_TEXTURE_2D);
	    		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    		break;
	    	// Texturing is already off in both line states, because every exit from a textured
	    	// state disables it.
	    	case cGLStateLine:
	    		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    		break;
	    	case cGLStateLineVertexColoured:
	    		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);	    		
	    		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    	}
	    	
	    	///////////////////////////////////////////////
	    	switch (new_state)
	    	{
	    	case cGLStateUnknown:
	    		break;
	    	case cGLStateSprite:
	    		// Modulate multiplies the texture by the current colour, so setGLColor tints
	    		// sprites. The caches are cleared because glColor4f just overwrote the colour and
	    		// the bound texture and crop rectangle must be sent again.
	    		gl.glEnable(GL10.GL_TEXTURE_2D);
	    		gl.glColor4f(1,1,1,1);
	    		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	    		last_texture = -1;
	    		last_colour = -1;
	    		uv_params[0] = uv_params[1] = uv_params[2] = uv_params[3] = -1;
	    		break;
	    	case cGLStateSpriteBatch:
	    		gl.glEnable(GL10.GL_TEXTURE_2D);
	    		gl.glColor4f(1,1,1,1);
	    		// Cleared for the same reason as in the sprite state, so the first batched sprite
	    		// sends its texture and colour.
	    		last_texture = -1;
	    		last_colour = -1;
	    		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    		break;
	    	case cGLStateLine:
	    		// glColor4f below overwrites the colour, so the cache is cleared to make
	    		// setGLColor send the next one.
	    		last_colour = -1;
				gl.glColor4f(1,1,1,1);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				break;
	    	case cGLStateLineVertexColoured:
				last_colour = -1;
				gl.glColor4f(1,1,1,1);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);	    		
	    		break;
	    	}
    	
    		// Updated only when the state changes, so repeated calls with the same state cost just
    		// the two error checks.
    		glState = new_state;
    	}
    	
    	///////////////////////////////////////////////
    	error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "setGLState GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[606]");
    		new Exception().printStackTrace();
    	}
    }
    

    protected void setGLBlendMode(GL10 gl, int blend_mode)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "setGLBlendMode EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[614]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (blend_mode != last_blend_mode)
    	{
    		///////////////////////////////////////////////
    		switch (blend_mode)
    		{
    		// Adds the source, weighted by its alpha, onto the destination without darkening it.
    		case 1:	// additive
    			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
    			break;
    		case 0:	// normal
    			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    			break;
    		}
    		
    		// A mode other than 0 or 1 leaves the GL blend function as it was but is still
    		// recorded as the current mode.
    		last_blend_mode = blend_mode;
    	}
    	
    	///////////////////////////////////////////////
    	error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "setGLBlendMode GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[632]");
    		new Exception().printStackTrace();
    	}
    	
    }
    
    ///////////////////////////////////////////////
    protected final boolean setGLTexture(GL10 gl, j2meImage texture)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "setGLTexture EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[637]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (texture.invalidated)
    	{
    		// An invalidated image loses its texture, so the lookup below misses and fresh pixels
    		// are uploaded.
    		deleteTexureFromCache(gl, texture.resourceID);    		
    		texture.invalidated = false;
    	}
    	
    	///////////////////////////////////////////////
    	boolean success = false;
    	
    	int gl_tex_id = getTextureFromCache(texture.resourceID);
    	if (gl_tex_id == -1)
    	{
    		gl_tex_id = loadTexureFromImage(mContext, gl, texture);
    		
    		// A failed load caches -1 as well, which leaves the slot empty, so later calls retry
    		// the load.
    		setTextureInCache(texture, gl_tex_id);
    	}
    	
    	///////////////////////////////////////////////
    	if (gl_tex_id!=-1)
    	{		
	    	success = true;
	    	
	    	///////////////////////////////////////////////
	    	if (last_texture!=gl_tex_id)
	    	{    	 	
	    		last_texture = gl_tex_id;
	    		
	    		gl.glBindTexture(GL10.GL_TEXTURE_2D, gl_tex_id);
	    		
	    		// The crop rectangle is a parameter of each texture object, so after a rebind
	    		// drawSprite has to send it again.
	    		uv_params[0] = -1;
	    	}
	     	
	    	error = gl.glGetError();
	    	if (error!=0)
	    	{
	    		Log.i("HungryShark", "setGLTexture GLError #" + error + ": " + GLU.gluErrorString(error));
	    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[667]");
	    		new Exception().printStackTrace();
	    	}
    	}
    	
    	return success;
    }
    
    
    protected final void setGLColor(GL10 gl, int colour)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "setGLColor EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[676]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (colour != last_colour)
    	{
    		// The colour is packed as ARGB, e.g. 0x80FF0000 gives r = 1, g = 0, b = 0, a = 128/255
    		// (about 0.5); masking after the shift handles negative ints whose top bit is set.
    		gl.glColor4f(	((colour >> 16) & ((int)255))*cOO255,
    						((colour >> 8) & ((int)255))*cOO255,
    						((colour >> 0) & ((int)255))*cOO255,
    						((colour >> 24) & ((int)255))*cOO255);
    		
     		last_colour = colour;
    	}
    	
    	///////////////////////////////////////////////
    	error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "setGLColor GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[686]");
    		new Exception().printStackTrace();
    	}
    }
    
    
    ///////////////////////////////////////////////
    protected void drawLine2D(GL10 gl, Line2D line)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawLine2D EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[694]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (glState != cGLStateLine)
    	{
    		// Lines use the untextured vertex-array state with a single flat colour.
    		setGLState(gl, cGLStateLine);
    	}
    	
    	setGLColor(gl, line.colour);
    	
        ///////////////////////////////////////////////    
        line_pts[0] = line.x0;
        // Callers give y measured down from the top, while the orthographic view has its origin at
        // the bottom, e.g. y0 = 0 becomes 320.
        line_pts[1] = viewHeight - line.y0;
        line_pts[2] = 0;
        
        line_pts[3] = line.x1;
        line_pts[4] = viewHeight - line.y1;
        line_pts[5] = 0;

        ///////////////////////////////////////////////
        vertexBuffer.position(0);
        // Two vertices of three floats each; z stays 0, inside the 0..1 orthographic depth range.
        vertexBuffer.put(line_pts, 0, 6);

        vertexBuffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        
        ///////////////////////////////////////////////
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
        
        ///////////////////////////////////////////////
        error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawLine2D GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[725]");
    		new Exception().printStackTrace();
    	}
    }
       
    ///////////////////////////////////////////////
    protected void drawTriangle2D(GL10 gl, Triangle2D triangle)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawTriangle2D EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[732]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (glState != cGLStateLine)
    	{
    		// Flat triangles reuse the untextured vertex-array line state; only the primitive type
    		// differs.
    		setGLState(gl, cGLStateLine);
    	}
    	
    	setGLColor(gl, triangle.colour);
    	
        ///////////////////////////////////////////////    
        triangle_pts[0] = triangle.x0;
        triangle_pts[1] = viewHeight - triangle.y0;
        triangle_pts[2] = 0;
        
        triangle_pts[3] = triangle.x1;
        triangle_pts[4] = viewHeight - triangle.y1;
        triangle_pts[5] = 0;
        
        triangle_pts[6] = triangle.x2;
        triangle_pts[7] = viewHeight - triangle.y2;
        triangle_pts[8] = 0;

        ///////////////////////////////////////////////
        vertexBuffer.position(0);
        // Three vertices make a single triangle with GL_TRIANGLE_STRIP.
        vertexBuffer.put(triangle_pts, 0, 9);

        vertexBuffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        
        ///////////////////////////////////////////////
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);
        
        ///////////////////////////////////////////////
        error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawTriangle2D GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[767]");
    		new Exception().printStackTrace();
    	}
    }
    
    ///////////////////////////////////////////////
    protected void drawTriangle2DVertexColoured(GL10 gl, Triangle2DVertexColoured triangle)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawTriangle2DVertexColoured EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[774]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (glState != cGLStateLineVertexColoured)
    	{
    		// This state enables the colour array as well as the vertex array, so each corner
    		// takes its own colour.
    		setGLState(gl, cGLStateLineVertexColoured);
    	}
    	
    	Log.i("HungryShark", "TriangleDrawing");
    	
    	
    	
    	///////////////////////////////////////////////    
        colour_pts[0] = (triangle.c0 & 0xff) / 255.0f;
        colour_pts[1] = ((triangle.c0>>8) & 0xff) / 255.0f;
        colour_pts[2] = ((triangle.c0>>16) & 0xff) / 255.0f;
        colour_pts[3] = ((triangle.c0>>24) & 0xff) / 255.0f;    

        colour_pts[4] = (triangle.c1 & 0xff) / 255.0f;
        colour_pts[5] = ((triangle.c1>>8) & 0xff) / 255.0f;
        colour_pts[6] = ((triangle.c1>>16) & 0xff) / 255.0f;
        colour_pts[7] = ((triangle.c1>>24) & 0xff) / 255.0f;  

        colour_pts[8] = (triangle.c2 & 0xff) / 255.0f;
        colour_pts[9] = ((triangle.c2>>8) & 0xff) / 255.0f;
        colour_pts[10] = ((triangle.c2>>16) & 0xff) / 255.0f;
        colour_pts[11] = ((triangle.c2>>24) & 0xff) / 255.0f;      
        
        vcBuffer.position(0);
        vcBuffer.put(colour_pts, 0, 12);

        vcBuffer.position(0);
        // Four floats per vertex, matching the RGBA layout of colour_pts.
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, vcBuffer);
        
        
        ///////////////////////////////////////////////    
        triangle_pts[0] = triangle.x0;
        // Same y flip as drawTriangle2D, so coloured and flat triangles line up.
        triangle_pts[1] = viewHeight - triangle.y0;
        triangle_pts[2] = 0;
        
        triangle_pts[3] = triangle.x1;
        triangle_pts[4] = viewHeight - triangle.y1;
        triangle_pts[5] = 0;
        
        triangle_pts[6] = triangle.x2;
        triangle_pts[7] = viewHeight - triangle.y2;
        triangle_pts[8] = 0;

        ///////////////////////////////////////////////
        vertexBuffer.position(0);
        vertexBuffer.put(triangle_pts, 0, 9);

        vertexBuffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        
        ///////////////////////////////////////////////
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);
        
        ///////////////////////////////////////////////
        error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawTriangle2DVertexColoured GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[828]");
    		new Exception().printStackTrace();
    	}
    }

    
    ///////////////////////////////////////////////////    
    protected void drawSprite(GL10 gl, Sprite spr)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawSprite EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[835]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (spr.dw<=0) return;
    	if (spr.dh<=0) return;
    	
    	///////////////////////////////////////////////
    	if (glState != cGLStateSprite)
    	{
    		setGLState(gl, cGLStateSprite);
    	}
    	
    	// The colour is set before the texture; in this state glColor4f tints the sprite through
    	// modulate.
    	setGLColor(gl, spr.c);
    	
    	///////////////////////////////////////////////
    	boolean success = setGLTexture(gl, spr.image);
    	// When the texture is missing or could not be loaded, nothing is drawn this call.
    	if (success)
    	{		
			//////////////////////////////////////////
	    	boolean flip_h = (spr.trans == 1) 
	    					 ||
	    					 (spr.trans == 6);
	    	
	    	// trans 1 mirrors horizontally, 2 vertically, and 6 both.
	    	boolean flip_v = (spr.trans == 2) 
			 ||
			 (spr.trans == 6);
		
	    	// A negative crop width reads texels right to left, so a horizontal mirror starts from
	    	// the right edge u + w.
	    	int u = flip_h ? (spr.u + spr.w): spr.u;
	    	int w = flip_h ? -spr.w: spr.w;
	    	
	    	// E.g. v = 16, h = 32 without a vertical flip gives v = 48 and h = -32, so rows are
	    	// read backwards from 48 to 16.
	    	int v = flip_v ? spr.v : (spr.v + spr.h);
	    	int h = flip_v ? spr.h : -spr.h;
	    	
	    	// raw and PVRTC textures are stored upside down
	    	if (spr.image.compressedFormat==32856
	    		||
	    		spr.image.compressedFormat==35842)
	    	{
	    		int texture_height = spr.image.getHeight();
	    		// E.g. with a 128-texel tall texture, v = 48 and h = -32 become v = 80 and h = 32.
	    		v = texture_height - v;
	    		h = -h;
	    	}
			
			// The crop rectangle is sent only when one of its four values changed since the last
			// draw with this texture.
			if (	uv_params[0]!=u 
					||
					uv_params[1]!=v
					||
					uv_params[2]!=w
					||
					uv_params[3]!=h
					)
			{
				uv_params[0] = u;
				uv_params[1] = v;
				uv_params[2] = w;
				uv_params[3] = h;
				
	    		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, uv_params, 0);
	    		
	    		error = gl.glGetError();
	        	if (error!=0)
	        	{
	        		Log.i("HungryShark", "drawSprite glTexParameteriv GLError #" + error + ": " + GLU.gluErrorString(error));
	        		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[886]");
	        		new Exception().printStackTrace();
	        	}
			}
    		
    		//////////////////////////////////////////
        	float x = (spr.x*scaleX);
        	// Window y counts up from the bottom in pixels, e.g. with viewHeight 320, y = 300, dh
        	// = 20 and scaleY 1.5, the bottom edge is (320 - 320) * 1.5 = 0.
        	float y = (viewHeight - (spr.y + spr.dh))*scaleY;
    		float dw = spr.dw*scaleX;        	
    		float dh = spr.dh*scaleY;    
    		
    	    ///////////////////////////////////////////////////////
    		int int_x = (int)x;
    		int int_y = (int)y;
        	int int_w = (int)dw;
        	int int_h = (int)dh;
        	
        	// E.g. scaleX 1.25, x = 3, dw = 5: int_x = 3, int_w = 6, true right edge 10, delta 1,
        	// so int_w becomes 7 and the right edge lands exactly on 10.
        	float delta_w = (spr.x+spr.dw)*scaleX - (int_x + int_w);
        	float delta_h = (viewHeight - spr.y)*scaleY - (int_y + int_h);
        	
        	int_w += (int)delta_w;
        	int_h += (int)delta_h;
        	
        	//////////////////////////////////////////
	    	((GL11Ext)gl).glDrawTexfOES(	int_x,
											int_y,
											0,
											int_w,
											int_h);
	    	
	    	///////////////////////////////////////////////
	    	error = gl.glGetError();
	    	if (error!=0)
	    	{
	    		Log.i(	"HungryShark", 
	    				"drawSprite glDrawTexfOES x=" + int_x + " y=" + int_y + " w=" + int_w + " h=" + int_h 
	    				+ " GLError #" + error + ": " + GLU.gluErrorString(error));
	    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[906]");
	    		new Exception().printStackTrace();
	    	}
		}
    }

    
    ///////////////////////////////////////////////////    
    protected void drawSpriteEx(GL10 gl, SpriteEx spr)
    {
    	int error = gl.glGetError();
    	if (error!=0)
    	{
    		Log.i("HungryShark", "drawSpriteEx EXISTING GLError #" + error + ": " + GLU.gluErrorString(error));
    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[915]");
    		new Exception().printStackTrace();
    	}
    	
    	///////////////////////////////////////////////
    	if (glState != cGLStateSpriteBatch)
    	{
    		// Rotated sprites use textured vertex and texture-coordinate arrays rather than
    		// glDrawTexfOES.
    		setGLState(gl, cGLStateSpriteBatch);
    	}
    	
    	///////////////////////////////////////////////
    	setGLColor(gl, spr.c);
    	
    	
    	
    	///////////////////////////////////////////////
    	boolean success = setGLTexture(gl, spr.image);
    	// When the texture is missing or could not be loaded, nothing is drawn this call.
    	if (success)
		{
	    	int tri_point_idx=0;
	    	int uv_point_idx=0;
	    	
	    	// Texel coordinates are multiplied by the image's ooWidth and ooHeight to give the
	    	// values passed as texture coordinates.
	    	float oo_tex_w = spr.image.ooWidth;
	    	float oo_tex_h = spr.image.ooHeight;
			            	
	    	////////////////////////////////////////////////////
	    	float u0 = spr.u * oo_tex_w;
	    	float v0 = spr.v * oo_tex_h;
	    	float u1 = (spr.u+spr.w) * oo_tex_w;
	    	float v1 = (spr.v+spr.h) * oo_tex_h;
	    	
	    	// raw and PVRTC textures are stored upside down
	    	if (spr.image.compressedFormat==32856
	    		||
	    		spr.image.compressedFormat==35842)
	    	{
	    		// E.g. v0 = 0.25 becomes 0.75.
	    		v0 = 1.0f - v0;
	    		v1 = 1.0f - v1;
	    	}    	

	    	////////////////////////////////////////////////////
	    	final float s_to_scale = (0.5f * (1.0f / 65536.0f));
	    	float new_scale =  spr.s * s_to_scale;
	    	
	    	float new_width = spr.w * new_scale;
	    	float new_height = spr.h * new_scale;
	    	
	    	// spr.x and spr.y are the centre of the quad, with y flipped into the bottom-up view.
	    	float centred_x = spr.x;
	    	float centred_y = viewHeight - spr.y;
	    	
	    	//////////////////////////////////////////
	    	if (spr.trans == 1)
	    	{
	    		// Only a horizontal mirror is handled here, by swapping the u values.
	    		float tmp = u0;
	    		u0 = u1;
	    		u1 = tmp;
	    	}
	    	
	    	////////////////////////////////////////////////////
	    	// sine and cosine (sine shifted by a quarter turn) of the fixed point angle
	    	float s = FixedPoint.sinLut(spr.r) * 1.5258789e-005f;
	    	// Both lookups are multiplied by 1.5258789e-5, which equals 1/65536, the same
	    	// fixed-point factor used for the scale.
	    	float c = FixedPoint.sinLut(spr.r + 4194304) * 1.5258789e-005f;
	    	
	    	float width_times_cosr = new_width * c;
	    	float width_times_sinr = new_width * s;
	    	float height_times_cosr = new_height * c;
	    	float height_times_sinr = new_height * s;
	    	
	    	// The four offsets are the corners (-w,-h), (w,-h), (w,h) and (-w,h) rotated by r;
	    	// e.g. with r = 0, c = 1 and s = 0, p0 is simply (-w,-h).
	    	float p0_x = -width_times_cosr + height_times_sinr;
	    	float p0_y = -height_times_cosr + -width_times_sinr;
	    	
	    	float p1_x = width_times_cosr + height_times_sinr;
	    	float p1_y = -height_times_cosr + width_times_sinr;
	    	
	    	float p2_x = width_times_cosr + -height_times_sinr;
	    	float p2_y = height_times_cosr + width_times_sinr;
	    	
	    	float p3_x = -width_times_cosr + -height_times_sinr;
	    	float p3_y = height_times_cosr + -width_times_sinr;
	    	
	    	
	    	////////////////////////////////////////////////////
		    triangle_pts[tri_point_idx++] = centred_x + p0_x;
		    // Offsets are subtracted in y because centred_y is already in the bottom-up view, so
		    // positive offsets go down the screen.
		    triangle_pts[tri_point_idx++] = centred_y - p0_y;
		    triangle_pts[tri_point_idx++] = 0;
		    // Texture coordinates go into line_pts, two per vertex, in the same order as the
		    // positions.
		    line_pts[uv_point_idx++] = u0;
		    line_pts[uv_point_idx++] = v0;
		    
		    triangle_pts[tri_point_idx++] = centred_x + p1_x;
		    triangle_pts[tri_point_idx++] = centred_y - p1_y;
		    triangle_pts[tri_point_idx++] = 0;
		    line_pts[uv_point_idx++] = u1;
		    line_pts[uv_point_idx++] = v0;
		    
		    triangle_pts[tri_point_idx++] = centred_x + p2_x;
		    triangle_pts[tri_point_idx++] = centred_y - p2_y;
		    triangle_pts[tri_point_idx++] = 0;
		    line_pts[uv_point_idx++] = u1;
		    line_pts[uv_point_idx++] = v1;
		    
		    ////////////////////////////////////////////////////
		    triangle_pts[tri_point_idx++] = centred_x + p0_x;
		    // The quad is split into two triangles sharing p0 and p2, (p0, p1, p2) and (p0, p2,
		    // p3), giving 18 position floats and 12 texture-coordinate floats.
		    triangle_pts[tri_point_idx++] = centred_y - p0_y;
		    triangle_pts[tri_point_idx++] = 0;
		    line_pts[uv_point_idx++] = u0;		    
		    line_pts[uv_point_idx++] = v0;		    
		    
		    triangle_pts[tri_point_idx++] = centred_x + p2_x;
		    triangle_pts[tri_point_idx++] = centred_y - p2_y;
		    triangle_pts[tri_point_idx++] = 0;
		    line_pts[uv_point_idx++] = u1;
		    line_pts[uv_point_idx++] = v1;

		    triangle_pts[tri_point_idx++] = centred_x + p3_x;
		    triangle_pts[tri_point_idx++] = centred_y - p3_y;
		    triangle_pts[tri_point_idx++] = 0;
		    line_pts[uv_point_idx++] = u0;
		    line_pts[uv_point_idx++] = v1;
		    
		    ///////////////////////////////////////////////
	        vertexBuffer.position(0);
	        // tri_point_idx is 18 here, and uv_point_idx is 12 below.
	        vertexBuffer.put(triangle_pts, 0, tri_point_idx);

	        vertexBuffer.position(0);
	        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	        
	        ///////////////////////////////////////////////
	        uvBuffer.position(0);
	        // Both arrays are rewound after filling, so GL reads from the first vertex.
	        uvBuffer.put(line_pts, 0, uv_point_idx);

	        uvBuffer.position(0);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
	        
	        ///////////////////////////////////////////////
	        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
	    	
	    	///////////////////////////////////////////////
	    	error = gl.glGetError();
	    	// Errors from the array setup and the draw are all reported together by this single
	    	// check.
	    	if (error!=0)
	    	{
	    		Log.i("HungryShark", "drawSpriteEx GLError #" + error + ": " + GLU.gluErrorString(error));
	    		Log.i("HungryShark", "Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/SimpleGLRenderer.java[1039]");
	    		new Exception().printStackTrace();
	    	}
		}
    }
}
