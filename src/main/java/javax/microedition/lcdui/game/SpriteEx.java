package javax.microedition.lcdui.game;

import javax.microedition.lcdui.j2meImage;

// Draw-list record: an image region rotated and scaled about its centre (SimpleGLRenderer.drawSpriteEx)

public class SpriteEx
{
	public j2meImage image;
	public int x, y;		// destination centre
	public int u, v;		// source origin in texels
	public int w, h;		// source size
	public int r;			// FixedPoint.sinLut angle
	public int s;			// 16.16 scale
	public int trans;		// 1 mirrors
	public int c;			// ARGB tint
}
