/*
 * Hosts the GL rendering surface and forwards platform input to the current screen. The
 * constructor creates the renderer, and startAnimation attaches it and hands it the draw list of
 * the shared glGraphics. process advances the application and paints Display.screen into that same
 * glGraphics while the application has focus. Touch and key events are rescaled or remapped and
 * passed to Display.screen as a j2meCanvas, and are reported unhandled when there is no screen.
 */
package javax.microedition.midlet;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.glGraphics;
import javax.microedition.lcdui.j2meCanvas;

/** An implementation of SurfaceView that uses the dedicated surface for
  displaying OpenGL rendering.
*/
public class GLGameView extends GLSurfaceView {
    /**
     * A single graphics object reused on every process call; its draw list is what startAnimation
     * passes to the renderer.
     */
    private glGraphics g = new glGraphics();
    private SimpleGLRenderer renderer = null;
	private int frameCount = 0;

	
    public GLGameView(Context context, AttributeSet attrs) {
      super(context, attrs);
      renderer = new BatchGLRenderer(context, this);
    }

    /** Start the rendering*/	
    public void startAnimation() {
    	Log.i("HungryShark", "\n\n*******************************************************\nGLGameView.startAnimation()\n*******************************************************\n\n");
        setFocusable(true);        
    	// GLSurfaceView permits setRenderer only once per view, so startAnimation must be called
    	// only once.
    	setRenderer(renderer);
        renderer.setSprites(g.drawList);
    }

    public void process() {
    	// While the application lacks focus, neither the update nor the paint runs.
    	if (Application.hasFocus) {
  		  Application.instance.processInternal();
  		  
  		  // ready to do graphics            
  		  g.setCanvas(null);
  		  Display.screen.paint(g);
  	  }
    }
    ////////////////////////////////////////////////////////////////////
    ///////////////// Overridden android.view.View methods  ////////////
    ////////////////////////////////////////////////////////////////////

    /** Logs focus changes.
      */
    public void onFocusChanged(View v, boolean hasFocus) {
      Log.i("HungryShark", "onFocusChanged: hasFocus="+hasFocus);
    }

    /** Logs the call and draws through the superclass.
      */
    @Override
    public void onDraw(Canvas canvas) {
      Log.i("HungryShark", "onDraw()");
      super.onDraw(canvas);
    }

    /** Logs the call and pauses the rendering thread.
      */
    @Override
    public void onPause() {
      Log.i("HungryShark", "onPause()");      
      super.onPause();
    }

    /** Logs the call and resumes the rendering thread.
      */
    @Override
    public void onResume() {
      Log.i("HungryShark", "onResume()");
      super.onResume();
    }
        
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    boolean handled = false;
		
		// Casting null is allowed, so a missing screen only leaves the event unhandled.
		j2meCanvas canvas = (j2meCanvas)Display.screen;
		// Divides view pixels by the renderer's scale and truncates: with scaleX 2.0, a touch at x
		// = 481 reaches the game as 240.
		int x = (int)(event.getX() / SimpleGLRenderer.scaleX);
		int y = (int)(event.getY() / SimpleGLRenderer.scaleY);
		if(canvas != null) {
			handled = true;
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				canvas.pointerPressed(x,y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Sleep about a frame's time to throttle drag events
				try {
					int fprocMillis = Application.lastFrameTime;
					// Sleeps for the last frame time, capped at 50 ms once it reaches 100: 40
					// sleeps 40, 99 sleeps 99 and 120 sleeps 50. Any exception from the sleep,
					// such as an interrupt, is ignored.
					if(fprocMillis >= 100) fprocMillis = 50;		//Small hack to prevent too long sleeps.
					
					Thread.sleep(fprocMillis);
				} catch(Exception e) {}
				
				canvas.pointerDragged(x,y);
				break;
			case MotionEvent.ACTION_UP:
				canvas.pointerReleased(x,y);
				break;
			// Other actions, such as ACTION_CANCEL, are reported as not consumed.
			default:
				handled = false;
			}
		}
		
		return handled;
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		j2meCanvas canvas = (j2meCanvas)Display.screen;
		if(canvas != null) {
			Log.i("HungryShark", "KeyCode: "+event.getKeyCode());
			handled = true;
			switch(event.getKeyCode()) {
				// Android's D-pad codes are translated into the codes the canvas expects: center
				// 23 to 2, up 19 to 21, down 20 to 1, left 21 to 19 and right 22 to 20.
				case 23:	//DPAD_CENTER
				case 19:	//DPAD_UP
				case 20:	//DPAD_DOWN
				case 21:	//DPAD_LEFT
				case 22:	//DPAD_RIGHT
					int keycode = event.getKeyCode();
					if(keycode == 23) keycode = 2;
					else if(keycode == 19) keycode = 21;
					else if(keycode == 20) keycode = 1;
					else if(keycode == 21) keycode = 19;
					else if(keycode == 22) keycode = 20;
					
					canvas.keyPressed(keycode);
					break;
				// Menu (82) and Back (4) are sent as -6 and -7, Search (84) is consumed without
				// reaching the canvas, and every other key returns false so the platform handles
				// it.
				case 82:	//MENU
					canvas.keyPressed(-6);
					break;	
				case 4:
					canvas.keyPressed(-7);
					break;
				case 84:
					break;
				default:
	        		handled = false;
				break;
			}
		}
		return handled;
    }
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean handled = false;
		j2meCanvas canvas = (j2meCanvas)Display.screen;
		if(canvas != null) {
			handled = true;
			switch(event.getKeyCode()) {
			case 23:	//DPAD_CENTER
			case 19:	//DPAD_UP
			case 20:	//DPAD_DOWN
			case 21:	//DPAD_LEFT
			case 22:	//DPAD_RIGHT
				int keycode = event.getKeyCode();
				if(keycode == 23) keycode = 2;
				else if(keycode == 19) keycode = 21;
				else if(keycode == 20) keycode = 1;
				else if(keycode == 21) keycode = 19;
				else if(keycode == 22) keycode = 20;
				canvas.keyReleased(keycode);
				break;
			case 82: //MENU
	        	canvas.keyReleased(-6);
	        	break;	
	        case 4:
				canvas.keyReleased(-7);
				break;
			case 84:
				break;
			default:
				handled = false;
			}
		}
		return handled;
    }    
}
