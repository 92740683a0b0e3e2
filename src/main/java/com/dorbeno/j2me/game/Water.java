/*
 * Paints the layered sea backdrop behind and in front of the game, positioned from the current
 * tiled level's scroll offsets m_x and m_y. The constructor records the shared instance and loads
 * the background image set. Unless Application.crapDevice is set, it also loads the plankton
 * texture and the extra scenery set. paint draws, back to front, a depth-tinted fill, faded
 * underwater tiles, sunken objects, the plankton layer, parallax sky strips, distant islands and
 * icebergs, and a translucent wave strip. paintOverlays adds a larger plankton layer, extra
 * scenery and a foreground wave strip. paint must run first each frame: it sets tiledLevel and
 * advances wave_frame and fp_time, which the other drawing methods read.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.GfxUtils;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meImage;

// ================================================================================================
/**
 * Description: Draws background water, handles water wave frames, sunken objects etc
 */
class Water {
	/**
	 * Set by the constructor; a second construction logs an assertion failure but still replaces
	 * the earlier instance.
	 */
	public static Water instance = null;

	/**
	 * The wave frame advances once wave_time has accumulated more than this much
	 * GameApp.fp_deltatime.
	 */
	public static int cWaveFrameTime = 8192;
	public static final int cfpWaterLevel = FixedPoint.stringToFP("4");
	
	/**
	 * Names looked up in the background set, index-parallel with ptSunken; drawSunken draws index
	 * 0 at twice its size and the rest at three times.
	 */
	public static String[] strSunken = {
		"ruin",
		"shipwreck",
		"rocket",
	};

	public static int[][] ptSunken = {
		{ 1652, 252 },
		{ 8825, 4291 },
		{ 12340, 4455 },
	};

	/**
	 * Level-space anchors for distant scenery; drawFarAway adds the scroll offsets and 48 pixels
	 * down, then keeps only a fifth of the resulting x.
	 */
	public static int[][] ptIsland_0 = {
		{ 1438-1024, 1079-1024 },
		{ 3658-1024, 1079-1024 },
		{ 10588-1024,1079-1024 },
	};
	public static int[][] ptIsland_1 = {
		{ 3300-1024, 1058-1024 },
		{ 7410-1024, 1058-1024 },
		{ 9912-1024, 1058-1024 },
	};
	
	public static int[][] ptIceberg_0 = {
		{ 14898-1024, 1062-1024 },
		{ 16579-1024, 1062-1024 },
		{ 17813-1024, 1062-1024 },
	};
	public static int[][] ptIceberg_1 = {
		{ 15662-1024, 1060-1024 },
		{ 17502-1024, 1083-1024 },
	};
	
	/**
	 * Drawn by drawExtra with no parallax, and only when the extra set was loaded.
	 */
	public static int[][] ptExtra_1 = {
		{ 10770-1024, 981-1024 },
	};
	
	public static int[][] ptExtra_2 = {
		{ 1119-1024, 964-1024 },
	};
	
	/**
	 * Static and left null when Application.crapDevice is set, which turns off both plankton
	 * layers.
	 */
	public static j2meImage imgBackground = null;

	ImageSet isBackground;
	ImageSet isExtra;
	ImageSequence gfxBg;
	ImageSequence gfxWaves;
	ImageSequence gfxIsland;
	ImageSequence gfxIceberg;
	ImageSequence gfxCloud;
	ImageSequence[] gfxSunken;

	ImageSequence gfxExtra1;
	ImageSequence gfxExtra2;

	int tile = 32;
	int[] colour = {
		0xff043477,
		0xff000000,
	};
	int[] band;

	/**
	 * Index into gfxWaves, kept in [0, numFrames-1]; paintOverlays reuses the frame chosen by
	 * paint.
	 */
	private int wave_frame = 0;
	private int wave_time = 0;
	/**
	 * Endpoints blended by depth: light/dark for the backdrop fill, plankton_light/plankton_dark
	 * for the plankton tint.
	 */
	final int dark = 0xff010329;
	final int light = 0xff1798cf;
	final int plankton_light = 0xff37b8ef;
	final int plankton_dark = 0xff010319;
	/**
	 * Depth fraction in 16.16 fixed point, clamped to [0, 65536]; paintOverlays uses the value
	 * left by the most recent paint or paintWaterDepth.
	 */
	int fp_t = 0;
	/**
	 * Wrapped into [0, 0x100000] and used as the phase of the plankton sway.
	 */
	int fp_time = 0;
	/**
	 * Set from outside; once it reaches 10, both plankton layers are skipped.
	 */
	public int slowframecount = 0;
	
	TiledLevel tiledLevel;

	// ------------------------------------------------------------------------------------------------
	public Water() {
		if (instance != null) {
			Log.i("HungryShark", "Assertion Failure: instance == null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[91]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		instance = this;
		
		isBackground = new ImageSet("/background.is", true);

		gfxBg = isBackground.getImageSequence("layer");
		gfxWaves = isBackground.getImageSequence("wave");
		gfxIsland = isBackground.getImageSequence("island");
		gfxIceberg = isBackground.getImageSequence("iceberg");
		gfxCloud = isBackground.getImageSequence("cloud");
				
		if (gfxBg == null) {
			Log.i("HungryShark", "Assertion Failure: gfxBg != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[102]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (gfxWaves == null) {
			Log.i("HungryShark", "Assertion Failure: gfxWaves != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[103]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (gfxIsland == null) {
			Log.i("HungryShark", "Assertion Failure: gfxIsland != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[104]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (gfxIceberg == null) {
			Log.i("HungryShark", "Assertion Failure: gfxIceberg != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[105]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (gfxCloud == null) {
			Log.i("HungryShark", "Assertion Failure: gfxCloud != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[106]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Entries are not null-checked here, but drawSunken dereferences every one.
		gfxSunken = new ImageSequence[strSunken.length]; 
		for (int i=0; i<strSunken.length; i++) {
			gfxSunken[i] = isBackground.getImageSequence(strSunken[i]); 
		}
				
		if (!Application.crapDevice) {
			imgBackground = ImageSet.loadImage("/plankton_bg.png");
			
			isExtra = new ImageSet("/extra.is", true);
			gfxExtra1 = isExtra.getImageSequence("island");
			gfxExtra2 = isExtra.getImageSequence("palmtrees");
		}
	}

	// ------------------------------------------------------------------------------------------------
	void process() {

	}

	// ------------------------------------------------------------------------------------------------
	void draw(Graphics g, ImageSequence gfx, int idx, int y, int fp_z ) {		
		// level x position in fixed point, scaled by the parallax factor
		int fp_x = tiledLevel.m_x < 0 ? -(-tiledLevel.m_x << 16) : tiledLevel.m_x << 16;
		// The sign is split off so that each >>16 works on a magnitude and rounds toward zero. For
		// example, m_x=-100 with fp_z 0.35 (22937) gives a product magnitude of 2293700, so
		// cx=-2293700, which then becomes -34.
		int cx;
		if (((fp_x ^ fp_z) & 0x80000000) != 0) {
			cx = -(int)(((long)-fp_x * fp_z) >> 16);
		} else {
			cx = (int)(((long)fp_x * fp_z) >> 16);
		}
		cx = cx < 0 ? -(-cx >> 16) : cx >> 16;
		// Java's % keeps the sign of cx, so the first tile starts between one and two tile widths
		// left of the screen edge.
		int cx0 = (cx % gfx.getRectWidth(idx))-gfx.getRectWidth(idx);
		int cy0 = tiledLevel.m_y + y;
		// Three spare tiles cover that left shift plus the 2-pixel overlap between neighbouring
		// tiles; for example, width 100 on a 480-pixel display gives 7 tiles.
		int cnt = (BaseScreen.displayWidth / gfx.getRectWidth(idx))+3;
		for (int t=0; t<cnt; t++) {
			int sx = cx0 + (t*(gfx.getRectWidth(idx)-2));
			int sy = cy0;
			gfx.drawImageCropEdges(g,idx,sx,sy);
		}
	}
	
	// ------------------------------------------------------------------------------------------------
	void paint(Graphics g) {		
		{			
			// Refreshed every frame, because draw, drawSunken, drawFarAway and drawExtra all read
			// this field.
			tiledLevel = GameApp.gameScreen.tiledLevel;
			
			int w = BaseScreen.displayWidth;
			int h = BaseScreen.displayHeight;

			wave_time += GameApp.fp_deltatime;
			// The test is strict, so exactly cWaveFrameTime of accumulated time does not yet
			// advance the frame.
			if (wave_time > Water.cWaveFrameTime) {
				wave_time -= Water.cWaveFrameTime;
				wave_frame++;
				// wrap the frame into [0, numFrames-1]
				if (gfxWaves.numFrames-1 < 0) {
					Log.i("HungryShark", "Assertion Failure: 0 <= gfxWaves.numFrames-1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[165]");
					try {
						throw new Exception();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				while (wave_frame < 0) wave_frame += gfxWaves.numFrames;
				while (wave_frame > gfxWaves.numFrames-1) wave_frame -= gfxWaves.numFrames;
			}

			fp_t = GameApp.gameScreen.tiledLevel.m_y;
			// -m_y over the first layer's height; for example, m_y=-300 with height 1200 gives
			// 16384, a quarter of the way down.
			fp_t = (-(fp_t<<16)) / GameApp.gameScreen.tiledLevel.totalLayerHeight[0];
			fp_t = fp_t < 0 ? 0 : fp_t > 65536 ? 65536 : fp_t;
			int col = GfxUtils.lerpColour(fp_t, light, dark);
			
			//to definitely cover the screen!
			g.setColor(col);
			g.fillRect(0, 0, w, h);

			// Draw green cells .. or underwater scenery in this case
			if (tiledLevel.mapCount > 1 && !Application.crapDevice) {
				// Tiles drawn at 80% scale with blend alpha 0x3f, then the blend is reset to
				// opaque white so later draws are not tinted.
				g.setBlendColor( 0x3fffffff);
				tiledLevel.drawTilesScaled(g,1,80,80);
				g.setBlendColor( 0xffffffff );
			}
			
			drawSunken(g);
			
			fp_time = fp_time + GameApp.fp_deltatime;
			
			while (fp_time<0) fp_time += 0x100001;
			
			while (fp_time>0x100000) fp_time -= 0x100001;

			if (imgBackground != null && !FrontEnd.instance.isCheatEnabled(1) && slowframecount<10) {
				
				w = imgBackground.getWidth();
				h = imgBackground.getHeight();
				
				// Integer division happens first; for example, display 480 with a 200-pixel image
				// gives 2*2+1 = 5 columns.
				int cnt = BaseScreen.displayWidth / w * 2 + 1;

				int x = FixedPoint.sinLut(fp_time*16);
				// Shifting left 5 and then right 16 scales the sine value by 1/2048 before it is
				// added to the scroll offset; y uses <<4, so it sways half as far.
				x = x<<5;
				x = tiledLevel.m_x + (x < 0 ? -(-x >> 16) : x >> 16);

				int y = FixedPoint.sinLut(fp_time*16 + (1<<22));
				y = y<<4;
				y = tiledLevel.m_y + (y < 0 ? -(-y >> 16) : y >> 16);

				if (w < 0) {
					Log.i("HungryShark", "Assertion Failure: 0 <= w\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[216]");
					try {
						throw new Exception();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				while (x < 0) x += w+1;
				while (x > w) x -= w+1;
				if (-h > 0) {
					Log.i("HungryShark", "Assertion Failure: -h <= 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[217]");
					try {
						throw new Exception();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				while (y < -h) y += h+1;
				while (y > 0) y -= h+1;

				// Shifting the depth fraction up by a third (21845) makes the plankton tint darker
				// than the fill at the same depth.
				int fp_mix = fp_t+(1<<16)*1/3;
				fp_mix = fp_mix < 0 ? 0 : fp_mix > 65536 ? 65536 : fp_mix;
				col = GfxUtils.lerpColour(fp_mix, plankton_light, plankton_dark);
				g.setBlendColor( col );
				for (int p=0; p<cnt; p++) {
					g.drawImage(imgBackground, x+p*w, y, 13);
					g.drawImage(imgBackground, x+p*w, y+h, 13);
				}
				g.setBlendColor( 0xffffffff );
			}
			
			// The sky strips scroll at 0.15 and 0.35 of the level speed; the second sits 2 pixels
			// up so the two strips overlap.
			int y = 0;
			draw(g,gfxBg,0,y,FixedPoint.stringToFP("0.15"));
			
			y += gfxBg.getRectHeight(0)-2;
			
			draw(g,gfxBg,1,y,FixedPoint.stringToFP("0.35"));
			
			drawFarAway(g,ptIsland_0,gfxIsland, 0);
			drawFarAway(g,ptIsland_1,gfxIsland, 1);
			drawFarAway(g,ptIceberg_0,gfxIceberg, 0);
			drawFarAway(g,ptIceberg_1,gfxIceberg, 1);
						
			g.setBlendColor( 0xAFFFFFFF );
			
			// The wave strip sits 8 pixels above the bottom of the second sky strip, scrolls at
			// 0.65 and is drawn with blend alpha 0xAF.
			draw(g,gfxWaves,wave_frame,y+(gfxBg.getRectHeight(1)-8),FixedPoint.stringToFP("0.65"));
			
			g.setBlendColor( 0xffffffff );
		}
	}
	
	// ------------------------------------------------------------------------------------------------
	void drawSunken(Graphics g) {
		int i;
		g.setBlendColor( 0x3fffffff);
		for (i=0; i<ptSunken.length; i++) {
			int dx = tiledLevel.m_x + ptSunken[i][0];
			int dy = tiledLevel.m_y + ptSunken[i][1];
			// This keeps 3/4 of the horizontal and 7/8 of the vertical screen offset as parallax;
			// for example, dx=400 becomes 300.
			dx -= dx/4;
			dy -= dy/8;
			if (i==0) {
				gfxSunken[i].drawImageStretched(g, 0,dx,dy,0, gfxSunken[i].getRectWidth(0)*2, gfxSunken[i].getRectHeight(0)*2);
			}
			else {
				gfxSunken[i].drawImageStretched(g, 0,dx,dy,0, gfxSunken[i].getRectWidth(0)*3, gfxSunken[i].getRectHeight(0)*3);
			}
		}
		g.setBlendColor( 0xffffffff );
	}
	
	// ------------------------------------------------------------------------------------------------
	void drawFarAway(Graphics g, int[][] pts, ImageSequence gfx, int frame) {
		int i;

		for (i=0; i<pts.length; i++) {
			int dx = tiledLevel.m_x + pts[i][0];
			int dy = tiledLevel.m_y + pts[i][1] + 48;
			// This keeps a fifth of the offset; for example, dx=1000 becomes 200, so distant
			// scenery barely moves.
			dx -= (dx*4)/5;
			gfx.drawImage(g, frame, dx,dy );
		}
	}

	/**
	 * Draws each point at the level offset plus 48 pixels down, moving exactly with the level.
	 */
	void drawExtra(Graphics g, int[][] pts, ImageSequence gfx, int frame) {
		int i;

		for (i=0; i<pts.length; i++) {
			int dx = tiledLevel.m_x + pts[i][0];
			int dy = tiledLevel.m_y + pts[i][1] + 48;
			gfx.drawImage(g, frame, dx,dy );
		}
	}

	
	// ------------------------------------------------------------------------------------------------
	void paintWaterDepth(Graphics g) {		
		fp_t = GameApp.gameScreen.tiledLevel.m_y;
		fp_t = (-(fp_t<<16)) / GameApp.gameScreen.tiledLevel.totalLayerHeight[0];
		fp_t = fp_t < 0 ? 0 : fp_t > 65536 ? 65536 : fp_t; 
		// Masking with 0x3fffffff caps the fill's alpha at 0x3f, so it only tints what is already
		// drawn.
		int col =  GfxUtils.lerpColour(fp_t, light, dark) & 0x3fffffff;
		//to definitely cover the screen!
		int y_min = 192;
		int y0 = ((GameApp.gameScreen.tiledLevel.m_y+y_min));
		// The fill starts at m_y+192, clamped to [0, 192]; for example, m_y=-50 starts it at row
		// 142.
		y_min = y0<0 ? 0 : (y0 > y_min) ? y_min : y0; 
		g.setColor(col);
		g.fillRect(0, y_min, BaseScreen.displayWidth, BaseScreen.displayHeight-y_min);
	}

	// ------------------------------------------------------------------------------------------------
	void paintOverlays(Graphics g) {		
		int w, h,y,x;
			
		TiledLevel level = GameApp.gameScreen.tiledLevel;
		
		int col;

		if (imgBackground != null && slowframecount<10 && !FrontEnd.instance.isCheatEnabled(1)) {
			w = imgBackground.getWidth();
			h = imgBackground.getHeight();
			
			int cnt = BaseScreen.displayWidth / w * 2 + 1;

			x = FixedPoint.sinLut(fp_time*16);
			// Both the sway and the level offset are scaled by 3/2, so this layer moves faster
			// than the level, as a foreground layer.
			x = (x<<5)*3/2;
			x = level.m_x*3/2 + (x < 0 ? -(-x >> 16) : x >> 16);

			y = FixedPoint.sinLut(fp_time*16 + (1<<22));
			y = (y<<4)*3/2;
			y = level.m_y*3/2 + (y < 0 ? -(-y >> 16) : y >> 16);

			if (-w*2 > 0) {
				Log.i("HungryShark", "Assertion Failure: -w*2 <= 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[317]");
				try {
					throw new Exception();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			while (x < -w*2) x += w*2+1;
			while (x > 0) x -= w*2+1;
			if (-h*2 > 0) {
				Log.i("HungryShark", "Assertion Failure: -h*2 <= 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Water.java[318]");
				try {
					throw new Exception();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			while (y < -h*2) y += h*2+1;
			while (y > 0) y -= h*2+1;
			
			int a;
			// Alpha is -m_y clamped to [0, 255]: the layer is invisible at the surface and reaches
			// full strength 255 pixels down.
			if (-level.m_y < 0) a = 0;
			else 
			if (-level.m_y > 255) a = 255;
			else 
			a = -level.m_y;
			a <<= 24;

			// Shifting the depth fraction down by a third makes this layer lighter than the one
			// drawn in paint.
			int fp_mix = fp_t-(1<<16)*1/3;
			fp_mix = fp_mix < 0 ? 0 : fp_mix > 65536 ? 65536 : fp_mix;
			col = GfxUtils.lerpColour(fp_mix, plankton_light, plankton_dark);
			// The AND keeps only alpha bits present in both the tint and the depth alpha; the
			// colour bits are untouched.
			col &= (a | 0x00ffffff); 
			g.setBlendColor( col );
			for (int p=0; p<cnt; p++) {
				g.drawRegionStretched(imgBackground, 0, 0, w, h, 0,
						   p*w*2 + x, y, w*2, h*2,
						   13);
				g.drawRegionStretched(imgBackground, 0, 0, w, h, 0,
						   p*w*2 + x, y+h*2, w*2, h*2,
						   13);
			}
			
			g.setBlendColor( 0xffffffff );
		}
		
		if (gfxExtra1 != null) {
			drawExtra(g,ptExtra_1,gfxExtra1, 0);
		}
		
		if (gfxExtra2 != null) {
			drawExtra(g,ptExtra_2,gfxExtra2, 0);
		}
		// The foreground waves sit 8 pixels below both sky strips and scroll at 1.25 of the level
		// speed.
		y = gfxBg.getRectHeight(0)+ gfxBg.getRectHeight(1) + 8;
		draw(g,gfxWaves,wave_frame,y,FixedPoint.stringToFP("1.25"));
	}

}
// ================================================================================================
