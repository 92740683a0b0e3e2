package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.image.IconImage;

import javax.microedition.lcdui.Graphics;

/**
 * A menu button image. Frame 0 is the normal state and frame 1 the highlight, which GuiControl
 * selects while the button is pressed and some screens set to mark the selected choice. A sequence
 * without a frame 1 keeps showing frame 0 instead of vanishing.
 */
class MenuImage extends IconImage
{
	public MenuImage(ImageSequence _imgSeq, int _image)
	{
		super(_imgSeq, _image);
	}

	public void paint(Graphics g)
	{
		if (imgSeq != null && image >= imgSeq.numFrames)
		{
			// Frame out of range: draw frame 0 and keep the requested frame for the caller.
			int requested = image;
			image = 0;
			super.paint(g);
			image = requested;
		}
		else
		{
			super.paint(g);
		}
	}
}
