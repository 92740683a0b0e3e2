/*
 * Runs three engine checks inside a launched Phone: the fixed-point sine and arcsine tables, how
 * drawRegion's transform mirrors and flips pixels on an Android Canvas, and the tint that
 * formatted text passes into glGraphics' draw list as Sprite records.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.lcdui.glGraphics;
import javax.microedition.lcdui.j2meImage;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
public class EngineTest
{
	@Test
	public void theMathTablesGiveSinesAndArcsinesThroughTheQuarters()
	{
		Phone phone = new Phone().launch();
		Application.strResourcePackage = phone.app.getPackageName();
		FixedPoint.startup();

		// 0x1000000 is a full turn
		assertEquals(0, FixedPoint.sinLut(0));
		assertEquals(65536, FixedPoint.sinLut(0x400000));
		// Three quarters of a turn gives -1.0 in 16.16, checked with a slack of 8.
		assertEquals(-65536, FixedPoint.sinLut(0xC00000), 8);
		// An eighth of a turn: sin 45° is about 0.70711, and 0.70711 × 65536 rounds to 46341.
		assertEquals(46341, FixedPoint.sinLut(0x200000), 8);

		// both ranges of the arcsine table: asin(0.5) is 1/12 of a turn, asin(0.9) and asin(1) a quarter
		assertEquals(0x155555, FixedPoint.asinLut(32768), 0x1000);
		// 58982 is 0.9 in 16.16, and 0x2D9F9E is about 64.2° of the 0x1000000 turn.
		assertEquals(0x2D9F9E, FixedPoint.asinLut(58982), 0x1000);
		assertEquals(0x400000, FixedPoint.asinLut(65536));
		assertEquals(-0x155555, FixedPoint.asinLut(-32768), 0x1000);
	}

	/**
	 * Native graphics mode makes the Robolectric bitmaps hold real pixels, so getPixel reads back
	 * what drawRegion drew.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void regionsDrawnOnACanvasAreMirroredAndFlippedByTheirTransform()
	{
		new Phone().launch();
		j2meImage src = j2meImage.createImage(2, 2), dst = j2meImage.createImage(2, 2);
		src.bitmap.setPixels(new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE }, 0, 2, 0, 0, 2, 2);

		// The source rows are red, green over blue, white; transform 1 swaps left and right, so
		// the top row reads green, red.
		dst.getGraphics().drawRegion(src, 0, 0, 2, 2, 1, 0, 0, 13);
		assertEquals(Color.GREEN, dst.bitmap.getPixel(0, 0));
		assertEquals(Color.RED, dst.bitmap.getPixel(1, 0));

		dst.getGraphics().drawRegion(src, 0, 0, 2, 2, 2, 0, 0, 13);
		assertEquals(Color.BLUE, dst.bitmap.getPixel(0, 0));
		assertEquals(Color.RED, dst.bitmap.getPixel(0, 1));
	}

	@Test
	public void textFormattedInAColourIsDrawnInIt()
	{
		new Phone().start().frames(10).tap(400, 240).until("menuMain");
		TextLayout text = new TextLayout();
		text.clipRect.w = 400;
		text.clipRect.h = 100;
		text.formatText(FrontEnd.font, "RED ", 0xFFFF0000);
		text.formatText(FrontEnd.font, "WHITE");
		text.layout();
		glGraphics.setCanvas(null);
		text.paint(glGraphics.instance);
		// "RED " gives three glyph sprites, because the space adds none, and WHITE gives five;
		// only the first three carry the tint, and the rest carry -1 (0xFFFFFFFF).
		assertEquals(8, glGraphics.drawList.size());
		for (int i = 0; i < 8; i++)
			assertEquals(i < 3 ? 0xFFFF0000 : -1, ((Sprite)glGraphics.drawList.get(i)).c);
	}
}
