package javax.microedition.midlet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import com.fgol.sharkfree.R;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Renders the splash screen and starts loading the application.
 */
public class GLQueryRenderer implements GLSurfaceView.Renderer {

	// Texture information
	private int textureID = -1; // The texture ID. We use this to refer to the texture from GL and to delete it when we're done
	private int[] mTextureNameWorkspace = new int[1]; // Scratch pad so we don't have to do GL memory allocations every frame
	private int[] uv_params = new int[4]; // Again, a scratch pad for uv parameters
	
	// Screen parameters
	private int viewWidth, viewHeight;
	
	// Kill the application/game
	public static boolean kill = false;
	/**
	 * True only while onDrawFrame is drawing.
	 */
	public static boolean inFrame = false;
	
	protected Context mContext;
	protected GLQueryView mQueryView;

	private int framecount = 0;
	private int splash_width;
	private int splash_height;
	private Bitmap bitmap;
	
	private boolean haveSetFinishedLoading = false;
	
	public GLQueryRenderer(Context context, GLQueryView queryView)
	{
		mContext = context;
		mQueryView = queryView;
	}


	/**
     * Get the desired EGL configuration from this Surface Renderer.
	 * No depth buffer is requested.
     */
	public int[] getConfigSpec()
	{
		// We don't need a depth buffer
		int[] configSpec = {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE};
		return configSpec;
	}


	/**
	 * Surface changed callback. Added the viewport setup etc so we're ready to draw
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		Log.i("HungryShark", "onSurfaceChanged: " + width + "x" + height);
		
		// Ensure this is the last surface height/width
		gl.glViewport(0, 0, width, height);
		viewWidth = width;
		viewHeight = height;

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The origin is bottom-left, with one unit per pixel.
		gl.glOrthof(0,width,0,height,0.0f,1.0f);

		gl.glShadeModel(GL10.GL_SMOOTH);
		
		// Enable blend operations
		gl.glEnable(GL10.GL_BLEND);
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Set vertex color to solid white
		gl.glColor4x(0x10000,0x10000,0x10000,0x10000);
		
		// Enable 2D textures
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}


	/**
	 * Surface created callback. 
	 * We setup the texture here since this is where the EGL context is created
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{

		Log.i("HungryShark", "onSurfaceCreated");
		
		// Set the background to black
		gl.glClearColor(0.0f,0.0f,0.0f,1.0f);
		
		// Enable smooth shading
		gl.glShadeModel(GL10.GL_SMOOTH);
		
		// Disable a bunch of stuff not used
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		
		// Clear the frame buffer and z-buffer
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		
		Log.i("HungryShark", "MEGA BLOODY EXTENSIONS: " + extensions);
		
		// The first matching extension wins, in the order PVRTC, ATITC, DXT1. With none of them,
		// the "_16b" suffix is used.
		if (extensions.indexOf("GL_IMG_texture_compression_pvrtc") != -1)
		{
			Log.i("HungryShark", "Texture compression: POWERVR");
			Application.GFX_EXTENSION	= "_pvr";
			Application.isPVR = true;
		}
		else if (extensions.indexOf("GL_ATI_texture_compression_atitc") != -1)
		{
			Log.i("HungryShark", "Texture compression: ATI");
			Application.GFX_EXTENSION	= "_ati";
			Application.isATI = true;
		}
		else if (extensions.indexOf("GL_EXT_texture_compression_dxt1") != -1)
		{
			Log.i("HungryShark", "Texture compression: DXTn");
			Application.GFX_EXTENSION = "_dxt";
			Application.isDXT = true;
		}
		else
		{
			Log.i("HungryShark", "Texture compression: NONE/DEFAULT");
			Application.GFX_EXTENSION = "_16b";
		}
		
		// Load the splash image from resources
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the decoded splash at its pixel size, unscaled by screen density, so splash_width
		// and splash_height match the texture pixels.
		opts.inScaled = false;
		Bitmap origImg = BitmapFactory.decodeResource(Application.instance.getResources(),R.drawable.splash,opts);
		splash_width = origImg.getWidth();
		splash_height = origImg.getHeight();
		Log.i("HungryShark", "Loaded splash: " + splash_width + "x" + splash_height);
		// The texture is fixed at 512x512. The splash is drawn at the top-left, and any pixels
		// beyond 512 in either direction are dropped.
		bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
		if (Integer.parseInt(Build.VERSION.SDK) >= 4)
		{
			// we're running Android SDK 4 or above, set the density to match
			System.out.println("API LEVEL 4 or above detected");
			// setDensity is reached only through this local class, and only when the API level is
			// 4 or higher.
			class API4Class{
			  public API4Class(Bitmap dst, Bitmap src){
				  
				  dst.setDensity(src.getDensity());
			  }
			}
			API4Class api4 = new API4Class(bitmap, origImg);
		}
		else
		{
			// we're running Android SDK 3 or below
			System.out.println("API LEVEL 3 or below detected");
		}
		Canvas c = new Canvas(bitmap);
		c.drawBitmap(origImg, 0.0f, 0.0f, null);

		// Generate a texture name to use for the texture
		gl.glGenTextures(1, mTextureNameWorkspace, 0);
		textureID = mTextureNameWorkspace[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		
		// Bilinear filtering
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		
		// Clamp texture coordinates to the edge
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		
		// Use the bitmap to create our texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels now live in the GL texture, so the bitmap reference is dropped.
		bitmap = null;
	}

	/**
     * Render the current frame. 
	 * This will render the scene to the current EGL surface
	 */
	public void onDrawFrame(GL10 gl) {
		
		if (kill) {
			shutdown(gl);
			return;
		}
		inFrame = true;
		
        // Start loading in the background once a few frames have been drawn
        if (++framecount > 5 && !haveSetFinishedLoading){
        	Thread t = new Thread(new LoadingThread(),"loading thread");
        	t.start();
        	haveSetFinishedLoading = true;
        }
        
        // Start by clearing with black
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        // The fade is 25 frames per unit. Frame 10 gives alpha 0.4, and frame 25 or later gives
        // full alpha. fadeOut then ramps up over frames 26-50 (frame 40 gives 0.6), ramps down
        // over 51-74 (frame 60 gives 0.6), and is 0 from frame 75 on.
        float fadeIn = ((float)framecount) / 25.f;
        float fadeOut = 0.f;
        if (fadeIn < 0.f) fadeIn = 0.f;
        if (fadeIn > 1.f)
        {
        	// Crossfade
        	fadeOut = fadeIn - 1.f;
        	if (fadeOut > 1.f && fadeOut < 2.f) fadeOut = 2.f - fadeOut;
        	if (fadeOut > 1.f) fadeOut = 0.f;
        	fadeIn = 1.f;
        }
        
		// Enable texture rendering using the initial texture
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glColor4f(1.0f,1.0f,1.0f,fadeIn);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		// The crop rect has a negative height so that the top-down bitmap rows appear upright
		// under the bottom-left GL origin. It covers only the splash area of the 512x512 texture.
		uv_params[0] = 0;
		uv_params[1] = splash_height;
		uv_params[2] = splash_width;
		uv_params[3] = -splash_height;
		
		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D,GL11Ext.GL_TEXTURE_CROP_RECT_OES,uv_params,0);
        
		// Draw centered on screen
		int drawW = viewWidth;
		int drawH = viewHeight;
		int x = (viewWidth-drawW)/2;
		int y = (viewHeight-drawH)/2;
		((GL11Ext)gl).glDrawTexfOES(x,viewHeight-(y+drawH),0.0f,drawW,drawH);
		
		// Additive blending is used, drawn twice at half of fadeOut, so the image brightens by up
		// to one extra full copy at the peak.
		if (fadeOut>0.f)
		{
			// Draw in ADD mode to crossfade
	        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	        gl.glColor4f(1.0f,1.0f,1.0f,0.5f*fadeOut);

			((GL11Ext)gl).glDrawTexfOES(x,viewHeight-(y+drawH),0.0f,drawW,drawH);
			((GL11Ext)gl).glDrawTexfOES(x,viewHeight-(y+drawH),0.0f,drawW,drawH);
		}
		
		inFrame = false;
		
		// Shutdown if need be
		if (kill) shutdown(gl);
	}

	public void shutdown(GL10 gl) {
		// Delete the splash texture from memory.

		Log.i("HungryShark", "Deleting splash image from gfx mem");
        // A textureID of -1 means nothing to delete, so repeated shutdown calls delete only once.
        if (textureID != -1)
        {
        	mTextureNameWorkspace[0] = textureID;
        	gl.glDeleteTextures(1, mTextureNameWorkspace, 0);
        	textureID = -1;
        }
	}
	
	
	class LoadingThread implements Runnable{

		@Override
		public void run() {
			
	        // Runs off the GL thread. doFinishedLoading is set only after both init and startApp
	        // return.
	        Application.instance.init();
	        Application.instance.startApp();
	        
	        // Mark as finished
	        Application.doFinishedLoading = true;
		}
		
	}
}
