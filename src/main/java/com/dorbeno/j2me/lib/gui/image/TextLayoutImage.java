package com.dorbeno.j2me.lib.gui.image;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text used as a single element. It owns a TextLayout rather than being one, so closing
 * a parent layout does not clear the text.
 */
public class TextLayoutImage extends GuiContainer
{
	//--------------------------------------------------------------------------
	
	private TextLayout textLayout = new TextLayout();
	// Size the text was last laid out at.
	private int layoutW = -1, layoutH = -1;

	//--------------------------------------------------------------------------
	
	// layoutFlags are TextLayout.iLayoutFlags.
	public TextLayoutImage(int layoutFlags, BitmapFont font, String text)
	{
		textLayout.iLayoutFlags = layoutFlags;
		setText(font, text);
	}

	//--------------------------------------------------------------------------
	
	public void setText(BitmapFont font, String text)
	{
		textLayout.clearText();
		textLayout.formatText(font, text);
		initialise();
	}

	//--------------------------------------------------------------------------
	
	// Wraps at the current width (the display width before the first layout) and reports the
	// text's own size.
	public void initialise()
	{
		textLayout.clipRect.w = (clipRect.w > 0) ? clipRect.w : (short)BaseScreen.displayWidth;
		textLayout.clipRect.h = clipRect.h;
		textLayout.layout();
		
		clipRect.w = textLayout.clipRect.w;
		clipRect.h = textLayout.rectDocument.h;
		
		layoutW = clipRect.w;
		layoutH = clipRect.h;
	}

	//--------------------------------------------------------------------------
	
	public void paint(Graphics g)
	{
		textLayout.clipRect.x0 = clipRect.x0;
		textLayout.clipRect.y0 = clipRect.y0;
		
		// A cell may have resized it since the last layout.
		if (clipRect.w != layoutW || clipRect.h != layoutH)
		{
			textLayout.clipRect.w = clipRect.w;
			textLayout.clipRect.h = clipRect.h;
			textLayout.layout();
			
			layoutW = clipRect.w;
			layoutH = clipRect.h;
		}
		
		textLayout.paint(g);
	}
}
