package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;
import com.dorbeno.j2me.lib.gui.image.TextImage;

import javax.microedition.lcdui.Graphics;

/**
 * A key of the VirtualKeyboard: a box filling its cell with the label centred in it. The same
 * class shows the edited text, where VirtualKeyboard draws the cursor after textKey.
 */
class KeyImage extends GuiContainer
{
	public static final int cColKey = 0xc000003f;
	public static final int cColKeyHighlight = 0xc03f7fbf;
	public static final int cColKeyBorder = 0xff7fbfff;

	public TextImage textKey;
	/**
	 * Highlight while the pointer is held on the key.
	 */
	public boolean autoHighlight = true;
	/**
	 * Highlight regardless of the pointer (the CAPS key while upper case is on).
	 */
	public boolean manualHighlight = false;

	public KeyImage(String label)
	{
		textKey = new TextImage(FrontEnd.font, label);
		initialise();
	}

	/**
	 * The key asks for the whole display: GuiControl clips an image to the control and
	 * CellLayout stretches a cell to its grid slot, so the box always fills its slot.
	 */
	public void initialise()
	{
		textKey.initialise();
		clipRect.w = (short)BaseScreen.displayWidth;
		clipRect.h = (short)BaseScreen.displayHeight;
	}

	public void paint(Graphics g)
	{
		boolean highlight = manualHighlight;

		if (autoHighlight && BaseScreen.keysDown(2048) && isOver(BaseScreen.pointerX, BaseScreen.pointerY))
		{
			highlight = true;
		}

		// One pixel gap on each side keeps neighbouring keys apart.
		int x = clipRect.x0 + 1, y = clipRect.y0 + 1;
		int w = clipRect.w - 2, h = clipRect.h - 2;

		if (w > 0 && h > 0)
		{
			g.setColor(highlight ? cColKeyHighlight : cColKey);
			g.fillRect(x, y, w, h);
			g.setColor(cColKeyBorder);
			g.drawRect(x, y, w - 1, h - 1);
		}

		// Centred in absolute coordinates; VirtualKeyboard reads textKey.clipRect after paint.
		textKey.clipRect.x0 = (short)(clipRect.x0 + (clipRect.w - textKey.clipRect.w) / 2);
		textKey.clipRect.y0 = (short)(clipRect.y0 + (clipRect.h - textKey.clipRect.h) / 2);
		textKey.paint(g);
	}
}
