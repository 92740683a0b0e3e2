package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;

import javax.microedition.lcdui.Graphics;

/**
 * A HUD bar (health, boost). value and max_value are both percentages of the full bar graphic:
 * the empty bar (frame 0) is drawn across max_value percent of its width and the fill (frame 1)
 * across value percent. A sequence with one frame draws only the fill, from frame 0.
 */
public class PowerBarImage extends GuiContainer
{
	private ImageSequence imgSeq;
	private int value = 0;
	public int max_value = 100;

	private int[] rect = new int[4];

	public PowerBarImage(ImageSequence _imgSeq)
	{
		imgSeq = _imgSeq;
		initialise();
	}

	public void setValue(int _value)
	{
		value = _value;
	}

	/**
	 * The size is the full bar graphic, so the bar keeps its place as max_value grows.
	 */
	public void initialise()
	{
		if (imgSeq != null && imgSeq.numFrames > 0)
		{
			clipRect.w = imgSeq.getRectWidth(0);
			clipRect.h = imgSeq.getRectHeight(0);
		}
	}

	public void paint(Graphics g)
	{
		if (imgSeq == null || imgSeq.numFrames == 0)
		{
			return;
		}

		int full = imgSeq.getRectWidth(0);
		int max = max_value < 0 ? 0 : (max_value > 100 ? 100 : max_value);
		int val = value < 0 ? 0 : (value > max ? max : value);

		if (imgSeq.numFrames > 1)
		{
			drawPart(g, 0, full * max / 100);
			drawPart(g, 1, full * val / 100);
		}
		else
		{
			drawPart(g, 0, full * val / 100);
		}
	}

	/**
	 * Draws the left w pixels of a frame at the bar's position.
	 */
	private void drawPart(Graphics g, int frame, int w)
	{
		if (w > 0)
		{
			rect[0] = clipRect.x0;
			rect[1] = clipRect.y0;
			rect[2] = w;
			rect[3] = imgSeq.getRectHeight(frame);
			imgSeq.drawImageClipped(g, frame, clipRect.x0, clipRect.y0, rect);
		}
	}
}
