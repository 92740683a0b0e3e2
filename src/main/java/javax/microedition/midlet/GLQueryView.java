package javax.microedition.midlet;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * This view sets up a GLES display with our custom surface renderer
 */
public class GLQueryView extends GLSurfaceView
{
	public GLQueryRenderer renderer = null;

	public GLQueryView(Context context, AttributeSet attrs)
	{
		// The renderer exists from construction but draws nothing until startAnimation attaches
		// it.
		super(context, attrs);
		
		//Start up the renderer
		renderer = new GLQueryRenderer(context, this);
	}

	/**
	 * Makes the view focusable and attaches the renderer.
	 */
	public void startAnimation()
	{
		Log.i("HungryShark", "\n\n*******************************************************\nGLQueryView.startAnimation()\n*******************************************************\n\n");
		
		// Make sure focus is set
		this.setFocusable(true);
		
		//Set us as the current renderer
		setRenderer(renderer);
	}
}
