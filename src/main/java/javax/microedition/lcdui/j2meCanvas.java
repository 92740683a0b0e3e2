package javax.microedition.lcdui;

/**
 * The screen that Display shows. The GL view paints it once a frame and forwards key and touch
 * events to it; key codes arrive already mapped to game actions.
 */
public abstract class j2meCanvas 
{
	// ------------------------------------------------------------------------
	
	public abstract void paint(Graphics g);

	public abstract void keyPressed(int keyCode);

	// nothing to undo here; BaseScreen calls it before its own handling
	public void keyReleased(int keyCode) 
	{
	}

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerDragged(int x, int y);

	public abstract void pointerReleased(int x, int y);

	// ------------------------------------------------------------------------
	
	// The hosts send game action codes (fire 2, down 1, left 19, right 20, up 21), so the key code
	// is the action.
	public int getGameAction(int keyCode) 
	{
		return keyCode;
	}

	// ------------------------------------------------------------------------
	// GLGameView paints Display.screen itself every frame, so a repaint request has nothing
	// left to do: painting here as well would paint twice a frame.
	
	public void repaint() 
	{
	}

	public void serviceRepaints() 
	{
	}

	// ------------------------------------------------------------------------
	
	// Called by Display when the canvas is hidden or shown.
	protected void hideNotify() 
	{
	}

	protected void showNotify() 
	{
	}
}
