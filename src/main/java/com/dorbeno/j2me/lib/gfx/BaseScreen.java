package com.dorbeno.j2me.lib.gfx;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meCanvas;
import javax.microedition.lcdui.j2meImage;

public abstract class BaseScreen extends j2meCanvas
{
	//Current display properties
	public static int pointerStartX,pointerStartY,pointerX,pointerY;
	
	public static ClipRect visibleRect   = new ClipRect((short)0, (short)0, (short)533, (short)320);

	public static int displayWidth       = 533;	
	public static int displayHeight      = 320;

	private static int cMaxRectStack = 5;
	private static ClipRect rectStack[] = new ClipRect[cMaxRectStack];
	private static int rectStackTop     = 0;
	
	//User input controls
	private static boolean isInProcessLoop = false;
	
	//Scaling
	//0x00010000 = no scaling
	public static int fp_sx = 0x00010000;
	public static int	fp_sy = 0x00010000;

	public static int  frameNumber              = 0;

	//
	// Input polling.  Incoming key events are stored into 
	// a set of "live" state bits during key processing, and copied 
	// into a frozen set of "user" bits during process loops, then 
	// copied into a "last" set when a process loop is completed.
	//
	// The "*Pressed" functions will trigger once for a key press and only on the
	// first callback, because they check to see if the key state has changed from the
	// last iteration.
	//
	// The "*Down" functions will trigger once for each call to the "process" function
	// between a key press and key release.
	//
	private static int liveInputState  		= 0; // filled in by the key press/release callbacks
	private static int liveQuickPressRelease  	= 0; // used to handle quick presses and releases
	public static int lastInputState  		= 0; // last button state from last process loop
	public static int quickPressRelease  		= 0; // contains all quick presses/releases
	public static int userInputState   		= 0; // updated stats from each process loop
	
	public static int numberKey = -1;
	
	//generic game stuff
	public static BaseScreen currentScreen = null;
	public static boolean takingScreenshot = false;
	

	public BaseScreen(boolean supressKeyEvents)
	{
		// rectStack is static, so building any screen resets every saved entry to the full display
		// size.
		for(int i=0;i<rectStack.length;i++)
			rectStack[i] = new ClipRect((short)0,(short)0,(short)displayWidth,(short)displayHeight);
	}

	/**
	 * Sets the scale factors to display size divided by design size, in 16.16. For example, a
	 * display height of 320 over a design height of 240 gives 87381 (0x15555, about 1.333). A zero
	 * design size throws ArithmeticException. Sizes must stay within ±32767 because the shift
	 * happens in int before the widening.
	 */
	public static void setDefaultRes(int defaultSX, int defaultSY)
	{
		fp_sx = (int)(((long)(displayWidth<0 ? -(-displayWidth<<16) : displayWidth<<16) << 16)
				/ (defaultSX<0 ? -(-defaultSX<<16) : defaultSX<<16));
		fp_sy = (int)(((long)(displayHeight<0 ? -(-displayHeight<<16) : displayHeight<<16) << 16)
				/ (defaultSY<0 ? -(-defaultSY<<16) : defaultSY<<16));
	}
	
	/**
	 * Converts a design-space coordinate to display pixels using 16.16 fixed point, truncating
	 * toward zero. For example, with fp_sy at 87381 and an input of 120, the result is 159, not
	 * 160. Inputs beyond ±32767 overflow the first shift.
	 */
	public static int getScaledX(int nOrigX)
	{
		int fp_x = nOrigX<0 ? -(-nOrigX<<16) : nOrigX<<16;
		int fp_nx;
		//multiply with the rounding done on the magnitude when the sign check fires
		if(((fp_x ^ fp_sx) & 0x8000000)!=0)
			fp_nx = -(int)(((long)-fp_sx * fp_x) >> 16);
		else
			fp_nx = (int)(((long)fp_sx * fp_x) >> 16);
		return fp_nx<0 ? -(-fp_nx>>16) : fp_nx>>16;
	}
	public static int getScaledY(int nOrigY)
	{
		int fp_y = nOrigY<0 ? -(-nOrigY<<16) : nOrigY<<16;
		int fp_ny;
		if(((fp_y ^ fp_sy) & 0x8000000)!=0)
			fp_ny = -(int)(((long)-fp_sy * fp_y) >> 16);
		else
			fp_ny = (int)(((long)fp_sy * fp_y) >> 16);
		return fp_ny<0 ? -(-fp_ny>>16) : fp_ny>>16;
	}
	
	/**
	 * Saves the current rect, then narrows visibleRect to its overlap with newRect. Without any
	 * overlap, w or h come out zero or negative. Nesting is limited to cMaxRectStack levels, and
	 * each push needs a matching popVisibleRect.
	 */
	public static void pushVisibleRect(ClipRect newRect)
	{
		if(rectStackTop>=cMaxRectStack) 
		{
			Log.i("HungryShark", "Assertion Failure: rectStackTop<cMaxRectStack\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/BaseScreen.java[116]");
			try{throw new Exception();}
			catch(Exception e){e.printStackTrace();}
		}
		
		// Copies the fields into the preallocated entry so pushing never allocates.
		rectStack[rectStackTop].x0 = visibleRect.x0;
		rectStack[rectStackTop].y0 = visibleRect.y0;
		rectStack[rectStackTop].w = visibleRect.w;
		rectStack[rectStackTop].h = visibleRect.h;
		
		//create new intersected rect
		int x1 = newRect.x0+newRect.w;
		int y1 = newRect.y0+newRect.h;
		int x2 = visibleRect.x0+visibleRect.w;
		int y2 = visibleRect.y0+visibleRect.h;
		
		visibleRect.x0 = (short)((newRect.x0>visibleRect.x0)?newRect.x0:visibleRect.x0);
		visibleRect.y0 = (short)((newRect.y0>visibleRect.y0)?newRect.y0:visibleRect.y0);
		visibleRect.w = (short)(((x1<x2)?x1:x2) - visibleRect.x0);
		visibleRect.h = (short)(((y1<y2)?y1:y2) - visibleRect.y0);

		rectStackTop++;
	}
	
	public static void popVisibleRect()
	{
		if(rectStackTop>0)
		{
			rectStackTop--;
			visibleRect.x0 = rectStack[rectStackTop].x0;
			visibleRect.y0 = rectStack[rectStackTop].y0;
			visibleRect.w = rectStack[rectStackTop].w;
			visibleRect.h = rectStack[rectStackTop].h;
		}
		else
		{
			Log.i("HungryShark", "\n\n*******************************************************\n"+
				"Can't pop visible rect, stack empty!\n"+
				"*******************************************************\n\n");
		}
	}
	
	public static void clearVisibleRect()
	{
		while(rectStackTop>0)
			popVisibleRect();
	}
	
	public static void setCurrent(BaseScreen screen)
	{
		currentScreen = screen;
		Application.display.setCurrent(screen);
	}
	
	public static void forcePaint()
	{
		//force update 
		if(BaseScreen.currentScreen!=null)
		{
			BaseScreen.currentScreen.repaint();
			// Blocks until the queued repaint has been painted.
			BaseScreen.currentScreen.serviceRepaints();
		}
		else Log.i("HungryShark", "BaseScreen.forcePaint() - currentScreen==null!");
	}

	// Called as a repaint request to the Canvas.
	public void paint(Graphics g)
	{
		//risk of repaints happening before loaded
		//allow repaints only if the app has initiaized
		//or if were not taking a screenshot (to stop interupt of screenshot renderer)
		if(Application.loaded && !takingScreenshot)
		{	
			// Drops any nesting left behind by a paintInternal that threw partway through, so each
			// frame starts from the full rect.
			clearVisibleRect();
			try{this.paintInternal(g);} //<-- this can cause an exception to be thrown
			catch(Exception e)
			{
				Log.i("HungryShark", "\n\n*******************************************************\n"+
						"BaseScreen.paint() Exception in paintInternal()! "+e+"\n"+
						"*******************************************************\n\n"); 
				e.printStackTrace();
			}
			// Counts the frame even when paintInternal threw.
			frameNumber++;
		}
	}

	public void hideNotify()
	{
		//when the focus is lost, the key state set must be reset
		//to override what keys were detected as down during the focus change
		resetKeys(); 
		super.hideNotify();
	}
	
	public void showNotify()
	{
		//when focus is re-gained, the key state set must also be reset
		//to override what keys were detected as down during the focus change
		resetKeys();
		super.showNotify();
	}
	
	/**
	 * Freezes live input so every query within one loop sees the same state.
	 */
	public static void beginInputProcessing()
	{		
		//grab the current input state
		userInputState      = liveInputState;
		quickPressRelease	= liveQuickPressRelease;
		isInProcessLoop		= true;
	}
	
	/**
	 * Clears only the quick presses consumed by this loop, so ones arriving during the loop reach
	 * the next one.
	 */
	public static void endInputProcessing()
	{
		isInProcessLoop = false;
		
		//then clear all the quick presses and releases
		liveQuickPressRelease &= ~(quickPressRelease);
		
		//copy the old user input state into the last state
		lastInputState = userInputState;
	}

	/**
	 * Quick presses count as down for the loop in which they are seen.
	 */
	public static boolean keysDown(int nBitMask)
	{
		//check the frozen state bits
		return (((userInputState | quickPressRelease) & nBitMask)!=0);
	}

	public static boolean keysPressed(int nBitMask)
	{
		if(!isInProcessLoop)
		{
			Log.i("HungryShark", "Assertion Failure: isInProcessLoop\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/BaseScreen.java[251]");
			try{throw new Exception();}
			catch(Exception e){e.printStackTrace();}
		}
		// A quick press/release counts as both pressed and released within a single loop.
		boolean pressEvent = (((userInputState ^ lastInputState) & // All changed bits
							  userInputState) //Only return the pressed ones 
							  & nBitMask)!=0 || ((quickPressRelease & nBitMask)!=0);
		
		return pressEvent;
	}

	public static boolean keysReleased(int nBitMask)
	{
		if(!isInProcessLoop)
		{
			Log.i("HungryShark", "Assertion Failure: isInProcessLoop\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/BaseScreen.java[256]");
			try{throw new Exception();}
			catch(Exception e){e.printStackTrace();}
		}
		boolean releaseEvent =(((userInputState ^ lastInputState) & // All changed bits
							  lastInputState) //Only return the released ones
							  & nBitMask)!=0 || ((quickPressRelease & nBitMask)!=0);
			
		return releaseEvent;
	}
	

	// Key callbacks.
    public final void keyPressed(int key)
    {
    	if(Application.loaded)
    	{
    		Application.applicationPaused = false;
    		
			// Reset on every press, so numberKey only holds a digit while the latest press was a
			// number key. For example, key 12 gives 5.
			numberKey = -1;
			
			//number keys 0-9
			if(key>=7 && key<=16)
			{
				numberKey = key - 7;
				liveInputState |= 0x20000; 
			}
			
			if(key==-6)
				liveInputState |= 0x8000;
			
			if(key==-7)
				liveInputState |= 0x10000;
				
			// Both switches share one try, so an exception from getGameAction also skips the
			// key-code switch.
			try
			{
				switch (getGameAction(key)) 
	            {
	                case 1:
	                    liveInputState |= 0x8;
	                    break;
	                case 2:
	                	if(!(key==-6 || key==-7 || key==-11))
	                		liveInputState |= 0x10;
	                    break;
	                case 19:
	                    liveInputState |= 0x2;
	                    break;
	                case 20:
	                    liveInputState |= 0x4;
	                    break;
	                case 21:
	                    liveInputState |= 0x1;
	                    break;
	            }
				
				// Applied after the game-action bits, so one key can set bits through both
				// switches.
				switch(key)
				{
					case 7:
						liveInputState |= 0x1000;
						break;
					case 8:
						liveInputState |= 0x20;
						break;
					case 9:
						liveInputState |= 0x1;
						break;
					case 10:
						liveInputState |= 0x40;
						break;
					case 11:
						liveInputState |= 0x2;
						break;
					case 12:
						liveInputState |= 0x10;
						break;
					case 13:
						liveInputState |= 0x4;
						break;
					case 14:
						liveInputState |= 0x80;
						break;
					case 15:
						liveInputState |= 0x8;
						break;
					case 16:
						liveInputState |= 0x100;
						break;
					case 17:
						liveInputState |= 0x2000;
						break;
					case 18:
						liveInputState |= 0x4000;
						break;
				}
	        }
			catch(Exception e){}
	            // something's wrong with the game action mappings!
	        
        }
    }
    
    public final void keyReleased(int key)
    {
    	super.keyReleased(key);
    	if(Application.loaded)
	    {
	    	//remove the key flags from the input state
	    	int nSnapshot = liveInputState;
	    	
	    	if(key==-6)
	    		liveInputState &= ~0x8000;
			
			if(key==-7)
				liveInputState &= ~0x10000;
					    	
	    	if(key>=7 && key<=16)
	    		liveInputState &= ~0x20000;
			
			try
			{
		        switch (getGameAction(key))
		        {
		        	case 1:      liveInputState &= ~0x8;       break;
					case 2:      liveInputState &= ~0x10;      break;			          
					case 19:     liveInputState &= ~0x2;       break;                             
					case 20:     liveInputState &= ~0x4;       break;             
					case 21:     liveInputState &= ~0x1;       break;            
		        }

				switch(key)
				{
					case 7:
						liveInputState &= ~0x1000;
						break;
					case 8:
						liveInputState &= ~0x20;
						break;
					case 9:
						liveInputState &= ~0x1;
						break;
					case 10:
						liveInputState &= ~0x40;
						break;
					case 11:
						liveInputState &= ~0x2;
						break;
					case 12:
						liveInputState &= ~0x10;
						break;
					case 13:
						liveInputState &= ~0x4;
						break;
					case 14:
						liveInputState &= ~0x80;
						break;
					case 15:
						liveInputState &= ~0x8;
						break;
					case 16:
						liveInputState &= ~0x100;
						break;
					case 17:
						liveInputState &= ~0x2000;
						break;
					case 18:
						liveInputState &= ~0x4000;
						break;
				}
				
			}
			catch(Exception e){}
	
			// nSnapshot was taken before clearing, so these are exactly the bits this release
			// dropped.
			int nChangedKeys = (nSnapshot ^ liveInputState);  // All keys that have changed state
			
			// The key went down and up between two beginInputProcessing calls, so the frozen state
			// never saw it. Keeping it as a quick press lets the next loop still report it.
			if(nChangedKeys!=0 && (userInputState&nChangedKeys)==0)
			{
				liveQuickPressRelease |= nChangedKeys; // Add to quick press/release state
				Log.i("HungryShark", "liveQuickPressRelease = " + liveQuickPressRelease);
			}
	    }
    }

    /**
     * Clears the live, frozen and last sets together. A key held across a focus change then
     * neither sticks down nor fires as a fresh press.
     */
    public static void resetKeys()
	{
		Log.i("HungryShark", "resetKeys()");
		liveInputState		  = 0;
		liveQuickPressRelease = 0;
		userInputState        = 0;
		numberKey = -1;
		
		lastInputState        = 0;
		quickPressRelease     = 0;
	}
    
    
    // Pointer callbacks.
    public final void pointerPressed(int x, int y)
    {
    	//Touch direction variables
    	pointerStartX = pointerX = x;
		pointerStartY = pointerY = y;
		
		liveInputState |= 0x800;
	}
    
    public final void pointerDragged(int x, int y)
	{
		pointerX = x;
		pointerY = y;
	}
    
    public final void pointerReleased(int x, int y)
    {
    	//remove the key flags from the input state
    	int nSnapshot = liveInputState;
        liveInputState &= ~0x800;
        pointerX = x;
		pointerY = y;
		
        int nChangedKeys = (nSnapshot ^ liveInputState);  // All keys that have changed state
		
		// Does the same quick-release capture for the pointer bit as keyReleased does for keys.
		if(nChangedKeys!=0 && (userInputState&nChangedKeys)==0)
		{
			liveQuickPressRelease |= nChangedKeys; // Add to quick press/release state
			Log.i("HungryShark", "liveQuickPressRelease = " + liveQuickPressRelease);
		}
    }

	public void process()
	{
		//override in final screen
	}
	
	// Called every frame to paint the screen.
	// Provide a rendertarget object so the user can paint to something else 
	// entirelty apart from j2meCanvas if they want (screen shots for example)
	public abstract void paintInternal(Graphics g);
	
	/**
	 * takingScreenshot makes paint() skip while the image is rendered, and every path clears it
	 * again. Returns null if allocation, the graphics context or rendering fails.
	 */
	public j2meImage takeScreenShot()
	{
		//makeup a new image
		j2meImage image = null;
		try
		{
			Log.i("HungryShark", "takeScreenShot() - capture current screen");
			takingScreenshot = true;
			image = j2meImage.createImage(displayWidth, displayHeight);
			
			if(image==null)
			{
				Log.i("HungryShark", "takeScreenShot() - screen image alloc, out of memory!");
				takingScreenshot = false;
				image = null;
			}
			else
			{
				//get the graphics context for the image
				Graphics rendertarget = image.getGraphics();
				
				if(rendertarget==null)
				{
					Log.i("HungryShark", "takeScreenShot() - couldn't get render target");
					takingScreenshot = false;
					image = null;
				}
				else
				{
					//render the screen into the image
					paintInternal(rendertarget);
					takingScreenshot = false;
				}
			}
		}
		catch(Exception e)
		{
			Log.i("HungryShark", "takeScreenShot() - exception: "+e);
			takingScreenshot = false;
			image = null;
		}
		return image;
	}
}
