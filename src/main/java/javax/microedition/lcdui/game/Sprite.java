package javax.microedition.lcdui.game;

import javax.microedition.lcdui.j2meImage;

// Draw-list record: an unrotated image region, drawn by SimpleGLRenderer.drawSprite

public class Sprite
{
	public j2meImage image;
	public int x, y;		// destination top-left
	public int u, v;		// source origin in texels
	public int w, h;		// source size
	public int dw, dh;		// destination size
	public int trans;		// 0 none, 1 mirror, 2 flip, 6 both
	public int c;			// ARGB tint
}
