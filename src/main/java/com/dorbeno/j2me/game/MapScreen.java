/*
 * Shows a horizontally scrollable world map drawn as two stretched image halves, with a pulsing
 * icon for each collected bonus, a cross for each uncollected one and a shark at the player's
 * position. open reloads the images and scrolls toward the shark, process turns pointer drags into
 * a decaying scroll speed and clamps the offset, and paint converts world coordinates into map
 * pixels; close unloads the images. Bonus positions arrive through the static setBonusItem and are
 * shared by every instance.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.lcdui.Graphics;

class MapScreen extends ScreenLayout {

	/**
	 * World positions of up to ten bonus items, indexed by the same bit number that paint tests in
	 * the collected mask.
	 */
	public static int[]					bx = new int[10];
	public static int[]					by = new int[10];
	public static int					crabx = 0, craby = 0;

	/**
	 * Scroll speed and pulse phase are static, so they carry over between opens.
	 */
	private static int					xv = 0;
	private static int					fp_t = 0;

	public ImageSet						isMap = new ImageSet("/map.is", false);
	public ImageSequence				gfxMap = isMap.getImageSequence("map");
	public ImageSequence				gfxCross = isMap.getImageSequence("cross");
	public ImageSequence				gfxBonus = isMap.getImageSequence("bonus");
	public ImageSequence				gfxShark = isMap.getImageSequence("shark");

	public int							x, y, w, h;

	public MapScreen() {
		
		if (gfxMap == null) {
			Log.i("HungryShark",
					"Assertion Failure: gfxMap != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/MapScreen.java[42]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (gfxCross == null) {
			Log.i("HungryShark",
					"Assertion Failure: gfxCross != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/MapScreen.java[43]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (gfxBonus == null) {
			Log.i("HungryShark",
					"Assertion Failure: gfxBonus != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/MapScreen.java[44]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (gfxShark == null) {
			Log.i("HungryShark",
					"Assertion Failure: gfxShark != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/MapScreen.java[45]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		y = 0;
		x = 0;
		
		// Each half is drawn at 640/512 of its frame-0 rect, e.g. 512 pixels become 640, and the
		// whole map spans 2*w.
		w = gfxMap.getRectWidth(0) * 640 / 512;
		h = gfxMap.getRectHeight(0) * 640 / 512;
	}
	
	public static void setBonusItem(int b, int x, int y) {
		Log.i("HungryShark", "setBonusItem: " + b);
		// Nothing checks the index; b must be below 10.
		bx[b] = x;
		by[b] = y;
	}

	
	@Override
	public void open() {
		isMap.reloadImages();
		// Map should centre on shark if possible
		// Set its default position
		int sharkPos[] = new int[2];
		TiledLevel.worldToMapSpace(sharkPos, GameLogic.player.fpPos);
		
		// The shark's map x is sharkPos[0]*2w/layer width, and subtracting it from half the clip
		// width centres it: with w=640, clip 480 and the shark at mid-layer, x = -640 + 240 =
		// -400.
		x = -sharkPos[0] * 2 * w / GameScreen.tiledLevel.totalLayerWidth[0] + clipRect.w / 2;
		// Keeps the map covering the view: x stays between -(2w - clip width) and 0, e.g. -800 to
		// 0 for w=640 and clip 480.
		if (x < -(w*2 - clipRect.w))
			x = -(w*2 - clipRect.w);
		else if (x > 0)
			x = 0;
	}


	@Override
	public void close() {
		isMap.unloadImages();
	}


	@Override
	public void process() {
		// Drag the map horizontally
		if (keysDown(2048)) {
			// Speed blends half its old value with half the pointer movement; moving the start
			// point makes the next delta cover only the next frame.
			xv = (xv)/2 + (BaseScreen.pointerX - BaseScreen.pointerStartX)/2;
			BaseScreen.pointerStartX = BaseScreen.pointerX;
		}

		x += xv;
		// Integer decay to nine tenths drops fractions, so speed reaches zero, e.g. 5, 4, 3, 2, 1,
		// 0.
		xv = xv*9/10;
		if (x < -(w*2 - clipRect.w)) x = -(w*2 - clipRect.w);
		else if (x > 0) x = 0;
		
		// Centres the map vertically; a map taller than the display gives a negative y.
		y = -(h - BaseScreen.displayHeight) / 2;
	}

	@Override
	public void paint(Graphics g) {
		gfxMap.drawImageStretched(g, 0, x, y, 0, w, h);
		gfxMap.drawImageStretched(g, 1, x + w, y, 0, w, h);
		// Pulse the icons
		fp_t += GameApp.fp_deltatime;
		int scale = FixedPoint.sinLut(fp_t * 64);
		// With 65536 as full size, the value used for crosses, a sine peaking at ±65536 gives a
		// scale from 32768 to 65536, half to full size.
		scale = scale / 4 + 65536/4 + 32768;
		// Draw crosses or bonus items and a shark 
		for (int i = 0; i < 10; i++)
		{
			// Bit i of the collected mask picks the pulsing bonus icon i over a fixed-size cross.
			if ((GameObj.playerWhichBonusItemsCollected & (1 << i)) != 0)
				gfxBonus.drawImageScaled(g, i, x + (bx[i] * 2 * w / GameScreen.tiledLevel.totalLayerWidth[0]), y + (by[i] * h / GameScreen.tiledLevel.totalLayerHeight[0]),
						scale, 0);
			else
				gfxCross.drawImageScaled(g, 0, x + (bx[i] * 2 * w / GameScreen.tiledLevel.totalLayerWidth[0]), y + (by[i] * h / GameScreen.tiledLevel.totalLayerHeight[0]), 65536, 0);
		}
		// Uses player position - not good if multiplayer
		int sharkPos[] = new int[2];
		TiledLevel.worldToMapSpace(sharkPos, GameLogic.player.fpPos);
		gfxShark.drawImageScaled(g, 0, x + sharkPos[0] * 2*w / GameScreen.tiledLevel.totalLayerWidth[0],
				y + sharkPos[1] * h / GameScreen.tiledLevel.totalLayerHeight[0],
				scale, GameLogic.player.facingLeft ? 0 : 1);

	}

}
