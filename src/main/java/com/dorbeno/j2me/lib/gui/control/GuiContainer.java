package com.dorbeno.j2me.lib.gui.control;

import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;

import javax.microedition.lcdui.Graphics;

// Base of every GUI element: a rectangle that can be sized, painted and processed

public class GuiContainer
{
	//--------------------------------------------------------------------------
	
	public ClipRect clipRect = new ClipRect(0, 0, 0, 0);
	// Layout that owns this element; its controlHandler hears about clicks.
	public ScreenLayout parentLayout = null;
	// Optional child drawn centred over the element (see IconImage).
	public GuiContainer overlay = null;

	//--------------------------------------------------------------------------
	
	// Sets w and h from the content; x0 and y0 are left alone.
	public void initialise()
	{
		if (overlay != null)
			overlay.initialise();
	}

	//--------------------------------------------------------------------------
	
	// Draws at clipRect.x0/y0 in screen coordinates.
	public void paint(Graphics g)
	{
	}

	//--------------------------------------------------------------------------
	
	public void process()
	{
		if (overlay != null)
			overlay.process();
	}

	//--------------------------------------------------------------------------
	
	public boolean isOver(int x, int y)
	{
		return x >= clipRect.x0 && x < clipRect.x0+clipRect.w && y >= clipRect.y0 && y < clipRect.y0+clipRect.h;
	}
}
