/*
 * Provides the shared base for a MIDlet-style application on Android. The constructor publishes
 * the instance and Display in static fields, and backgroundLoad runs the subclass's load and marks
 * the app loaded. processInternal is the per-frame step: it measures a clamped frame time, updates
 * sound, and wraps the subclass's process in BaseScreen input handling followed by a repaint. Most
 * state is static, so other classes read frame timing, focus, loading and device flags from here
 * without a reference. openResourceAsStream and quit go through the static instance, so they need
 * the constructor to have run and must not follow quit.
 */
package com.dorbeno.j2me.lib.sys;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.snd.SoundBank;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class Application extends MIDlet
{	
	// CONSTANTS
	public static final String TAG = "HungryShark";
	
	// GLOBALS
	public static Application instance = null;
	public static Display display = null;
	
	public static String strResourcePackage = null;	
		
	public static boolean loaded = false, applicationPaused=false, isLoading = false;
	
	/**
	 * Captured when the class is initialised; printMemoryStatus reports the drop from this value
	 * as memory in use.
	 */
	public static long startingMemory = Runtime.getRuntime().freeMemory();

	public static boolean hasFocus = false;	
		
	public final static String GFX_DEFAULT_EXTENSION = "_16b";
	public final static String GFX_16B_EXTENSION = "_16b";
	public final static String GFX_DXT_EXTENSION = "_dxt";
	public final static String GFX_ATI_EXTENSION = "_ati";
	public final static String GFX_PVR_EXTENSION = "_pvr";
	
	/**
	 * Suffix tried by openResourceAsStream when a resource has no unsuffixed version; it starts as
	 * the 16-bit suffix.
	 */
	public static String GFX_EXTENSION = GFX_DEFAULT_EXTENSION; // 16 bit
	public static boolean isPVR = false, isATI=false, isDXT=false;
	public static boolean crapDevice = false;
	
	/**
	 * Holds eLandscape or ePortrait; only checkCrapDevice changes it, and only on API level 8 and
	 * above, so otherwise it stays portrait.
	 */
	public static int defaultOrientation = 1;

    public static final int eLandscape = 0;

    public static final int ePortrait  = 1;

    public static long timeLastFrame = System.currentTimeMillis();
    /**
     * Milliseconds, kept within 10..67 by processInternal.
     */
    public static int lastFrameTime = 20;
  
	/**
	 * lastFrameTime times 66, so a 20 ms frame gives 1320; recomputed on every unpaused frame.
	 */
	public static int fp_deltatime = 0;
			
	public static void printMemoryStatus() 
	{
		gc();
		long freeMem = Runtime.getRuntime().freeMemory();
        Log.i(TAG, "Memory Status: " + (startingMemory-freeMem) + " / " + startingMemory + " [" + freeMem + " free]");
        Log.i(TAG, "Also: total " + Runtime.getRuntime().totalMemory() + ", max " + Runtime.getRuntime().maxMemory());
    }  	
	
	public Application()
	{	
		Log.i(TAG, "APPLICATION CONSTRUCTOR");
		// openResourceAsStream, quit and other static code reach the MIDlet through these two
		// fields.
		instance = this;		
		display = Display.getDisplay(this);
		printMemoryStatus();
		Log.i(TAG, "APPLICATION CONSTRUCTOR - END");
	}
	
	@Override
	public void checkCrapDevice()
	{
		// Determine resolution of device
		if ( Integer.parseInt(Build.VERSION.SDK) >= 8 )
		{	
			System.out.println("API LEVEL 8 or above detected");
	
			class API8Class
			{
				public API8Class()
				{
		            DisplayMetrics metrics = new DisplayMetrics();
		            getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		            // getRotation is called only in this branch, which runs on API level 8 and
		            // above. At rotation 0 or 180 the metrics describe the natural orientation, so
		            // a screen wider than tall means landscape by default; at 90 or 270
		            // defaultOrientation is left unchanged.
		            int currentOrientation = getWindowManager().getDefaultDisplay().getRotation();
		            if(currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180)
		            {
		            	defaultOrientation = metrics.widthPixels > metrics.heightPixels ? eLandscape : ePortrait;
		            }
				}	
			}
			new API8Class();
		}
		else
		{
			System.out.println("API LEVEL 7 or below detected");
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics); 
	    float dpiX = metrics.widthPixels; 
	    float dpiY = metrics.heightPixels;
		Log.i(TAG, "RESOLUTION: " + (int)dpiX + ", " + (int)dpiY + ", from " + metrics.widthPixels + ", " + metrics.heightPixels + ", density " + metrics.density + ", scaledDensity " + metrics.scaledDensity  );
	    
		// Very high and very low resolutions are both treated as low-end devices
		if ( (dpiX>=1280 && dpiY>=800) || dpiY <=320 )
			crapDevice = true;
		else
			crapDevice = false;		
	}
	
	protected final void backgroundLoad()
	{
		Log.i(TAG, "Starting backgroundLoad()");

		load();
		
		loaded = true;
		
		// Restarting the frame clock here keeps the time spent in load out of the first measured
		// frame.
		timeLastFrame = System.currentTimeMillis();
	}
	
	public static void setAppLoading() { isLoading = true; }
	
	public void processInternal()
	{
		if ( applicationPaused )
		{
			// While paused the clock keeps moving, so the first frame after resuming measures only
			// its own time.
			timeLastFrame = System.currentTimeMillis();
		}
		else
		{	
			long timeCurrFrame = System.currentTimeMillis();
			
			// After loading, reset timeLastFrame so the frame time is correct.
			if ( isLoading )
			{
				isLoading = false;
				timeLastFrame = timeCurrFrame;
			}
			
			lastFrameTime = (int) (timeCurrFrame - timeLastFrame);
			timeLastFrame = timeCurrFrame;
			// A 5 ms frame counts as 10 and a 100 ms frame as 67.
			if ( lastFrameTime < 10 )
				lastFrameTime = 10;
			else if ( lastFrameTime > 67 )
				lastFrameTime = 67;
			
			fp_deltatime = lastFrameTime * 66;

			SoundBank.process();
			
			// Without focus, timing and sound still advance, but input, app logic and painting are
			// skipped.
			if ( hasFocus )
			{
				BaseScreen.beginInputProcessing();
	
				// This is where the app-specific code happens!			
				try
				{
					// Exceptions from process are logged and swallowed, so endInputProcessing and
					// forcePaint still run and the loop continues.
					process();
				}
				catch (Exception e)
				{
					Log.i(TAG, "\n\n*******************************************************\n" + e + "\n*******************************************************\n\n");
					
					e.printStackTrace();
				}
	
				BaseScreen.endInputProcessing();
				BaseScreen.forcePaint();
			}
		}
	}
	
	public final static void quit()
	{
		try		{ instance.destroyApp(true); } // this actually destroys it
		catch (Exception e)	
		{
			Log.i(TAG, "\n\n*******************************************************\nException in quit() " + e.toString() + "\n*******************************************************\n\n");
			e.printStackTrace();
		}
		// instance is cleared afterwards, so any later call through it, such as
		// openResourceAsStream or quit again, throws a NullPointerException.
		instance.notifyDestroyed();
		instance = null;
	}
	
	@Override
	public abstract void startApp();
	@Override
	public abstract void pauseApp();
	

	public static InputStream openResourceAsStream( String name )
	{
		// Everything from the first dot on is dropped and the rest is appended straight after
		// ':raw', so '/math.bin' looks up strResourcePackage + ':raw/math'; the leading slash
		// supplies the separator.
		int dot = name.indexOf(".");
		if ( dot == -1 )
			dot = name.length();
		
		String basename = name.substring(0, dot);
		
		int resID = instance.getResources().getIdentifier(strResourcePackage + ":raw" + basename, null, null);

		// If not found, try adding the extension
		if ( resID == 0 )
		{
			resID = instance.getResources().getIdentifier(strResourcePackage + ":raw" + basename + GFX_EXTENSION, null, null);

			// but defaulting to 16bit if there's no extensionless version
			if ( resID == 0 )
				resID = instance.getResources().getIdentifier(strResourcePackage + ":raw" + basename + GFX_16B_EXTENSION, null, null);
		}
		
		Log.i(TAG, "openResourceAsStream: " + basename + " resID: " + resID);
		
		InputStream is = null;
		
		try
		{
			is = instance.getResources().openRawResource( resID );
			Log.i(TAG, "openResourceAsStream: Success");
		}
		catch (Exception ex)
		{
			Log.i(TAG, "\n\n*******************************************************\nThe resource does not exist: " + name + " full ex: " + ex.toString() + "\n*******************************************************\n\n");	
		}
		
		// Returns null when no lookup matched (resID 0) or opening failed, so callers must check.
		return is;
	}
	
	public abstract void process();
	public abstract void load();
	
	
	public final static void gc()
	{
		System.gc();
	}

	public final static String formatNumber( int num, int length, char blank )
	{
		String s = "";
		int i=1;
		// Adds one blank for each power of ten below length that num does not reach, which
		// right-aligns it: num 7 with length 3 gives two blanks, then '7'.
		for ( int j=1; j<length; j++ )
		{
			if ( num/i < 10 )
				s += blank;				
			i *= 10;
		}
		
		// Zero prints as a blank rather than '0', so formatNumber(0, 3, ' ') returns three blanks.
		if ( num == 0 )
			s += blank;
		else
			s += num;

		return s;
	}
}
