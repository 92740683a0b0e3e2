package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.BitmapFont;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A floating in-game text (points, event words, achievements). paint() advances its own clock:
 * the text rises and fades out, and GameScreen drops it once time passes cFadeEnd.
 * (x, y) is the centre of the text. Unless fixedPos is set it is stored relative to the level
 * scroll (screen position minus TiledLevel.m_x/m_y), so the text stays on its spot in the world.
 * An achievement text (ach != -1) is a banner that does not rise, with the achievement's icon.
 */
class EatText
{
	public static final int cfpLife = 0x18000;			// 1.5 s
	public static final int cfpAchLife = 0x40000;		// 4.0 s
	public static final int cfpFadeTime = 0x8000;		// the last 0.5 s fade out
	public static final int cRiseSpeed = 32;			// pixels per second
	public static final int cIconGap = 8;

	public int time = 0;
	public final int cFadeEnd;
	public final int ach;
	public final boolean fixedPos;

	private BitmapFont font;
	private String[] lines;
	private int[] lineWidths;
	private int width;
	private int colour;
	private int x, y;

	public EatText(BitmapFont _font, String text, int argb, int _x, int _y, boolean _fixedPos, int _ach)
	{
		font = _font;
		colour = argb;
		x = _x;
		y = _y;
		fixedPos = _fixedPos;
		ach = _ach;
		cFadeEnd = (ach != -1) ? cfpAchLife : cfpLife;

		Vector v = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf('\n', start)) != -1)
		{
			v.addElement(text.substring(start, end));
			start = end + 1;
		}
		v.addElement(text.substring(start));

		lines = new String[v.size()];
		lineWidths = new int[lines.length];
		width = 0;
		for (int i = 0; i < lines.length; i++)
		{
			lines[i] = (String)v.elementAt(i);
			lineWidths[i] = font.getTextWidth(lines[i]);
			if (lineWidths[i] > width)
			{
				width = lineWidths[i];
			}
		}
	}

	public void paint(Graphics g)
	{
		time += GameApp.fp_deltatime;

		// Opaque until the last cfpFadeTime, then a linear fade to nothing at cFadeEnd.
		int fpFade = 65536;
		if (time > cFadeEnd - cfpFadeTime)
		{
			fpFade = (int)(((long)(cFadeEnd - time) << 16) / cfpFadeTime);
			if (fpFade < 0)
			{
				fpFade = 0;
			}
		}
		int alpha = ((colour >>> 24) * fpFade) >> 16;
		if (alpha == 0)
		{
			return;
		}

		int cx = x, cy = y;
		if (!fixedPos)
		{
			cx += GameScreen.tiledLevel.m_x;
			cy += GameScreen.tiledLevel.m_y;
		}

		int lineHeight = font.getFontHeight();
		int textTop = cy - lines.length * lineHeight / 2;
		int textLeft = cx;

		if (ach != -1)
		{
			// Banner: the completed-achievement icon, then the title, centred together.
			int frame = (ach - 10) * 2 + 1;
			boolean hasIcon = ach >= 10 && FrontEnd.gfxAchs != null && frame < FrontEnd.gfxAchs.numFrames;
			int iconWidth = hasIcon ? FrontEnd.gfxAchs.getRectWidth(frame) + cIconGap : 0;
			int left = cx - (iconWidth + width) / 2;

			if (hasIcon)
			{
				g.setBlendColor(0x00ffffff | (alpha << 24));
				FrontEnd.gfxAchs.drawImage(g, frame, left, cy - FrontEnd.gfxAchs.getRectHeight(frame) / 2);
			}
			textLeft = left + iconWidth + width / 2;
		}
		else
		{
			// The text rises as it ages.
			textTop -= (int)(((long)time * cRiseSpeed) >> 16);
		}

		g.setBlendColor((colour & 0x00ffffff) | (alpha << 24));
		for (int i = 0; i < lines.length; i++)
		{
			font.drawText(g, lines[i], textLeft - lineWidths[i] / 2, textTop + i * lineHeight, BaseScreen.visibleRect);
		}
		g.setBlendColor(0xffffffff);
	}
}
