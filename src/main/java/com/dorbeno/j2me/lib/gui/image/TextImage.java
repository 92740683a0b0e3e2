package com.dorbeno.j2me.lib.gui.image;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;

import javax.microedition.lcdui.Graphics;

// One line of bitmap font text

public class TextImage extends GuiContainer
{
	//--------------------------------------------------------------------------
	
	private BitmapFont font;
	private String text;

	//--------------------------------------------------------------------------
	
	public TextImage(BitmapFont _font, String _text)
	{
		this.font = _font;
		setText(_text);
	}

	//--------------------------------------------------------------------------
	
	// The size follows the text at once (VirtualKeyboard draws its cursor after it).
	public void setText(String _text)
	{
		this.text = _text;
		initialise();
	}

	//--------------------------------------------------------------------------
	
	public void initialise()
	{
		// Empty text keeps the full font height, so a blank line still takes its space.
		clipRect.w = font.getTextWidth(text);
		clipRect.h = font.getFontHeight();
	}

	//--------------------------------------------------------------------------
	
	public void paint(Graphics g)
	{
		// Clipped to the visible rect, since glyph offsets can reach outside clipRect.
		font.drawText(g, text, clipRect.x0, clipRect.y0, BaseScreen.visibleRect);
	}
}
