package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

/**
 * Draws straight onto an Android Canvas. g is static, so setCanvas() on any instance moves the
 * drawing target of every instance.
 */
public class j2meGraphics extends Graphics 
{
	public static j2meGraphics instance;
	
	static private Canvas g;
	private Paint paint_fill = new Paint();
	private Paint paint_outline = new Paint();
	private Paint paint_text = new Paint();
	
	private RectF oval = new RectF();
	
	private int x0 = 0;
	private int y0 = 0;	
	/**
	 * The paints pick up a colour only when setColor() is called. This field alone does not colour
	 * anything.
	 */
	private int color = 0x00FFFFFF;	
	private int clip_x = 0;
	private int clip_y = 0;
	private int clip_w = 533;    // Default screen size 		
	private int clip_h = 320;
	
	private int stroke = 7;
	
	// --------------------------------------------------------------------------
	
	public j2meGraphics() 
	{	
		paint_fill.setStyle(Paint.Style.FILL); 	
		paint_text.setStyle(Paint.Style.FILL); 	
		paint_outline.setStyle(Paint.Style.STROKE); 		
		// Text is drawn in opaque white until setColor() is called.
		paint_text.setARGB(255,255,255,255);
	}
	
	// --------------------------------------------------------------------------
	
	// The save count of the canvas as handed in, which setClip() returns to before it clips.
	static private int baseSave;

	public void setCanvas(Canvas canvas) 
	{	
		g = canvas;	
		baseSave = g.save();
	}
	
	/**
	 * Narrows the canvas clip, and the canvas keeps that clip for later draws. The clip_* values
	 * returned by the getters are narrowed the same way.
	 */
	public void clipRect(int x, int y, int width, int height) 
	{	
		oval.top = y;
		oval.bottom = y + height;
		oval.left = x;
		oval.right = x + width;

		g.clipRect(oval);

		int x2 = Math.min(clip_x + clip_w, x + width);
		int y2 = Math.min(clip_y + clip_h, y + height);
		clip_x = Math.max(clip_x, x);
		clip_y = Math.max(clip_y, y);
		clip_w = Math.max(0, x2 - clip_x);
		clip_h = Math.max(0, y2 - clip_y);
	}

	public void copyArea(int x_src, int y_src, int width, int height,
			int x_dest, int y_dest, int anchor) 
	{
		Log.i("HungryShark", "Graphics.copyArea() - NOT IMPLEMENTED!");
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
	{	
		oval.top = y;
		oval.bottom = y + height;
		oval.left = x;
		oval.right = x + width;
	
		// The angles are negated because the canvas measures them clockwise. Passing false for the
		// centre flag draws the arc without radius lines.
		g.drawArc(oval, (float)-startAngle, (float)-arcAngle, false, paint_outline);
	}

	public void drawChar(char character, int x, int y, int anchor) 
	{
		Log.i("HungryShark", "Graphics.drawChar() - NOT IMPLEMENTED!");	
	}

	public void drawChars(char[] data, int offset, int length, int x,
			int y, int anchor) 
	{	
		// Uses paint_fill, so the characters take the current colour.
		g.drawText(data, offset, length, x, y, paint_fill);
	}

	public void drawImage(javax.microedition.lcdui.j2meImage img, int x, int y, int anchor) 
	{	
		// TODO - support anchor?
		
		g.drawBitmap(img.bitmap, x, y, paint_fill);	    
	}

	public void drawLine(int x1, int y1, int x2, int y2) 
	{
		g.drawLine(x1, y1, x2, y2, paint_outline);	    
	}

	public void drawRect(int x, int y, int width, int height) 
	{
		g.drawRect(x, y, x + width, y + height, paint_outline);	    	    
	}

	/**
	 * These are shared between calls so that drawRegion() does not allocate.
	 */
	static Rect rect_src = new Rect();
	static Rect rect_dst = new Rect();
	
	public void drawRegion(j2meImage src, int x_src, int y_src, int width, int height, int transform, 
		                   int x_dest, int y_dest, int anchor) 
	{	
		// Rotate about the centre of the destination region
		int cx = x_dest + (width >> 1);
		int cy = y_dest + (height >> 1);
		
		// 1 mirrors and 2 flips the region; 6 (both), 7 and 8 rotate it. Others draw it as it is.
		switch (transform) 
		{
			case 1: g.scale(-1.0f, 1.0f, x_dest + width / 2.0f, cy); break;
			case 2: g.scale(1.0f, -1.0f, cx, y_dest + height / 2.0f); break;
			case 6: g.rotate(180.0f, cx, cy); break; 
			case 7: g.rotate(270.0f, cx, cy); break; 
			case 8: g.rotate(90.0f, cx, cy); break; 
			default: break;
		}
		
		// define our source and destination rectangles
		rect_src.left = x_src;
		rect_src.top = y_src;
		rect_src.right = x_src + width;
		rect_src.bottom = y_src + height;

		rect_dst.left = x_dest;
		rect_dst.top = y_dest;
		rect_dst.right = x_dest + width;
		rect_dst.bottom = y_dest + height;
		
		g.drawBitmap(src.bitmap, rect_src, rect_dst, paint_fill);
		
		// Undo the transform
		switch (transform) 
		{
			case 1: g.scale(-1.0f, 1.0f, x_dest + width / 2.0f, cy); break;
			case 2: g.scale(1.0f, -1.0f, cx, y_dest + height / 2.0f); break;
			case 6: g.rotate(-180.0f, cx, cy); break; 
			case 7: g.rotate(-270.0f, cx, cy); break; 
			case 8: g.rotate(-90.0f, cx, cy); break; 
			default: break;
		}
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) 
	{	
        Log.i("HungryShark", "Graphics.drawRGB() - NOT IMPLEMENTED!");		
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
	{	
		// Allocates a new RectF on every call.
		RectF rectf = new RectF(x, y, x + width, y + height);
		g.drawRoundRect(rectf, arcWidth / 2f, arcHeight / 2f, paint_outline);		
	}
	
	public void drawString(String str, int x, int y, int anchor) 
	{
		// TODO - support anchoring
		g.drawText(str, x, y, paint_text); 
	}

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) 
	{	
        Log.i("HungryShark", "Graphics.drawRGB() - NOT IMPLEMENTED!");		
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
	{	
		oval.top = y;
		oval.bottom = y + height;
		oval.left = x;
		oval.right = x + width;
	
		// The angles are negated because the canvas measures them clockwise. Passing true for the
		// centre flag fills a wedge from the centre.
		g.drawArc(oval, (float)-startAngle, (float)-arcAngle, true, paint_fill);		
	}

	public void fillRect(int x, int y, int width, int height) 
	{
		g.drawRect(x, y, x + width, y + height, paint_fill);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
	{
    	RectF rectf = new RectF(x, y, x + width, y + height);
		g.drawRoundRect(rectf, arcWidth / 2f, arcHeight / 2f, paint_fill);						
	}

	private static int[] xPoints = new int[3];
	private static int[] yPoints = new int[3];
	private static float[] points = new float[6];
	
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) 
	{
		points[0] = (float)x1;
		points[1] = (float)y1;
		points[2] = (float)x2;
		points[3] = (float)y2;
		points[4] = (float)x3;
		points[5] = (float)y3;

		// The vertex count is the number of floats. Here 6 floats make 3 vertices, which is one
		// triangle.
		g.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, points.length, points, 0, null, 0, null, 0, null, 0, 0, paint_fill);				
	}

	public int getBlueComponent() 
	{	
		return color & 0x000000FF;
	}

	public int getClipHeight() 
	{	
		return clip_h;
	}

	public int getClipWidth() 
	{
		return clip_w;
	}

	public int getClipX() 
	{
		return clip_x;
	}

	public int getClipY() 
	{
		return clip_y;
	}

	public int getColor() 
	{
		return color;
	}

	public int getDisplayColor(int color) 
	{
		return color;
	}

	public int getGrayScale() 
	{	
		return 0xFF;
	}

	public int getGreenComponent() 
	{	
		return (color >> 8) & 0x000000FF;
	}

	public int getRedComponent() 
	{	
		return (color >> 16) & 0x000000FF;
	}

	public int getStrokeStyle() 
	{	
		return stroke;
	}

	public int getTranslateX() 
	{	
		return x0;
	}

	public int getTranslateY() 
	{	
		return y0;
	}

	public void setClip(int x, int y, int width, int height) 
	{	
		clip_x = x;
		clip_y = y;
		clip_w = width;
		clip_h = height;
		// A canvas clip can only be narrowed, so the canvas goes back to its state as handed in,
		// then takes the translation and the new clip.
		g.restoreToCount(baseSave);
		baseSave = g.save();
		g.translate(x0, y0);
		g.clipRect(x, y, x + width, y + height);
	}

	public void setColor(int RGB) 
	{	
		color = RGB;
		// The alpha is forced to 255 after setting the colour. For example, 0x00FF0000 draws
		// opaque red.
		paint_fill.setColor(color);
		paint_outline.setColor(color);	
		paint_fill.setAlpha(255);		// Colours are always drawn opaque
		paint_outline.setAlpha(255);
		paint_text.setColor(color);
		paint_text.setAlpha(255);
	}

	public void setColor(int red, int green, int blue) 
	{	
		setColor( ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF) );
	}

	public void setGrayScale(int value) 
	{	
		Log.i("HungryShark", "Graphics.setGrayScale() - NOT IMPLEMENTED!");					
	}

	public void setStrokeStyle(int style) 
	{	
		stroke = style;
	}

	public void translate(int x, int y) 
	{	
		x0 += x;
		y0 += y;
		// The clip stays where it was on the canvas, so in the new coordinates it moves back.
		clip_x -= x;
		clip_y -= y;
		
        // The canvas translation adds up across calls, and x0 and y0 add up the same way.
        // For example, translate(10, 0) twice moves drawing by 20 and getTranslateX() returns
        // 20.
        g.translate(x, y);
	}
	
}
