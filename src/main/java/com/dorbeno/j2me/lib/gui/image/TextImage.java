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
	private int colour = -1;

	//--------------------------------------------------------------------------
	
	public TextImage(BitmapFont _font, String _text)
	{
		this.font = _font;
		setText(_text);
	}

	// Tinted with the colour; -1 (white) leaves any blend colour that is set already.
	public TextImage(BitmapFont _font, String _text, int _colour)
	{
		this(_font, _text);
		this.colour = _colour;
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
		if (colour != -1) g.setBlendColor(colour);
		// Clipped to the visible rect, since glyph offsets can reach outside clipRect.
		font.drawText(g, text, clipRect.x0, clipRect.y0, BaseScreen.visibleRect);
		if (colour != -1) g.setBlendColor(-1);
	}
}
