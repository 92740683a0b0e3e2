package com.dorbeno.j2me.lib.gfx;

// Rectangle in screen pixels: top-left corner plus size

public class ClipRect
{
	public short x0, y0, w, h;

	public ClipRect(int _x0, int _y0, int _w, int _h)
	{
		x0 = (short)_x0;
		y0 = (short)_y0;
		w = (short)_w;
		h = (short)_h;
	}

	// Makes a parent-relative rectangle absolute; the size is kept.
	public void translate(ClipRect parent)
	{
		x0 += parent.x0;
		y0 += parent.y0;
	}

	// Inverse of translate().
	public void untranslate(ClipRect parent)
	{
		x0 -= parent.x0;
		y0 -= parent.y0;
	}
}
