/*
 * Records 2D drawing calls as objects appended to a shared draw list, for a renderer to draw later
 * in list order, instead of drawing anything itself. Each kind of primitive comes from an array
 * filled once by the constructor and handed out by a per-kind cursor. setCanvas clears the list
 * and rewinds every cursor, so the same objects are refilled each frame, and the list must be
 * consumed before the next setCanvas call. All state is static and shared by every instance. Lines
 * and flat triangles take the current colour, sprites take the blend colour, and setBlendMode
 * queues a marker so a mode change lands at its place in the order.
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.util.Log;

import java.util.Vector;

import javax.microedition.lcdui.game.BlendMode;
import javax.microedition.lcdui.game.Line2D;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.SpriteEx;
import javax.microedition.lcdui.game.Triangle2D;
import javax.microedition.lcdui.game.Triangle2DVertexColoured;

public class glGraphics extends Graphics 
{
	// ------------------------------------------------------------------------
	
	public static glGraphics instance;

	// ------------------------------------------------------------------------
	
	// Primitives are queued in a draw list and rendered in list order.
	// Each primitive type is taken from a fixed-size pool; requests beyond
	// the pool size are dropped.
	static public final int cMaxSprites = 1024;
	static public final int cMaxSpriteExs = 1024;	
	static public final int cMaxLines = 512;
	static public final int cMaxTriangles = 128;			
	static public final int cMaxTrianglesVertexColoured = 128;
	static public final int cMaxBlendModes = 64;
	
	// ------------------------------------------------------------------------

	static private Sprite poolSprites[] ;	
	static private SpriteEx poolSpriteExs[] ;
	static private Line2D poolLines[] ;
	static private Triangle2D poolTriangles[] ;
	static private Triangle2DVertexColoured poolTrianglesVertexColoured[] ;
	static private BlendMode poolBlendModes[] ; 
	
	/**
	 * Entries are references into the pools rather than copies. After setCanvas rewinds a cursor,
	 * the next queue call overwrites the same object, so an entry read in a later frame may hold
	 * new values.
	 */
	static public Vector drawList = new Vector();
	
	// ------------------------------------------------------------------------
	
	// These values can change within a frame. Some could be stored directly
	// within the primitives themselves, if necessary 
	private static int x0 = 0;
	private static int y0 = 0;	
	/**
	 * Opaque white until setColor is called; it is copied into each line and flat triangle when
	 * that primitive is queued.
	 */
	private static int color = 0xffffffff;	
	/**
	 * Copied into each sprite's c when it is queued, so changing it afterwards leaves sprites
	 * already in the list untouched.
	 */
	private static int blend_color = 0xffffffff;	
	private static int clip_x = 0;
	private static int clip_y = 0;
	private static int clip_w = 533;		// Default screen size 		
	private static int clip_h = 320;
	/**
	 * Only stored and returned; no queued primitive reads it.
	 */
	private static int stroke = 7;

	// These values are used as the indices into their pools above
	// They are reset by setCanvas()
	private static int nextSprite = 0;
	private static int nextLine = 0;	
	private static int nextTriangle = 0;	
	private static int nextTriangleVertexColoured = 0;	
	private static int nextSpriteEx = 0;	
	private static int nextBlendMode = 0;		
	
	// ------------------------------------------------------------------------
	
	public glGraphics() 
	{	
		instance = this;
		// Each construction builds fresh pools and replaces the static arrays, which every
		// instance shares.
		allocateObjectPools();	
	}
	
	// ------------------------------------------------------------------------

	// Clears the draw list and resets the pools for a new frame
	static public final void setCanvas(Canvas canvas) 
	{	
		drawList.removeAllElements();
		// After the removal the capacity stays as large as it already was, and at least 256 slots
		// are reserved, so a typical frame's appends need not regrow the Vector.
		drawList.ensureCapacity(256);

		// Pool indices	
		nextSprite = 0;
		// The pooled objects are kept; the next queue calls overwrite them from index 0.
		nextSpriteEx = 0;
		nextLine = 0;
		nextTriangle = 0;	
		nextTriangleVertexColoured = 0;
		nextBlendMode = 0;
	}
	
	public final void clipRect(int x, int y, int width, int height) 
	{	
	}

	public final void copyArea(int x_src, int y_src, int width, int height,
			int x_dest, int y_dest, int anchor) 
	{
		Log.i("HungryShark", "Graphics.copyArea() - NOT IMPLEMENTED!");
	}

	public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
	{	
		
	}

	public final void drawChar(char character, int x, int y, int anchor) 
	{
		Log.i("HungryShark", "Graphics.drawChar() - NOT IMPLEMENTED!");	
	}

	// Strings are NOT sent to the renderer!
	public final void drawChars(char[] data, int offset, int length, int x,
			int y, int anchor) 
	{	
		Log.i("HungryShark", "Graphics.drawChars() - NOT IMPLEMENTED!");	
	}

	public final void drawImage(javax.microedition.lcdui.j2meImage img, int x, int y, int anchor) 
	{
        if (nextSprite < cMaxSprites)
        {        
        	// The cursor is read and advanced in one step, so each call within a frame gets its
        	// own object.
        	Sprite spr = poolSprites[nextSprite++]; // NOT DRAWN HERE!
        	
        	spr.image = img;
        	spr.x = x;
        	spr.y = y;
        	spr.u = 0;
        	spr.v = 0;
        	spr.trans = 0;
        	// The whole image is the source region. getWidth/getHeight return
        	// origWidth/origHeight, and setting dw and dh equal to w and h means the image is
        	// drawn unscaled.
        	spr.w = spr.dw = img.getWidth();
        	spr.h = spr.dh = img.getHeight();
            spr.c = blend_color;
        	
        	drawList.add(spr);
        }	
	}

	public final void drawLine(int x1, int y1, int x2, int y2) 
	{
        if (nextLine < 512)
        {
        	// Within a frame, each call takes the next of the 512 line slots.
        	Line2D line = poolLines[nextLine++];
        	
        	line.x0 = x1;
        	line.y0 = y1;
        	line.x1 = x2;
        	line.y1 = y2;
        	line.colour = color;
        	
        	drawList.add(line);
        }
	}

	public final void drawRect(int x, int y, int width, int height) 
	{	
        // Four edges, clockwise from the top-left corner, each using one line slot. For x=10,
        // y=20, width=30, height=5 the corners are (10,20), (40,20), (40,25) and (10,25). If the
        // pool runs out partway, only the first edges are queued.
        drawLine(x, y, x + width, y);
        drawLine(x + width, y, x + width, y + height);
        drawLine(x + width, y + height, x, y + height);
        drawLine(x, y + height, x, y);
	}

	public final void drawRegion(javax.microedition.lcdui.j2meImage src, int x_src, int y_src, int width, int height, int transform, 
	                             int x_dest, int y_dest, int anchor) 
	{	
        if (nextSprite < cMaxSprites)
        {        
        	Sprite spr = poolSprites[nextSprite++]; // NOT DRAWN HERE
        	
        	spr.image = src;
        	spr.x = x_dest;
        	spr.y = y_dest;
        	spr.u = x_src;
        	spr.v = y_src;
        	// The destination size equals the source size, so the region is copied unscaled; the
        	// transform code is stored unchanged for the renderer.
        	spr.dw = spr.w = width;
        	spr.dh = spr.h = height;
        	spr.trans = transform;
            spr.c = blend_color;
        	
        	drawList.add(spr);
        }	
	}

	public final void drawRegionStretched(j2meImage src, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int width_dest, int height_dest, int anchor) 
	{
        if (nextSprite < cMaxSprites)
        {        	
        	Sprite spr = poolSprites[nextSprite++]; // NOT DRAWN HERE!!
        	
        	spr.image = src;
        	spr.x = x_dest;
        	spr.y = y_dest;
        	spr.u = x_src;
        	spr.v = y_src;
        	spr.w = width;
        	spr.h = height;
        	// Unlike drawRegion, the destination size can differ from the source. A 16x16 source
        	// with width_dest and height_dest of 32 is drawn at twice the size.
        	spr.dw = width_dest;
        	spr.dh = height_dest;
        	spr.trans = transform;
            spr.c = blend_color;
        	
        	drawList.add(spr);
        }
        else {
        		// Unlike the other queue methods, a full pool is logged here.
        		Log.i("HungryShark", "TOO MANY NON-ROTATED SPRITES " + cMaxSprites);
        	 }
	}	

	public final void drawSpriteRotated(j2meImage src, int x_src, int y_src, int width, int height, int transform,
	    		                            int x_dest, int y_dest,
	    		                            int fp_zrot, int fp_scale) 
	{	
        if (nextSpriteEx < cMaxSpriteExs)
        {        
        	SpriteEx spr = poolSpriteExs[nextSpriteEx++]; // NOT DRAWN HERE!
        	
        	spr.image = src;
        	spr.x = x_dest;
        	spr.y = y_dest;
        	// The source region is inset by one pixel on each side
        	spr.u = x_src + 1;
        	spr.v = y_src + 1;
        	// The width and height shrink by two, one pixel per side. A region at x_src=10 with
        	// width 34 gives u=11 and w=32, covering columns 11 to 42.
        	spr.w = width - 2;
        	spr.h = height - 2;
	    	// The rotation and scale values are stored exactly as passed and interpreted by
	    	// whatever draws the list.
	    	spr.r = fp_zrot;
	    	spr.s = fp_scale;
            spr.c = blend_color;
	    	spr.trans = transform;
	    	
	    	drawList.add(spr);
        }
        else {
        		Log.i("HungryShark", "TOO MANY ROTATED SPRITES - cMaxSpriteExcs = " + cMaxSpriteExs);
        	 }
	}
	
	
	public final void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) 
	{	
        Log.i("HungryShark", "Graphics.drawRGB() - NOT IMPLEMENTED!");		
	}

	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
	{	
		// The arc sizes are ignored and a square-cornered outline is queued.
		drawRect(x, y, width, height);
	}
	
	public final void drawString(String str, int x, int y, int anchor) 
	{
	}

	public final void drawSubstring(String str, int offset, int len, int x, int y, int anchor) 
	{	
        Log.i("HungryShark", "Graphics.drawRGB() - NOT IMPLEMENTED!");		
	}

	public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {}
	public final void fillRect(int x, int y, int width, int height) 
	{		
		// The two triangles share the diagonal from the top-left to the bottom-right corner. Each
		// rectangle uses two of the 128 triangle slots, so a frame fits at most 64 filled
		// rectangles if nothing else uses triangles.
		fillTriangle(   x,         y,         x + width,         y, x + width,         y + height);  // right  - top triangle
		fillTriangle(   x,         y + height,x,                 y, x + width,         y + height);  // left  - bottom triangle
	}

	public final void fillRectVertexColoured(int x, int y, int width, int height,
	                                         int c0, int c1, int c2, int c3) 
	{
		// Colours map to corners as c0 top-left, c1 top-right, c2 bottom-right and c3 bottom-left.
		// Both triangles give the shared diagonal the same corner colours, c0 and c2, so shading
		// stays continuous across it.
		fillTriangleVertexColoured(   x,         y,         x + width,         y, x + width,         y + height, c0, c1, c2);  // right  - top triangle
		fillTriangleVertexColoured(   x,         y + height,x,                 y, x + width,         y + height, c3, c0, c2);  // left  - bottom triangle
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
	{
		// The arc sizes are ignored, so this queues two triangles like fillRect.
		fillRect(x,y,width,height);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) 
	{
        if (nextTriangle < cMaxTriangles)
        {
        	Triangle2D triangle = poolTriangles[nextTriangle++];
        	triangle.x0 = x1;
        	triangle.y0 = y1;
        	triangle.x1 = x2;
        	triangle.y1 = y2;
        	triangle.x2 = x3;
        	triangle.y2 = y3;
        	// A single flat colour taken from color at queue time.
        	triangle.colour = color;        		

        	drawList.add(triangle);      	
        }	
	}

	public final void fillTriangleVertexColoured(int x1, int y1, int x2, int y2, int x3, int y3,
			                                     int c0, int c1, int c2) 
	{
        if (nextTriangleVertexColoured < cMaxTrianglesVertexColoured)
        {
        	// The three vertex colours come from the arguments; color and blend_color are not
        	// used.
        	Triangle2DVertexColoured triangle = poolTrianglesVertexColoured[nextTriangleVertexColoured++];
        	triangle.x0 = x1;
        	triangle.y0 = y1;
        	triangle.x1 = x2;
        	triangle.y1 = y2;
        	triangle.x2 = x3;
        	triangle.y2 = y3;
        	
        	triangle.c0 = c0;
        	triangle.c1 = c1;
        	triangle.c2 = c2;		
        	
        	drawList.add(triangle);      	
        }	
	}
			
	public final int getBlueComponent() 
	{	
		// Components are read from the packed colour. For 0x00336699, blue is 0x99, green is 0x66
		// and red is 0x33.
		return color & 0x000000FF;
	}

	public final int getClipHeight() 
	{	
		return clip_h;
	}

	public final int getClipWidth() 
	{
		return clip_w;
	}

	public final int getClipX() 
	{
		return clip_x;
	}

	public final int getClipY() 
	{
		return clip_y;
	}

	public final int getColor() 
	{
		return color;
	}

	public final int getDisplayColor(int color) 
	{
		return color;
	}

	public final int getGrayScale() 
	{	
		// Returns 0xFF whatever the current colour is.
		return 0x000000FF;
	}

	public final int getGreenComponent() 
	{	
		return (color >> 8) & 0x000000FF;
	}

	public final int getRedComponent() 
	{	
		return (color >> 16) & 0x000000FF;
	}

	public final int getStrokeStyle() 
	{	
		return stroke;
	}

	public final int getTranslateX() 
	{	
		return x0;
	}

	public final int getTranslateY() 
	{	
		return y0;
	}

	public final void setClip(int x, int y, int width, int height) 
	{	
		// These values are only stored for the getters; nothing in this class copies them into
		// queued primitives.
		clip_x = x;
		clip_y = y;
		clip_w = width;
		clip_h = height;
	}

	public final void setColor(int RGB) 
	{	
		color = RGB;
	}
    
	public void setBlendColor(int ARGB)
	{
		// Affects only sprites queued after this call.
		blend_color = ARGB;
    }

	public int getBlendColor()
	{
		return blend_color;
	}
	
	public void setBlendMode(int bMode)
	{
    	// The mode is queued as its own list entry, so the renderer meets it between the
    	// primitives queued before and after it. At most 64 changes fit in a frame.
    	if (nextBlendMode < cMaxBlendModes)
    	{
    		BlendMode mode = poolBlendModes[nextBlendMode++];
    		mode.blendMode = bMode;
    		
    		drawList.add(mode);
    	}
	}
	
	public final void setColor(int red, int green, int blue) 
	{	
		// The packed value has a zero top byte. For example, (255, 0, 0) becomes 0x00FF0000,
		// unlike the 0xffffffff default.
		setColor(((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
	}

	public final void setGrayScale(int value) 
	{	
		Log.i("HungryShark", "Graphics.setGrayScale() - NOT IMPLEMENTED!");					
	}

	public final void setStrokeStyle(int style) 
	{	
		stroke = style;
	}

	public final void translate(int x, int y) 
	{	
		// Replaces the previous offset rather than adding to it, so translate(10, 0) twice leaves
		// getTranslateX() at 10.
		x0 = x;
		y0 = y;	
	}
	
	// ------------------------------------------------------------------------
	
	static private void allocateObjectPools()
	{
		// Every object is created here up front, 2880 in total across the six pools, so queuing
		// during a frame allocates nothing.
		poolSprites = new Sprite[cMaxSprites];
		poolSpriteExs = new SpriteEx[cMaxSpriteExs];
		poolLines = new Line2D[cMaxLines];
		poolTriangles = new Triangle2D[cMaxTriangles];
		poolTrianglesVertexColoured = new Triangle2DVertexColoured[cMaxTrianglesVertexColoured];
		poolBlendModes = new BlendMode[cMaxBlendModes];
		
		for (int s = 0; s < cMaxSprites; ++s)
		{
			poolSprites[s] = new Sprite();			
		}
		
		for (int s = 0; s < cMaxSpriteExs; ++s)
		{
			poolSpriteExs[s] = new SpriteEx();			
		}
		
		for (int l = 0; l < cMaxLines; ++l)
		{
			poolLines[l] = new javax.microedition.lcdui.game.Line2D();			
		}
		
		for (int t = 0; t < cMaxTriangles; ++t)
		{
			poolTriangles[t] = new Triangle2D();			
		}
		
		for (int t = 0; t < cMaxTrianglesVertexColoured; ++t)
		{
			poolTrianglesVertexColoured[t] = new Triangle2DVertexColoured();			
		}

		for (int t = 0; t < cMaxBlendModes; ++t)
		{
			poolBlendModes[t] = new BlendMode();			
		}
	}
		
	static private Sprite getNextSprite()
	{
        // Returns the next pooled object and advances the cursor, or returns null once the cursor
        // reaches the pool size; the other getNext methods follow the same pattern.
        Sprite spr = null;
        
        if (nextSprite < cMaxSprites)
        {        
        	spr = poolSprites[nextSprite++];
        }
		
        return spr;        
	}

	static private SpriteEx getNextSpriteEx()
	{
        SpriteEx spr = null;
        
        if (nextSpriteEx < cMaxSpriteExs)
        {        
        	spr = poolSpriteExs[nextSpriteEx++];
        }
		
        return spr;        
	}
	
	static private Line2D getNextLine2D()
	{
		Line2D line = null;
        
		if (nextLine < cMaxLines)
        {        
			line = poolLines[nextLine++];
        }
		
        return line;
	}
	
	static private Triangle2D getNextTriangle2D()
	{
        Triangle2D tri = null;
        
        if (nextTriangle < cMaxTriangles)
        {        
        	tri = poolTriangles[nextTriangle++];
        }
		
        return tri;
	}

	static private Triangle2DVertexColoured getNextTriangle2DVertexColoured()
	{
        Triangle2DVertexColoured tri = null;
        
        if (nextTriangleVertexColoured < cMaxTrianglesVertexColoured)
        {        
        	tri = poolTrianglesVertexColoured[nextTriangleVertexColoured++];
        }
		
        return tri;
	}

	static private BlendMode getNextBlendMode()
	{
        BlendMode mode = null;
        
        if (nextBlendMode < cMaxBlendModes)
        {        
        	mode = poolBlendModes[nextBlendMode++];
        }
		
        return mode;
	}
}
