package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Holds the current canvas, which the GL view paints and sends input to.
 */
public class Display 
{
	private static Display instance = null;

	// Written by the loading thread, read by the GL and UI threads.
	public static volatile j2meCanvas screen = null;

	// ------------------------------------------------------------------------
	
	// Called while the activity is being constructed, so it must not use the Context.
	public static Display getDisplay(MIDlet m) 
	{
		if (instance == null)
		{
			instance = new Display();
		}
		return instance;
	}

	public void setCurrent(j2meCanvas c) 
	{
		if (c != screen)
		{
			if (screen != null)
				screen.hideNotify();
			screen = c;
			c.showNotify();
		}
	}

	public void vibrate(int millis) 
	{
		if (MIDlet.vibrator != null)
		{
			MIDlet.vibrator.vibrate(millis);
		}
	}
}
