/*
 * Loads a tiled level from a binary resource, draws its tile layers with parallax, and answers
 * floor, ceiling and solid-area questions for collision. loadLevel fills the per-layer tile grids
 * and spawn-code grids, and for layer 0 also the per-tile collision bytes and the floor/ceiling
 * height samples. loadTileset then loads the tileset image named in the file, and calcTilesetScale
 * derives the on-screen tile size, the per-layer scroll ratios and the world-to-map scale;
 * loadLevel must run first because it supplies the tileset name. Three coordinate spaces are
 * linked by static helpers: 16.16 fixed-point world coordinates, map pixels (world scaled by
 * fpGameMapScaleX/Y and offset by half the display), and screen pixels relative to the shared
 * static camera, which process() turns into the scroll offset m_x/m_y. Collision queries convert
 * world positions to map pixels, pick the nearest floor or ceiling layer, and intersect lines
 * against its segments, leaving hits in shared static arrays.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meImage;

public class TiledLevel
{
	/** Game Camera */
	public static int fpGameCameraX = 0, fpGameCameraY = 0;
	/**
	 * World units to screen pixels: 16.0 in 16.16 fixed point, so one world unit spans 16 pixels;
	 * worldToScreenPos and process multiply by it, and screenToWorldPos divides by the same 16.0.
	 */
	public static final int cfpGameCameraScaleX = 1048576;//16.0f
	/**
	 * Set by calcTilesetScale as 16.0 times layer 0's scroll ratio; mapXScale[0] is always 65536
	 * there, so this equals 16.0 once a tileset has been loaded, and stays 0 before that.
	 */
	public static int fpGameMapScaleX, fpGameMapScaleY, //world to map space scale
			fpWorldMaxX, fpWorldMaxY, //max world coordinate
			fpWorldCameraMaxX, fpWorldCameraMaxY; //max world camera coordinate (for keeping the camera on screen)
	/**
	 * 4096 is 1/16 in 16.16, the reciprocal of the camera scale; multiplying a pixel count by it
	 * gives world units, e.g. 480 * 4096 = 30.0.
	 */
	public static final int //fixed point inverse camera scaling factors
			cfpGameCameraInvScaleX = 4096,
			cfpGameCameraInvScaleY = 4096;//1/16.0f
	public static final int cfpGameCameraScaleY = 1048576;//16.0f;
	
	/**
	 * continuous display width/height in metres (fixed point)
	 */
	public static final int 
		cfpDisplayWidthMetres = BaseScreen.displayWidth * cfpGameCameraInvScaleX,
		cfpDisplayHeightMetres = BaseScreen.displayHeight * cfpGameCameraInvScaleY;
	
	/** collision results */
	/**
	 * X/Y position where collision point would have been
	 */
	public static int[] collResultPosition = new int[2];
	/**
	 * X/Y components of vector reflecting off collision plane
	 * stores the collision plane normal vector
	 */
	public static int[] collResultNormal = new int[2];
	/** temporary fp position */
	public static int[] tempPos = new int[2];
	
	/** scratch vectors for the line intersection tests */
	private static int[] vA = new int[2], vAn = new int[2], vB = new int[2], vBn = new int[2];
	/**
	 * Scratch start/end points and summed normal for the four-offset canMoveTo; they are static,
	 * so every instance shares them, and the four-argument canMoveTo must not be re-entered.
	 */
	private static int[] tempFrom = new int[2], tempTo = new int[2], tempNormal = new int[2];
	
	/**
	 * Read from the level file: strTileSet is the name passed to createImage in loadTileset; each
	 * later layer's name overwrites strTileSet2, so only the last one is kept.
	 */
	private String strTileSet, strTileSet2;
	/**
	 * Player spawn in world fixed point, written by createSpawners for the cell whose bounds code
	 * is 0xFF; stays 0,0 if no such cell exists.
	 */
	public int fpPlayerStartX = 0, fpPlayerStartY = 0;
	
	/**
	 * One entry per layer, all sized by mapCount in loadLevel; totalLayerWidth/Height are tile
	 * counts times the file's tile size, and mapXScale/mapYScale are each layer's scroll ratio
	 * relative to layer 0 in 16.16.
	 */
	public int[] mapWidth, mapHeight, mapXScale, mapYScale, totalLayerWidth, totalLayerHeight;
	/**
	 * tileWidth and tileHeight are re-read for every layer, so the last layer's values are the
	 * ones kept; collision maths uses these level-unit sizes, while drawing uses realTileWidth.
	 */
	public int mapCount, tileWidth, tileHeight;
	/**
	 * Scroll offset in screen pixels, set by process() as the negated camera position times 16;
	 * the draw methods scale it by each layer's mapXScale/mapYScale.
	 */
	public int m_x = 0, m_y = 0;

	/**
	 * Both grids are row-major, indexed as width * row + col; a mapData cell keeps the tileset
	 * index in its low 8 bits, 0x100 as the horizontal flip and 0x200 as the vertical flip, and -1
	 * marks an empty cell.
	 */
	private short[][] mapData, boundsMapCode;

	/**
	 * Four signed bytes per tileset index, one for each quarter-tile column; drawSolidSpace and
	 * isSolidMapSpace treat any value above 112 as solid.
	 */
	private int[] tileCollisionData;
	/**
	 * Count of floor/ceiling layers; 20 only until loadLevel replaces it with the value read from
	 * the file.
	 */
	private int cCollisionLayers = 20;
	/** [layer],[x] current floor height from the given layer (or 0 when no collision) */
	private int[][] mapFloorData, mapCeilingData;
	/**
	 * One entry per page of 64 collision columns (16 tiles), giving how many floor/ceiling layers
	 * the layer searches must scan in that page.
	 */
	private int[] layersUsedArray;
	/** global tile scale (fixed point) */
	public int fp_tileScale = 65536;
	/**
	 * Tileset image; null until loadTileset succeeds, and unloadTileset sets it back to null so
	 * that the next loadTileset creates it again.
	 */
	private j2meImage imgTiles, imgTiles2;
	/**
	 * On-screen tile size in pixels, derived from the image width; tiles are treated as square, so
	 * the height copies the width.
	 */
	private int realTileWidth = 0, realTileHeight = 0;
	private int tileSetWidth, tileSetHeight;
	/**
	 * Number of tiles across one row of the tileset image; the image width divided by this gives
	 * realTileWidth, e.g. 1023 / 11 = 93.
	 */
	public int tilesPerTilesetRow = 11;

	/**
	 * Needs imgTiles and the arrays filled by loadLevel; any exception, such as a null image or a
	 * zero divisor, is caught and logged, and the static scales are left as they were.
	 */
	public void calcTilesetScale()
	{
		try
		{
			tileSetWidth = imgTiles.getWidth();
			tileSetHeight = imgTiles.getHeight();
			// Integer division drops any leftover pixels, so the tileset width should be a whole
			// multiple of tilesPerTilesetRow.
			realTileWidth = tileSetWidth / tilesPerTilesetRow;
			Log.i("HungryShark", "realTileWidth=" + realTileWidth);
			// The 16.16 ratio real/level tile size is real * 65536 / tileWidth, e.g. 93 over 32
			// gives 190464 (about 2.906).
			realTileHeight = realTileWidth;

			/** calculate scale between the level tiles and the tileset */
			fp_tileScale = (int) (((long) (realTileWidth << 16) << 16)
			        / ((tileWidth) << 16));
			
			/** number of tiles visible on screen */
			int screen_tile_width = BaseScreen.displayWidth / realTileWidth;
			int screen_tile_height = BaseScreen.displayHeight / realTileHeight;
			Log.i("HungryShark", "screen_tile_width=" + screen_tile_width);
			Log.i("HungryShark", "screen_tile_height=" + screen_tile_height);
			
			for (int m = 0; m < mapCount; m++)
			{
				// Scroll ratio of layer m against layer 0, each counted in tiles beyond one
				// screen: widths 100 and 54 with 8 tiles on screen give 46/92 = 32768 (0.5), so
				// that layer moves at half speed; a zero denominator falls back to 1.0, and layer
				// 0 always comes out as 1.0.
				mapXScale[m] = mapWidth[0]-screen_tile_width !=0 ? (int) (((long) ((mapWidth[m]
				        - screen_tile_width) << 16) << 16) / ((mapWidth[0]
				        - screen_tile_width) << 16))
				        : 65536;
				mapYScale[m] = mapHeight[0]-screen_tile_height !=0 ? (int) (((long) ((mapHeight[m]
				        - screen_tile_height) << 16) << 16) / ((mapHeight[0]
				        - screen_tile_height) << 16))
				        : 65536;
				Log.i("HungryShark", "mapXScale[" + m + "]="+FixedPoint.toString_fp(mapXScale[m]));
				Log.i("HungryShark", "mapYScale[" + m + "]="+FixedPoint.toString_fp(mapYScale[m]));
			}

			// Fixed-point product 16.0 * mapXScale[0]; the sign test picks which side to negate so
			// that the shift runs on a non-negative value.
			fpGameMapScaleX = ((1048576 ^ mapXScale[0]) & 0x8000000) != 0 ? -(int) ((-1048576L * mapXScale[0]) >> 16)
					: (int) ((1048576L * mapXScale[0]) >> 16);
			fpGameMapScaleY = ((1048576 ^ mapYScale[0]) & 0x8000000) != 0 ? -(int) ((-1048576L * mapYScale[0]) >> 16)
					: (int) ((1048576L * mapYScale[0]) >> 16);

			// Must come after the scales above, because mapToWorldSpace divides by
			// fpGameMapScaleX/Y.
			calcWorldMaxLimits();
		} catch (Exception e)
		{
			// Errors are only logged; callers get no signal, and fields set before the failure
			// keep their new values.
			Log.i("HungryShark",
			        "\n\n*******************************************************\n"+
			        "Error calculating tileset scale "
			                + strTileSet
			                + "\n*******************************************************\n\n");
		}
	}
	
	/** fixed point scratch variables for the collision debug drawing */
	int[] ptScreenPos = new int[2];
	int[] ptNorm = new int[2];
	int[] fpWorldPos = new int[2];
	int[] fpNorm = new int[2];
	
	/** calculates the max world coordinates */
	public void calcWorldMaxLimits()
	{
		/** cache the max X/Y world value */
		tempPos[0] = totalLayerWidth[0];
		tempPos[1] = totalLayerHeight[0];
		// Layer 0's far corner in level units is taken through mapToWorldSpace, e.g. width 3200 on
		// a 480-pixel display gives (3200 - 240) / 16 = 185.0.
		mapToWorldSpace(tempPos, tempPos);
		fpWorldMaxX = tempPos[0];
		fpWorldMaxY = tempPos[1];
		
		/** cache the max X/Y camera value */
		tempPos[0] = totalLayerWidth[0] - BaseScreen.displayWidth;
		// One screen less than the layer size, so a camera kept at or below this value still fills
		// the display; with the numbers above, (2720 - 240) / 16 = 155.0.
		tempPos[1] = totalLayerHeight[0] - BaseScreen.displayHeight;
		mapToWorldSpace(tempPos, tempPos);
		fpWorldCameraMaxX = tempPos[0];
		fpWorldCameraMaxY = tempPos[1];
	}
	
	/**
	 * Debug view: draws a green line from the floor point under the player's x along the floor
	 * normal, 4.0 world units long (262144 in 16.16).
	 */
	public void drawFloorCollision(Graphics g)
	{
        fpWorldPos[0] = GameLogic.player.fpPos[0];
        fpWorldPos[1] = getFloorWorldSpace(fpWorldPos[0], GameLogic.player.fpPos[1]);
		// Default straight-down normal, kept when no floor layer is found, because the normal
		// getter then leaves the array unchanged.
		fpNorm[0] = 0;fpNorm[1] = 65536;
        getFloorNormalWorldSpace(fpWorldPos[0], GameLogic.player.fpPos[1], fpNorm);
        int d = 262144;
		// The endpoint is the floor point plus normal * 4.0, computed with a sign-aware
		// fixed-point multiply.
		fpNorm[0] = fpWorldPos[0] + (((fpNorm[0] ^ d) & 0x8000000) != 0 ? -(int) ((((long) -(fpNorm[0]) * d) >> 16))
        : (int) ((((long) (fpNorm[0]) * d) >> 16)));
		fpNorm[1] = fpWorldPos[1] + (((fpNorm[1] ^ d) & 0x8000000) != 0 ? -(int) ((((long) -(fpNorm[1]) * d) >> 16))
        : (int) ((((long) (fpNorm[1]) * d) >> 16)));
		
		worldToScreenPos(ptScreenPos, fpWorldPos);
		worldToScreenPos(ptNorm, fpNorm);
		g.setColor(0xFF00FF00);
		g.drawLine(ptScreenPos[0], ptScreenPos[1], ptNorm[0], ptNorm[1]);
	}
	/**
	 * Same as drawFloorCollision but for the ceiling, drawn in red; the ceiling normal points
	 * down, into the open space.
	 */
	public void drawCeilingCollision(Graphics g)
	{
        fpWorldPos[0] = GameLogic.player.fpPos[0];
        fpWorldPos[1] = getCeilingWorldSpace(fpWorldPos[0], GameLogic.player.fpPos[1]);
		fpNorm[0] = 0;fpNorm[1] = 65536;
        getCeilingNormalWorldSpace(fpWorldPos[0], GameLogic.player.fpPos[1], fpNorm);
        int d = 262144;
		fpNorm[0] = fpWorldPos[0] + (((fpNorm[0] ^ d) & 0x8000000) != 0 ? -(int) ((((long) -(fpNorm[0]) * d) >> 16))
        : (int) ((((long) (fpNorm[0]) * d) >> 16)));
		fpNorm[1] = fpWorldPos[1] + (((fpNorm[1] ^ d) & 0x8000000) != 0 ? -(int) ((((long) -(fpNorm[1]) * d) >> 16))
        : (int) ((((long) (fpNorm[1]) * d) >> 16)));
		
		worldToScreenPos(ptScreenPos, fpWorldPos);
		worldToScreenPos(ptNorm, fpNorm);
		g.setColor(0xFFFF0000);
		g.drawLine(ptScreenPos[0], ptScreenPos[1], ptNorm[0], ptNorm[1]);
	}
	
	long time = 0;
	private boolean debugCanMoveTo = false;

	/**
	 * Debug overlay in three parts: floor and ceiling polylines for the visible columns, a probe
	 * line to the pointer while key mask 2048 is down, and four fixed probes from the player; each
	 * probe is yellow if canMoveTo reports a hit and magenta otherwise.
	 */
	public void drawCollision(Graphics g)
	{
		int m = 0;
		// Layer 0's pixel scroll offset; the shift is applied to the magnitude, so the result
		// rounds toward zero, e.g. -1.5 pixels becomes -1, not -2.
		int x0 = (mapXScale[m] * m_x < 0 ? -(-(mapXScale[m] * m_x) >> 16) : mapXScale[m]
		        * m_x >> 16);
		int y0 = (mapYScale[m] * m_y < 0 ? -(-(mapYScale[m] * m_y) >> 16) : mapYScale[m]
		        * m_y >> 16);
		// First visible tile index: a scroll offset of -300 with 93-pixel tiles gives column 3;
		// the +2 on the max covers partly visible tiles at both edges.
		int min_j = -y0 / realTileHeight;
		int min_i = -x0 / realTileWidth;
		int max_j = min_j + BaseScreen.displayHeight / realTileHeight + 2;
		int max_i = min_i + BaseScreen.displayWidth / realTileWidth + 2;

		if (min_i < 0)
			min_i = 0;
		else if (min_i > mapWidth[m])
			min_i = mapWidth[m];
		if (max_i < 0)
			max_i = 0;
		else if (max_i > mapWidth[m])
			max_i = mapWidth[m];
		
		/** draw vertex collision */
		int db = 0;
		// Two-slot point buffers: db is the slot being written, and 1 - db holds the previous
		// sample, so each pass can draw one segment.
		int[] x = {0,0};
		int[] y = {0,0};
		// Four collision samples per tile, the same resolution as mapFloorData.
		int col_x_scale = 4, px, py, xx, yy;
		int screenx = (BaseScreen.displayWidth >> 1);
		int screeny = (BaseScreen.displayHeight >> 1);
		px = (((GameLogic.player.fpPos[0] ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(GameLogic.player.fpPos[0]) * fpGameMapScaleX) >> 16))
		        : (int) ((((long) (GameLogic.player.fpPos[0]) * fpGameMapScaleX) >> 16)));
		py = (((GameLogic.player.fpPos[1] ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(GameLogic.player.fpPos[1]) * fpGameMapScaleY) >> 16))
		        : (int) ((((long) (GameLogic.player.fpPos[1]) * fpGameMapScaleY) >> 16)));
		xx = (px < 0 ? -(-px >> 16) : px >> 16) + screenx;
		yy = (py < 0 ? -(-py >> 16) : py >> 16) + screeny;
		
		for (int layer = 0; layer < cCollisionLayers; layer++)
		{
			g.setColor(0xFF00FF00);//green
			for (int col = min_i * col_x_scale; col < max_i * col_x_scale && col < mapFloorData[layer].length; col++)
			{
				// Each sample sits at the centre of its quarter tile, hence the added
				// realTileWidth/8: column 5 with 93-pixel tiles is at 5 * 93 / 4 + 11 = 127 pixels
				// before scrolling.
				x[db] = ((col * realTileWidth) / col_x_scale) + x0+realTileWidth/8;
				y[db] = mapFloorData[layer][col] + y0;
				// Skips the first sample, which has no predecessor, and any segment whose end lies
				// at or above screen y 0; an empty sample (height 0) is usually caught this way.
				if (col > min_i * col_x_scale && y[0] > 0 && y[1] > 0)
				{
					g.drawLine(x[1 - db], y[1 - db], x[db], y[db]);
				}
				// Swaps slots so the point just written becomes the previous one.
				db = 1 - db;
			}
		}
		for (int layer = 0; layer < cCollisionLayers; layer++)
		{
			g.setColor(0xFFFF0000);//red
			for (int col = min_i * col_x_scale; col < max_i * col_x_scale && col < mapFloorData[layer].length; col++)
			{
				x[db] = ((col * realTileWidth) / col_x_scale) + x0+realTileWidth/8;
				y[db] = mapCeilingData[layer][col] + y0;
				if (col > min_i * col_x_scale && y[0] > 0 && y[1] > 0)
				{
					g.drawLine(x[1 - db], y[1 - db], x[db], y[db]);
				}
				db = 1 - db;
			}
		}
		
		// Setting debugCanMoveTo only around this call makes canMoveTo log each column it tests.
		if (BaseScreen.keysDown(2048))
		{
			int[] p0 = {BaseScreen.pointerX,BaseScreen.pointerY};
			int[] p1 = new int[2];
			int[] fp_from = new int[2];
			screenToWorldPos(p1, p0);
			worldToScreenPos(fp_from, GameLogic.player.fpPos);
			boolean cdf = false;
			debugCanMoveTo = true;
			try
			{
				// screenToWorldPos and worldToScreenPos use the shared camera, so the pointer
				// target and the line origin agree with what is drawn.
				cdf = !canMoveTo(GameLogic.player.fpPos, p1);
			} catch (Exception e)
			{
			    Log.i("HungryShark", ""+e);
			}
			debugCanMoveTo = false;
			g.setColor(cdf ? 0xFFFFFF00 : 0xFFFF00FF);
			if (cdf)
			{
				// A hit is drawn as a line from the player to the hit point, then a line from the
				// hit point 3.0 world units along the hit normal (196608 = 0.75 * 4.0).
				worldToScreenPos(p0, collResultPosition);
				g.drawLine(fp_from[0], fp_from[1], p0[0], p0[1]);
				worldToScreenPos(fp_from, collResultPosition);
				// collResultPosition is changed in place here, so it no longer holds the hit point
				// after this step.
				int cnl = (262144 / 4) * 3;
				collResultPosition[0] = collResultPosition[0]
				        + (((collResultNormal[0] ^ cnl) & 0x8000000) != 0 ? -(int) ((((long) -(collResultNormal[0]) * cnl) >> 16))
				                : (int) ((((long) (collResultNormal[0]) * cnl) >> 16)));
				collResultPosition[1] = collResultPosition[1]
				        + (((collResultNormal[1] ^ cnl) & 0x8000000) != 0 ? -(int) ((((long) -(collResultNormal[1]) * cnl) >> 16))
				                : (int) ((((long) (collResultNormal[1]) * cnl) >> 16)));
				worldToScreenPos(p0, collResultPosition);
				g.drawLine(fp_from[0], fp_from[1], p0[0], p0[1]);
			} else
			{
				g.drawLine(fp_from[0], fp_from[1], p0[0], p0[1]);
			}
		}
		
		// Four probes from the player: 128 screen pixels left and right (8 world units) and 96
		// pixels up and down (6 world units).
		for (int i = 0; i < 4; i++)
		{
			int[] p0 = new int[2];
			int[] p1 = new int[2];
			int[] fp_from = new int[2];
			worldToScreenPos(fp_from, GameLogic.player.fpPos);
			worldToScreenPos(p0, GameLogic.player.fpPos);
			switch(i)
			{
			case 0: p0[0] -= 128; break;
			case 1: p0[0] += 128; break;
			case 2: p0[1] -= 96; break;
			case 3: p0[1] += 96; break;
			}
			screenToWorldPos(p1, p0);
			boolean cdf = false;
			try
			{
				cdf = !canMoveTo(GameLogic.player.fpPos, p1);
			} catch (Exception e)
			{
                Log.i("HungryShark", ""+e);
			}
			g.setColor(cdf ? 0xFFFFFF00 : 0xFFFF00FF);
			if (cdf)
			{
				worldToScreenPos(p0, collResultPosition);
				g.drawLine(fp_from[0], fp_from[1], p0[0], p0[1]);
				worldToScreenPos(fp_from, collResultPosition);
				int cnl = (262144 / 4) * 3;
				collResultPosition[0] = collResultPosition[0]
				        + (((collResultNormal[0] ^ cnl) & 0x8000000) != 0 ? -(int) ((((long) -(collResultNormal[0]) * cnl) >> 16))
				                : (int) ((((long) (collResultNormal[0]) * cnl) >> 16)));
				collResultPosition[1] = collResultPosition[1]
				        + (((collResultNormal[1] ^ cnl) & 0x8000000) != 0 ? -(int) ((((long) -(collResultNormal[1]) * cnl) >> 16))
				                : (int) ((((long) (collResultNormal[1]) * cnl) >> 16)));
				worldToScreenPos(p0, collResultPosition);
				g.drawLine(fp_from[0], fp_from[1], p0[0], p0[1]);
			} else
			{
				g.drawLine(fp_from[0], fp_from[1], p0[0], p0[1]);
			}
		}
	}
	
	/**draws the solid space outlines */
	public void drawSolidSpace(Graphics g)
	{
		int m = 0;
		int x0 = (mapXScale[m] * m_x < 0 ? -(-(mapXScale[m] * m_x) >> 16) : mapXScale[m]
		        * m_x >> 16);
		int y0 = (mapYScale[m] * m_y < 0 ? -(-(mapYScale[m] * m_y) >> 16) : mapYScale[m]
		        * m_y >> 16);
		
		int min_j = -y0 / realTileHeight;
		int min_i = -x0 / realTileWidth;
		int max_j = min_j + BaseScreen.displayHeight / realTileHeight + 2;
		int max_i = min_i + BaseScreen.displayWidth / realTileWidth + 2;

		if (min_i < 0)
			min_i = 0;
		else if (min_i > mapWidth[m])
			min_i = mapWidth[m];
		if (max_i < 0)
			max_i = 0;
		else if (max_i > mapWidth[m])
			max_i = mapWidth[m];
		if (min_j < 0)
			min_j = 0;
		else if (min_j > mapHeight[m])
			min_j = mapHeight[m];
		if (max_j < 0)
			max_j = 0;
		else if (max_j > mapHeight[m])
			max_j = mapHeight[m];
		// Same visible tile window as drawTiles, but for layer 0 only, since the collision bytes
		// belong to layer 0.
		final int mapwidth = mapWidth[m];
		short[] map = mapData[m];
		for (int j = min_j; j < max_j; j++)
		{
			final int a = j * mapwidth;
			for (int i = min_i; i < max_i; i++)
			{
				int t = map[a + i];

				if (t != -1)
				{
					// For horizontally flipped tiles the quarter columns are read in reverse (3 -
					// k), so the solid pattern mirrors together with the art.
					final boolean flip = ((t & 0x100) != 0);
					t &= 0xFF;
					for (int k=0;k < 4;k++)
					{
						final int c = flip ? tileCollisionData[t * 4 + (3-k)] : tileCollisionData[t * 4 + k];
						// The threshold matches isSolidMapSpace; flipped tiles get a different
						// blue so that the mirroring can be checked by eye.
						if (c > 112)
						{
							g.setColor(flip ? 0x5F0000FF : 0x5F0000AF);
							// Quarter k is drawn realTileWidth * k / 4 pixels into its tile and
							// covers the tile's full height.
							int x = realTileWidth * i + x0 + realTileWidth * k / 4;
							int y = realTileHeight * j + y0;
							g.fillRect(x, y, realTileWidth/4, realTileHeight);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Layers are drawn from the last to the first, so layer 0 is painted last and ends up on top.
	 */
	public void paint(Graphics g)
	{
		for (int m = mapCount - 1; m >= 0; m--)
		{
			drawTiles(g, m);
		}
	}

	/**
	 * Draws only the tiles of layer m inside the screen window; needs imgTiles and
	 * calcTilesetScale to have run, since realTileWidth of 0 would make the divisions throw.
	 */
	public void drawTiles(Graphics g, int m)
	{
		// Layer m's scroll offset is the shared m_x/m_y scaled by its parallax ratio, e.g. m_x =
		// -400 at ratio 0.5 gives x0 = -200.
		int x0 = (mapXScale[m] * m_x < 0 ? -(-(mapXScale[m] * m_x) >> 16) : mapXScale[m]
		        * m_x >> 16);
		int y0 = (mapYScale[m] * m_y < 0 ? -(-(mapYScale[m] * m_y) >> 16) : mapYScale[m]
		        * m_y >> 16);

		// Tile counts across and down the image; total_tiles bounds the valid tile indices, so
		// codes past the end of the sheet are skipped.
		int t_w = tileSetWidth / realTileWidth;
		int t_h = tileSetHeight / realTileHeight;
		int total_tiles = t_w * t_h;

		int min_j = -y0 / realTileHeight;
		int min_i = -x0 / realTileWidth;
		int max_j = min_j + BaseScreen.displayHeight / realTileHeight + 2;
		int max_i = min_i + BaseScreen.displayWidth / realTileWidth + 2;

		if (min_i < 0)
			min_i = 0;
		else if (min_i > mapWidth[m])
			min_i = mapWidth[m];
		if (max_i < 0)
			max_i = 0;
		else if (max_i > mapWidth[m])
			max_i = mapWidth[m];
		if (min_j < 0)
			min_j = 0;
		else if (min_j > mapHeight[m])
			min_j = mapHeight[m];
		if (max_j < 0)
			max_j = 0;
		else if (max_j > mapHeight[m])
			max_j = mapHeight[m];
		final int mapwidth = mapWidth[m];
		short[] map = mapData[m];
		for (int j = min_j; j < max_j; j++)
		{
			final int a = j * mapwidth;
			for (int i = min_i; i < max_i; i++)
			{
				int t = map[a + i];

				// Negative codes (the -1 empty marker) and indices beyond the sheet are not drawn.
				if (t >= 0 && (t & 0xFF) < total_tiles)
				{
					boolean flipx = ((t & 0x100) != 0);
					boolean flipy = ((t & 0x200) != 0);
					int trans = 0;
					// The two flip bits select one transform code for drawRegion; with neither bit
					// set it stays 0.
					if (flipx && flipy)
						trans = 6;
					if (flipx && !flipy)
						trans = 1;
					if (!flipx && flipy)
						trans = 2;
					t = t & 0xFF;
					// Row-major position in the sheet: with 11 tiles per row, index 25 is row 2,
					// column 3.
					int tile_y = t / t_w;
					int tile_x = t % t_w;

					int x = x0 + realTileWidth * i;
					int y = y0 + realTileHeight * j;
					
					g.drawRegion(imgTiles, tile_x * realTileWidth, tile_y
					        * realTileHeight, realTileWidth, realTileHeight,
					        trans, x, y, 0);
				}
			}
		}

	}
	
	/**
	 * Like drawTiles, but each tile is stretched to w by h pixels, so the tile window and the
	 * screen offsets are computed from w and h instead of realTileWidth.
	 */
	public void drawTilesScaled(Graphics g, int m, int w, int h)
	{
		// The pixel scroll offset is rescaled to the new tile size: x0 = -186 with 93-pixel tiles
		// drawn at 31 pixels becomes -62.
		int x0 = (mapXScale[m] * m_x < 0 ? -(-(mapXScale[m] * m_x) >> 16) : mapXScale[m]
		        * m_x >> 16) * w / realTileWidth;
		int y0 = (mapYScale[m] * m_y < 0 ? -(-(mapYScale[m] * m_y) >> 16) : mapYScale[m]
		        * m_y >> 16) * h / realTileHeight;

		int t_w = tileSetWidth / realTileWidth;
		int t_h = tileSetHeight / realTileHeight;
		int total_tiles = t_w * t_h;

		// Visible range counted in w-by-h tiles, then clamped to the layer's grid as in drawTiles.
		int min_j = -y0 / h;
		int min_i = -x0 / w;
		int max_j = min_j + BaseScreen.displayHeight / h + 2;
		int max_i = min_i + BaseScreen.displayWidth / w + 2;

		if (min_i < 0)
			min_i = 0;
		else if (min_i > mapWidth[m])
			min_i = mapWidth[m];
		if (max_i < 0)
			max_i = 0;
		else if (max_i > mapWidth[m])
			max_i = mapWidth[m];
		if (min_j < 0)
			min_j = 0;
		else if (min_j > mapHeight[m])
			min_j = mapHeight[m];
		if (max_j < 0)
			max_j = 0;
		else if (max_j > mapHeight[m])
			max_j = mapHeight[m];
		final int mapwidth = mapWidth[m];
		short[] map = mapData[m];
		for (int j = min_j; j < max_j; j++)
		{
			final int a = j * mapwidth;
			for (int i = min_i; i < max_i; i++)
			{
				int t = map[a + i];

				if (t >= 0 && (t & 0xFF) < total_tiles)
				{
					boolean flipx = ((t & 0x100) != 0);
					boolean flipy = ((t & 0x200) != 0);
					int trans = 0;
					if (flipx && flipy)
						trans = 6;
					if (flipx && !flipy)
						trans = 1;
					if (!flipx && flipy)
						trans = 2;
					t = t & 0xFF;
					int tile_y = t / t_w;
					int tile_x = t % t_w;

					// Stretched tiles start on a w/h pixel grid shifted by the rescaled offset.
					int x = x0 + w * i;
					int y = y0 + h * j;

					g.drawRegionStretched(imgTiles, tile_x * realTileWidth, tile_y
					        * realTileHeight, realTileWidth, realTileHeight,
					        trans, x, y, w, h, 0);
				}
			}
		}

	}

	/**
	 * Turns the static camera into the pixel scroll offset m_x/m_y; call it after moving the
	 * camera and before drawing.
	 */
	public void process()
	{
		// m_x = -(fpGameCameraX * 16.0), truncated toward zero: a camera x of 10.0 gives -160, so
		// layer 0 scrolls 160 pixels left.
		m_x = -((((fpGameCameraX ^ cfpGameCameraScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpGameCameraX) * cfpGameCameraScaleX) >> 16))
        : (int) ((((long) (fpGameCameraX) * cfpGameCameraScaleX) >> 16))) < 0 ? -(-(((fpGameCameraX ^ cfpGameCameraScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpGameCameraX) * cfpGameCameraScaleX) >> 16))
        : (int) ((((long) (fpGameCameraX) * cfpGameCameraScaleX) >> 16))) >> 16) : (((fpGameCameraX ^ cfpGameCameraScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpGameCameraX) * cfpGameCameraScaleX) >> 16))
        : (int) ((((long) (fpGameCameraX) * cfpGameCameraScaleX) >> 16))) >> 16);
		m_y = -((((fpGameCameraY ^ cfpGameCameraScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpGameCameraY) * cfpGameCameraScaleY) >> 16))
        : (int) ((((long) (fpGameCameraY) * cfpGameCameraScaleY) >> 16))) < 0 ? -(-(((fpGameCameraY ^ cfpGameCameraScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpGameCameraY) * cfpGameCameraScaleY) >> 16))
        : (int) ((((long) (fpGameCameraY) * cfpGameCameraScaleY) >> 16))) >> 16) : (((fpGameCameraY ^ cfpGameCameraScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpGameCameraY) * cfpGameCameraScaleY) >> 16))
        : (int) ((((long) (fpGameCameraY) * cfpGameCameraScaleY) >> 16))) >> 16);
	}

	public TiledLevel()
	{
	}

	/**
	 * Reads the whole level; on any read error the exception is caught and logged, and the arrays
	 * may stay partly filled.
	 */
	public void loadLevel(String filename)
	{
		InputStream is = Application.openResourceAsStream(filename);
		// A missing resource is only logged; the next read from the wrapped stream then fails and
		// is handled by the catch below.
		if (is == null)
		{
			Log.i("HungryShark",
			        "Assertion Failure: inputstream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/TiledLevel.java[508]");
			try
			{
				throw new Exception();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		DataInputStream is2 = new DataInputStream(is);
		if (is2 == null)
		{
			Log.i("HungryShark",
			        "Assertion Failure: datain != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/TiledLevel.java[511]");
			try
			{
				throw new Exception();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		Log.i("HungryShark","TiledLevel.loadLevel: Reading Map...");

		try
		{
			// --------------
			// READ COLLISION MAP
			// --------------
			mapCount = is2.readInt();
			Log.i("HungryShark", "mapCount = " + mapCount);
			mapXScale = new int[mapCount];
			mapYScale = new int[mapCount];
			mapWidth = new int[mapCount];
			mapHeight = new int[mapCount];
			totalLayerWidth = new int[mapCount];
			totalLayerHeight = new int[mapCount];
			mapData = new short[mapCount][];
			boundsMapCode = new short[mapCount][];
			int row = 0;
			// Per layer the file holds: a UTF tileset name, four ints (width, height, tile width,
			// tile height), the tile grid, then the bounds-code grid; layer 0 also carries the
			// collision data.
			for (int m = 0; m < mapCount; m++)
			{
				if (m == 0)
				{
					strTileSet = is2.readUTF();
					Log.i("HungryShark", "strTileSet=" + strTileSet);
				} else
				{
					strTileSet2 = is2.readUTF();
					Log.i("HungryShark", "strTileSet2=" + strTileSet2);
				}
				mapWidth[m] = is2.readInt();
				mapHeight[m] = is2.readInt();
				// Each layer's tile size overwrites the previous one, so later code uses the last
				// layer's tileWidth/tileHeight.
				tileWidth = is2.readInt();
				tileHeight = is2.readInt();
				Log.i(
				        "HungryShark",
				        "MAP WIDTH: " + mapWidth[m] + " HEIGHT: "
				                + mapHeight[m] + " tileWIDTH: "
				                + tileWidth + " tileHEIGHT: "
				                + tileHeight);
				// Layer size in level units; calcWorldMaxLimits uses layer 0's values.
				totalLayerWidth[m] = mapWidth[m] * tileWidth;
				totalLayerHeight[m] = mapHeight[m] * tileHeight;
				mapData[m] = new short[mapHeight[m] * mapWidth[m]];
				for (row = 0; row < mapHeight[m]; row++)
					for (int col = 0; col < mapWidth[m]; col++)
					{
						// Each cell is one big-endian short, read row by row.
						mapData[m][mapWidth[m] * row + col] = is2.readShort();
						/** run-length encoded: count followed by the repeated value */
						if (mapData[m][mapWidth[m] * row + col] == -275)
						{
							// A run is a count followed by one value, written to consecutive cells
							// from the current one; a run reaching past the end of the array
							// throws and aborts the load.
							short tiles = is2.readShort();
							short val = is2.readShort();
							for (short t = 0; t < tiles; t++)
							{
								mapData[m][mapWidth[m] * row + col + t] = val;
							}
							// Skips the cells the run already filled; the loop's col++ then lands
							// on the first cell after it.
							col += tiles - 1;
						}
					}
				
				// Same run-length format as the tile grid; nonzero codes mark spawners for
				// createSpawners.
				boundsMapCode[m] = new short[mapHeight[m] * mapWidth[m]];
				for (row = 0; row < mapHeight[m]; row++)
					for (int col = 0; col < mapWidth[m]; col++)
					{
						boundsMapCode[m][mapWidth[m] * row + col] = is2.readShort();
						/** run-length encoded: count followed by the repeated value */
						if (boundsMapCode[m][mapWidth[m] * row + col] == -275)
						{
							short tiles = is2.readShort();
							short val = is2.readShort();
							for (short t = 0; t < tiles; t++)
							{
								boundsMapCode[m][mapWidth[m] * row + col + t] = val;
							}
							col += tiles - 1;
						}
					}

				// The collision data follows layer 0's grids only; the other layers have no
				// collision.
				if (m == 0)
				{
					Log.i("HungryShark", "Reading Tile Collision Data");
					int number = is2.readInt();
					// Read as signed bytes, so stored values range from -128 to 127.
					tileCollisionData = new int[number * 4];
					for (int i = 0; i < number; i++)
					{
						for (int j = 0; j < 4; j++)
							tileCollisionData[i * 4 + j] = is2.readByte();
					}
					/** floor/ceiling collision layers */
					int tmp = is2.readInt();//depth layers
					Log.i("HungryShark", "Collision Layers: " + tmp);
					cCollisionLayers = tmp;
					// Four samples per tile column of layer 0; every floor/ceiling array has
					// length mapWidth[0] * 4, and the search methods index them by collision
					// column.
					mapFloorData = new int[cCollisionLayers][mapWidth[0] * 4];
					mapCeilingData = new int[cCollisionLayers][mapWidth[0] * 4];
					for (int l = 0; l < cCollisionLayers; l++)
					{
						for (int x = 0; x < mapWidth[0] * 4; x++)
						{
							// Floor and ceiling values are interleaved per column within each
							// layer; a 0 means no surface at that column.
							mapFloorData[l][x] = is2.readInt(); 
							mapCeilingData[l][x] = is2.readInt();
						}
					}
					
					tmp = is2.readInt();//number of 64-column pages
					
					// Needs at least ceil(columns / 64) entries, because the layer searches index
					// this array with column >> 6.
					layersUsedArray = new int[tmp];
					for (int i=0;i<layersUsedArray.length;i++)
					{
						layersUsedArray[i] = is2.readInt();
						Log.i("HungryShark", "layersUsedArray["+i+"]="+layersUsedArray[i]);
					}
				}
			}

			// Closed here on success; the catch closes it on failure.
			is2.close();
			
			// calculate tileset scale
			if (imgTiles != null)
			{
				// Only when an image is already loaded, as on a reload; on a first load
				// loadTileset calls calcTilesetScale once the image exists.
				calcTilesetScale();
			}
		} catch (Exception e)
		{
			// Closing may itself fail, for example when the stream was null; that failure is
			// ignored so the load error still gets logged.
			try { is2.close(); } catch ( Exception closeErr ) {}
			Log.i("HungryShark",
			        "\n\n*******************************************************\n"+
			        "Error reading level\n"+
			        "*******************************************************\n\n");
		}

		Log.i("HungryShark","TiledLevel.loadLevel: Finished");
	}

	/**
	 * Does nothing while an image is loaded; strTileSet must already be set by loadLevel.
	 */
	public void loadTileset()
	{
		// A failed creation leaves imgTiles null, so a later call tries again.
		if (imgTiles == null)
		{
			try {
				imgTiles = j2meImage.createImage(strTileSet); 
				if (imgTiles == null)
				{
					Log.i("HungryShark",
					        "Assertion Failure: imgTiles != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/TiledLevel.java[648]");
					try
					{
						throw new Exception();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Turns on point sampling for the tileset image, as its comment says.
				imgTiles.pointSampling = true; // nearest-neighbour image scaling
				
				// Derives the scales as soon as the image exists, so that drawing and collision
				// see the matching tile size.
				calcTilesetScale();
			} catch (Exception e) {
				Log.i("HungryShark",
				        "\n\n*******************************************************\n"+
				        "Error loading tileset "
				                + strTileSet
				                + "\n*******************************************************\n\n");
			}
		}
	}
	
	/**
	 * Drops only the image; the map data and scales are kept, so reload can call loadTileset
	 * without re-reading the level.
	 */
	public void unloadTileset()
	{
		imgTiles = null;
	}
	
	/**
	 * Because loadTileset skips work while an image is present, this only reloads after unload or
	 * unloadTileset.
	 */
	public void reload()
	{
		loadTileset();
	}
	
	public void unload()
	{
		unloadTileset();
	}
	
	/**tests whether a fixed point world coordinate is within a solid area of the level map */
	public boolean isSolidWorldSpace(int fpX, int fpY)
	{
	    /** first convert to map blocks */
		int x = (((fpX ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpX) * fpGameMapScaleX) >> 16))
        : (int) ((((long) (fpX) * fpGameMapScaleX) >> 16)));
		int y = (((fpY ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpY) * fpGameMapScaleY) >> 16))
        : (int) ((((long) (fpY) * fpGameMapScaleY) >> 16)));
		// Truncates toward zero and re-centres by half the display, the same transform as
		// worldToMapSpace, giving map pixels in level units.
		x = (x < 0 ? -(-x >> 16) : x >> 16) + (BaseScreen.displayWidth >> 1);
		y = (y < 0 ? -(-y >> 16) : y >> 16) + (BaseScreen.displayHeight >> 1);
		
		// Positions outside the grid count as solid; see isSolidMapSpace.
		return isSolidMapSpace(x,y);
	}
	
	/** tests whether a map coordinate (pixel space) is within a solid area of the level map */
	public boolean isSolidMapSpace(int mapx, int mapy)
	{
		boolean b = false;
		final int mapwidth = mapWidth[0],
				  mapheight = mapHeight[0];
		
		short[] map = mapData[0];
		
		// Collision column, computed with two fractional bits: (mapx - tileWidth/8) * 4 /
		// tileWidth, truncated; with 32-unit tiles, mapx 45 gives 41 * 4 / 32 = 5.125, so column
		// 5, which is tile 1, quarter 1.
		int coll_x = (int) (((long) (mapx-tileWidth/8) << 18) / tileWidth);
		coll_x = coll_x < 0 ? -(-coll_x>>16) : coll_x>>16;
		// Each tile has four quarter columns: the tile index is the column / 4, and the quarter
		// index picks its byte in tileCollisionData.
		final int tile_x = coll_x / 4;
		final int slope_index = coll_x % 4;
		
		int coll_y = mapy;
		final int tile_y = coll_y / tileHeight;
		
		// Anything outside layer 0's grid reports solid, which keeps movement checks inside the
		// level.
		if (tile_x < 0 || tile_x >= mapwidth || tile_y < 0 || tile_y >= mapheight)
		{
			b = true;
		}
		else
		{
			final int a = tile_y * mapwidth;
			int t = map[a + tile_x];
			if (t != -1)
			{
				// A flipped tile reads its quarter bytes in reverse, matching drawSolidSpace.
				final boolean flip = ((t & 0x100) != 0);
				t &= 0xFF;
				final int c = flip ? 
						tileCollisionData[t * 4 + (3-slope_index)] : 
							tileCollisionData[t * 4 + slope_index];
				// The same solid threshold as drawSolidSpace; empty cells (-1) are never solid.
				if (c > 112)
					b = true;
			}
		}
		
		return b;
	}
	
	/** returns the index of the floor layer closest to the given Y position */
	public int getFloorLayer(int mapx, int mapy)
	{
		// Returns -1 when no layer has a positive floor at this column.
		int closest_filled_layer = -1;
		int coll_x = (int) (((long) (mapx-tileWidth/8) << 18) / tileWidth);
		
		final int bias = coll_x < 0 ? 
				-(-coll_x & 0xFFFF) : 
					coll_x & 0xFFFF;
		
		// The column index is clamped into the data, so positions beyond the level edges use the
		// first or last column.
		coll_x = coll_x < 0 ? -(-coll_x>>16) : coll_x>>16;
		if (coll_x < 0)
			coll_x = 0;
		else if (coll_x > mapFloorData[0].length-1)
			coll_x = mapFloorData[0].length-1;
		
		int dist = Integer.MAX_VALUE,d;
		// Only the layers in use in this 64-column page are scanned.
		int layers = layersUsedArray[coll_x>>6];
		for (int layer=0;layer < layers;layer++)
		{
	        d = mapFloorData[layer][coll_x] - mapy;
			// Nearest nonzero floor by absolute distance; the strict < keeps the lower layer on
			// ties, e.g. floors at 200 and 420 with mapy 300 give distances 100 and 120, so layer
			// 0 wins.
			if (mapFloorData[layer][coll_x] > 0 && (d < 0 ? -d : d) < dist)
			{
				closest_filled_layer = layer;
				dist = (d < 0 ? -d : d);
			}
		}
		return closest_filled_layer;
	}
	
	/** calculates the world y position of the floor layer closest to the given
	 * fixed point world position, or 0 when there is no floor there */
	public int getFloorWorldSpace(int fpX, int fpY)
	{
	    /** first convert to map blocks */
		int x = (((fpX ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpX) * fpGameMapScaleX) >> 16))
        : (int) ((((long) (fpX) * fpGameMapScaleX) >> 16)));
		int y = (((fpY ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpY) * fpGameMapScaleY) >> 16))
        : (int) ((((long) (fpY) * fpGameMapScaleY) >> 16)));
		x = (x < 0 ? -(-x >> 16) : x >> 16) + (BaseScreen.displayWidth >> 1);
		y = (y < 0 ? -(-y >> 16) : y >> 16) + (BaseScreen.displayHeight >> 1);
		
		// The layer nearest the query's own height is chosen, so stacked floors resolve to the one
		// nearest the body.
		int layer = getFloorLayer(x, y);
		int h = getFloorMapSpace(layer, x); //gets the map-space y value
		// 0 is used as the no-floor value throughout, so a floor exactly at map y 0 also reads as
		// missing.
		if (h == 0)
			return 0;

		//mapspace to world space y
		h = (h - (BaseScreen.displayHeight >> 1) < 0 ? -(-(h - (BaseScreen.displayHeight >> 1)) << 16)
        : (h - (BaseScreen.displayHeight >> 1)) << 16);
		// Map y to world y: subtract half the display height, then divide by the map scale, e.g.
		// 400 on a 320-pixel display gives 240 / 16 = 15.0.
		return (int) ((((long) h << 16) / fpGameMapScaleY));
	}
	
	/** get floor Y, given map-space x and map-space floor layer
	 *  interpolates between the two nearest mapFloorData points
	 * */
	public int getFloorMapSpace(int floor_layer, int mapx)
	{
		// Stays 0 for layer -1 or when either neighbouring sample is empty.
		int h = 0;
		
		if (floor_layer != -1)
		{
			/**interpolate between two columns */
			int coll_x = (int) (((long) (mapx-tileWidth/8) << 18) / tileWidth);
			// Lower 16 bits of the fixed-point column: the fraction between this sample and the
			// next, e.g. 5.25 gives 16384 (0.25); for negative positions the magnitude's fraction
			// is used.
			final int bias = coll_x < 0 ? 
					(-coll_x & 0xFFFF) : 
					coll_x & 0xFFFF;
			coll_x = coll_x < 0 ? -(-coll_x>>16) : coll_x>>16;
			int[] floordata = mapFloorData[floor_layer];
			// Both indices are clamped, so at the last column i0 equals i1 and the height is flat.
			int i0 = coll_x < 0 ? 0 : coll_x > floordata.length-1 ? floordata.length-1 : coll_x,
					i1 = (coll_x+1 < 0 ? 0 : coll_x+1 > floordata.length-1 ? floordata.length-1 : coll_x+1);
			if (floordata[i0] != 0 && floordata[i1] != 0)
			{
				// Blends the two samples by the column fraction; at fraction 0 the result is the
				// first sample.
				h = FixedPoint.linearInterpolate(bias, floordata[i0], floordata[i1]);
			}
		}
		
		return h;
	}
	
	/** calculates the normal vector at the given world position (fixed point) */
	public void getFloorNormalWorldSpace(int fpX, int fpY, int[] fp_norm)
	{
	    /** first convert to map blocks */
		int x = (((fpX ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpX) * fpGameMapScaleX) >> 16))
        : (int) ((((long) (fpX) * fpGameMapScaleX) >> 16)));
		int y = (((fpY ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpY) * fpGameMapScaleY) >> 16))
        : (int) ((((long) (fpY) * fpGameMapScaleY) >> 16)));
		x = (x < 0 ? -(-x >> 16) : x >> 16) + (BaseScreen.displayWidth >> 1);
		y = (y < 0 ? -(-y >> 16) : y >> 16) + (BaseScreen.displayHeight >> 1);
		
		// Leaves fp_norm unchanged when no floor is found, so callers preset a default.
		int layer = getFloorLayer(x, y);
		getFloorNormalMapSpace(layer, x, fp_norm); //gets the normal vector in map-space x/y
	}
	
	/** get normal vector, given map-space x and map-space floor layer (fixed point)
	 *  from the two nearest mapFloorData points
	 * */
	public void getFloorNormalMapSpace(int floor_layer, int mapx, int[] fp_norm)
	{
		// With no layer, or either sample empty, the array keeps whatever the caller put there.
		if (floor_layer != -1)
		{
			int coll_x = (int) (((long) (mapx-tileWidth/8) << 18) / tileWidth);
			coll_x = coll_x < 0 ? -(-coll_x>>16) : coll_x>>16;
			int[] floordata = mapFloorData[floor_layer];
			int i0 = coll_x < 0 ? 0 : coll_x > floordata.length-1 ? floordata.length-1 : coll_x,
					i1 = (coll_x+1 < 0 ? 0 : coll_x+1 > floordata.length-1 ? floordata.length-1 : coll_x+1);
			if (floordata[i0] != 0 && floordata[i1] != 0)
			{
				// Adjacent samples lie a quarter tile apart, so the segment's direction is
				// (tileWidth/4, dy); rotating it gives (dy, -tileWidth/4), which points up
				// (negative y) out of the floor.
				fp_norm[0] = (floordata[i1] - floordata[i0] < 0 ? -(-(floordata[i1] - floordata[i0]) << 16)
		        : (floordata[i1] - floordata[i0]) << 16);
				// tileWidth * 16384 is tileWidth/4 in 16.16: with 32-unit tiles and a rise of 8,
				// the normal (8, -8) normalises to about (0.707, -0.707).
				fp_norm[1] = tileWidth * -1 * 16384;
				VecMath.norm2d(fp_norm, fp_norm);
			}
		}
	}
	
	/** returns the index of the ceiling layer closest to the given Y position */
	public int getCeilingLayer(int mapx, int mapy)
	{
		// Mirrors getFloorLayer, but over mapCeilingData.
		int closest_filled_layer = -1;
		int coll_x = (int) (((long) (mapx-tileWidth/8) << 18) / tileWidth);
		
		final int bias = coll_x < 0 ? 
				-(-coll_x & 0xFFFF) : 
					coll_x & 0xFFFF;
		
		coll_x = coll_x < 0 ? -(-coll_x>>16) : coll_x>>16;
		if (coll_x < 0)
			coll_x = 0;
		else if (coll_x > mapCeilingData[0].length-1)
			coll_x = mapCeilingData[0].length-1;
		
		int dist = Integer.MAX_VALUE,d;
		// Shares the per-page layer counts with the floor search.
		int layers = layersUsedArray[coll_x>>6];
		for (int layer=0;layer < layers;layer++)
		{
	        d = mapCeilingData[layer][coll_x] - mapy;
			if (mapCeilingData[layer][coll_x] > 0 && (d < 0 ? -d : d) < dist)
			{
				closest_filled_layer = layer;
				dist = (d < 0 ? -d : d);
			}
		}
		return closest_filled_layer;
	}
	/** calculates the world y position of the ceiling layer closest to the given
	 * fixed point world position, or 0 when there is no ceiling there */
	public int getCeilingWorldSpace(int fpX, int fpY)
	{
	    /** first convert to map blocks */
		int x = (((fpX ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpX) * fpGameMapScaleX) >> 16))
        : (int) ((((long) (fpX) * fpGameMapScaleX) >> 16)));
		int y = (((fpY ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpY) * fpGameMapScaleY) >> 16))
        : (int) ((((long) (fpY) * fpGameMapScaleY) >> 16)));
		x = (x < 0 ? -(-x >> 16) : x >> 16) + (BaseScreen.displayWidth >> 1);
		y = (y < 0 ? -(-y >> 16) : y >> 16) + (BaseScreen.displayHeight >> 1);
		// Same conversions as getFloorWorldSpace; 0 again means no ceiling.
		int layer = getCeilingLayer(x, y);
		int h = getCeilingMapSpace(layer, x); //gets the map-space y value
		if (h == 0)
			return 0;
		//mapspace to world space y
		h = (h - (BaseScreen.displayHeight >> 1) < 0 ? -(-(h - (BaseScreen.displayHeight >> 1)) << 16)
        : (h - (BaseScreen.displayHeight >> 1)) << 16);
		return (int) ((((long) h << 16) / fpGameMapScaleY));
	}
	
	/** get ceiling Y, given map-space x and map-space ceiling layer
	 *  interpolates between the two nearest mapCeilingData points
	 * */
	public int getCeilingMapSpace(int floor_layer, int mapx)
	{
		// The same interpolation as getFloorMapSpace, but over mapCeilingData.
		int h = 0;
		
		if (floor_layer != -1)
		{
			/**interpolate between two columns */
			int coll_x = (int) (((long) (mapx-tileWidth/8) << 18) / tileWidth);
			final int bias = coll_x < 0 ? 
					(-coll_x & 0xFFFF) : 
					coll_x & 0xFFFF;
			coll_x = coll_x < 0 ? -(-coll_x>>16) : coll_x>>16;
			int[] floordata = mapCeilingData[floor_layer];
			int i0 = coll_x < 0 ? 0 : coll_x > floordata.length-1 ? floordata.length-1 : coll_x,
					i1 = (coll_x+1 < 0 ? 0 : coll_x+1 > floordata.length-1 ? floordata.length-1 : coll_x+1);
			if (floordata[i0] != 0 && floordata[i1] != 0)
			{
				h = FixedPoint.linearInterpolate(bias, floordata[i0], floordata[i1]);
			}
		}
		
		return h;
	}
	
	/** calculates the normal vector at the given world position (fixed point) */
	public void getCeilingNormalWorldSpace(int fpX, int fpY, int[] fp_norm)
	{
	    /** first convert to map blocks */
		int x = (((fpX ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fpX) * fpGameMapScaleX) >> 16))
        : (int) ((((long) (fpX) * fpGameMapScaleX) >> 16)));
		int y = (((fpY ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fpY) * fpGameMapScaleY) >> 16))
        : (int) ((((long) (fpY) * fpGameMapScaleY) >> 16)));
		x = (x < 0 ? -(-x >> 16) : x >> 16) + (BaseScreen.displayWidth >> 1);
		y = (y < 0 ? -(-y >> 16) : y >> 16) + (BaseScreen.displayHeight >> 1);
		
		// Leaves fp_norm unchanged when no ceiling layer is found.
		int layer = getCeilingLayer(x, y);
		getCeilingNormalMapSpace(layer, x, fp_norm); //gets the normal vector in map-space x/y
	}
	/** get ceiling normal vector, given map-space x and map-space ceiling layer (fixed point)
	 *  from the two nearest mapCeilingData points
	 * */
	public void getCeilingNormalMapSpace(int floor_layer, int mapx, int[] fp_norm)
	{
		if (floor_layer != -1)
		{
			int coll_x = (int) (((long) (mapx-tileWidth/8) << 18) / tileWidth);
			coll_x = coll_x < 0 ? -(-coll_x>>16) : coll_x>>16;
			int[] floordata = mapCeilingData[floor_layer];
			int i0 = coll_x < 0 ? 0 : coll_x > floordata.length-1 ? floordata.length-1 : coll_x,
					i1 = (coll_x+1 < 0 ? 0 : coll_x+1 > floordata.length-1 ? floordata.length-1 : coll_x+1);
			if (floordata[i0] != 0 && floordata[i1] != 0)
			{
				// Negated against the floor normal, (-dy, +tileWidth/4), so it points down, out of
				// the ceiling into the open space.
				fp_norm[0] = -(floordata[i1] - floordata[i0] < 0 ? -(-(floordata[i1] - floordata[i0]) << 16)
		        : (floordata[i1] - floordata[i0]) << 16);
				// +tileWidth/4 in 16.16; a flat ceiling gives (0, 1) after normalising.
				fp_norm[1] = tileWidth * 1 * 16384;
				VecMath.norm2d(fp_norm, fp_norm);
			}
		}
	}
	/** returns the fixed point distance t along line B (vB + t * vBn) at which it
	 * crosses line A (vA, vAn), or 0 when the lines are parallel */
	public static int getLineLineIntersect(int[] vA, int[] vAn, int[] vB, int[] vBn)
	{
		int a,b,c,d;
		c = d = 0;
		
	    // Solves cross(vAn, vB + t*vBn - vA) = 0 for t: a and b are the two parts of vAn crossed
	    // with (vB - vA), all as 16.16 products.
	    a = (((vAn[0] ^ (vB[1] - vA[1])) & 0x8000000) != 0 ? -(int) (((long) -vAn[0] * (vB[1] - vA[1])) >> 16)
				: (int) (((long) vAn[0] * (vB[1] - vA[1])) >> 16));
	    b = (((vAn[1] ^ (vB[0] - vA[0])) & 0x8000000) != 0 ? -(int) (((long) -vAn[1] * (vB[0] - vA[0])) >> 16)
				: (int) (((long) vAn[1] * (vB[0] - vA[0])) >> 16));
	    
	    // c is vAn.y*vBn.x - vAn.x*vBn.y; it is zero when the directions are parallel, and then 0
	    // is returned.
	    c = (((vAn[1] ^ vBn[0]) & 0x8000000) != 0 ? -(int) (((long) -vAn[1] * vBn[0]) >> 16)
				: (int) (((long) vAn[1] * vBn[0]) >> 16))
			    -	(((vAn[0] ^ vBn[1]) & 0x8000000) != 0 ? -(int) (((long) -vAn[0] * vBn[1]) >> 16)
				: (int) (((long) vAn[0] * vBn[1]) >> 16));
	    // t = (a - b) / c, counted in lengths of vBn, so a unit vBn gives a distance; e.g. A at
	    // (0,0) along (1,0) and B at (2,-3) along (0,1): a = -3, b = 0, c = -1, t = 3, the point
	    // (2,0).
	    d = c != 0 ? (int) (((long)(a-b) << 16) / c) : 0;
		return d;
	}
	
	/** returns false if a straight line from fp_from to fp_to, tested from the four
	 * points offset by the half width/height, crosses any floor or ceiling */
	public boolean canMoveTo(int[] fp_from, int[] fp_to, int fp_halfwidth, int fp_halfheight)
	{
		// Tests the move from the left, right, top and bottom edge points of a box; the
		// two-argument canMoveTo writes the shared result arrays.
		int[] t0 = tempFrom;
		int[] t1 = tempTo;
		tempNormal[0] = 0;
		tempNormal[1] = 0;
		int collisions = 0;
		for (int i=0;i<4;i++)
		{
			t0[0] = fp_from[0];
			t0[1] = fp_from[1];
			t1[0] = fp_to[0];
			t1[1] = fp_to[1];
			switch(i)
			{
			case 0: t0[0] -= fp_halfwidth; t1[0] -= fp_halfwidth; break;
			case 1: t0[0] += fp_halfwidth; t1[0] += fp_halfwidth; break;
			case 2:  t0[1] -= fp_halfheight; t1[1] -= fp_halfheight; break;
			case 3:  t0[1] += fp_halfheight; t1[1] += fp_halfheight; break;
			}
			// Each blocked probe adds its hit normal, so a corner touching two surfaces gets a
			// combined direction.
			if (!canMoveTo(t0, t1))
			{
				collisions++;
				tempNormal[0] += collResultNormal[0];
				tempNormal[1] += collResultNormal[1];
			}
		}
		
		// The summed normal goes into collResultNormal; collResultPosition keeps the hit from
		// whichever blocked probe ran last.
		if (collisions > 0)
			VecMath.norm2d(collResultNormal, tempNormal);
		
		// true only when all four probes are clear; when clear, the result arrays are not written.
		return collisions == 0;
	}
	
	/** returns false if the line from fp_from to fp_to crosses a floor or ceiling line;
	 * the closest hit is stored in collResultPosition and collResultNormal */
	public boolean canMoveTo(int[] fp_from, int[] fp_to)
	{
		// Any exception, such as an out-of-range index, is caught below and answered as a move
		// along the original direction.
		try
		{
	    /** first convert to map blocks */
		int x0 = (((fp_from[0] ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fp_from[0]) * fpGameMapScaleX) >> 16))
        : (int) ((((long) (fp_from[0]) * fpGameMapScaleX) >> 16)));
		int y0 = (((fp_from[1] ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fp_from[1]) * fpGameMapScaleY) >> 16))
        : (int) ((((long) (fp_from[1]) * fpGameMapScaleY) >> 16)));
		// Both endpoints become map pixels through the same transform as worldToMapSpace.
		x0 = (x0 < 0 ? -(-x0 >> 16) : x0 >> 16) + (BaseScreen.displayWidth >> 1);
		y0 = (y0 < 0 ? -(-y0 >> 16) : y0 >> 16) + (BaseScreen.displayHeight >> 1);

		int x1 = (((fp_to[0] ^ fpGameMapScaleX) & 0x8000000) != 0 ? -(int) ((((long) -(fp_to[0]) * fpGameMapScaleX) >> 16))
        : (int) ((((long) (fp_to[0]) * fpGameMapScaleX) >> 16)));
		int y1 = (((fp_to[1] ^ fpGameMapScaleY) & 0x8000000) != 0 ? -(int) ((((long) -(fp_to[1]) * fpGameMapScaleY) >> 16))
        : (int) ((((long) (fp_to[1]) * fpGameMapScaleY) >> 16)));
		x1 = (x1 < 0 ? -(-x1 >> 16) : x1 >> 16) + (BaseScreen.displayWidth >> 1);
		y1 = (y1 < 0 ? -(-y1 >> 16) : y1 >> 16) + (BaseScreen.displayHeight >> 1);
		
		// Collision columns of the endpoints, as in isSolidMapSpace; they bound the columns
		// scanned.
		int cx0 = (int) (((long) (x0-tileWidth/8) << 18)/tileWidth);
		int cx1 = (int) (((long) (x1-tileWidth/8) << 18)/tileWidth);
		cx0 = cx0 < 0 ? -(-cx0>>16) : cx0>>16;
		cx1 = cx1 < 0 ? -(-cx1>>16) : cx1>>16;
		int xs = x0, ys = y0, ye = y1;
		// The scan runs left to right; when the move goes left, the start height is taken from the
		// destination so that y still follows the line.
		if (cx0>cx1)
		{
			int tmp = cx0;
			cx0=cx1;
			cx1=tmp;
			xs = x1;
			ys = y1;
			ye = y0;
		}
		int y = ys;
		// dx is tileWidth/4 plus 1.0 in 16.16 (9.0 for 32-unit tiles) and becomes the x part of
		// each surface segment; dy is the average y step per column, e.g. from 100 to 160 over
		// columns 10 to 13 gives 60 / 4 = 15.
		int dx = tileWidth * 1 * 16384 + 65536, dy = (ye-ys) / (cx1-cx0+1);
		// Count of collision columns in layer 0 (mapWidth[0] * 4); the scan stops there.
		int mapwidth = mapCeilingData[0].length;
		int fp_mindist = Integer.MAX_VALUE;
		int[] t0 = vA, v0 = vAn, t1 = vB, v1 = vBn;
	    // The move as a 16.16 ray: origin at the start point, direction normalised in place, with
	    // the returned value used as len2, the move's length.
	    t0[0] = x0 < 0 ? -(-x0 << 16) : (x0 << 16);
	    t0[1] = y0 < 0 ? -(-y0 << 16) : (y0 << 16);
	    v0[0] = (x1 - x0) < 0 ? -(-(x1 - x0) << 16) : (x1 - x0) << 16;
	    v0[1] = (y1 - y0) < 0 ? -(-(y1 - y0) << 16) : (y1 - y0) << 16;
		// len2 is the bound for c, the distance along the move at which a crossing is accepted.
		int len1, len2 = VecMath.norm2d(v0, v0);
		int t;
		int c;
		boolean solid_collision = false;
		
		/** scaled copies of the test line for the debug log */
		int[] _t0 = {(int) (((long) t0[0] * 4) / realTileWidth), t0[1] / 24};
		int[] _v0 = {(int) (((long) v0[0] * 4) / realTileWidth), v0[1] / 24};
		if (debugCanMoveTo)
			Log.i("HungryShark", "cx0="+cx0+" cx1="+cx1);
		if (debugCanMoveTo)
			Log.i("HungryShark", "test line: "+VecMath.toString_v2(_t0)+VecMath.toString_v2(_v0));
		// Inclusive range, so a move inside one column still tests that column.
		for (int i=cx0;i<=cx1 && i < mapwidth;i++)
		{
			// Columns left of the map are skipped, but y still advances to stay in step with the
			// line.
			if (i < 0)
			{
				y += dy;
				continue;
			}
			// Map x of the column's sample point, the centre of its quarter tile, matching the
			// sample positions in drawCollision.
			int x = (int) ((((long) i * tileWidth) / 4) + tileWidth / 8);
			if (debugCanMoveTo)
				Log.i("HungryShark", "["+i+"] x0="+x0+" x="+x+" y="+y);
			// In the first column, y is corrected by the offset between the start x and the
			// column's sample x.
			if (i == cx0)
				y -= (xs - x) * dy / dx;
			
			// Layers are chosen near the line's estimated height in this column; the +1 moves the
			// lookup one unit right of the sample point.
			int c_layer = getCeilingLayer(x + 1, y);
			int f_layer = getFloorLayer(x + 1, y);
			/** ceiling */
			if (c_layer != -1)
			{
				int[] map_data = mapCeilingData[c_layer];
			    t1[0] = x < 0 ? -(-x << 16) : (x << 16);
			    t1[1] = map_data[i] < 0 ? -(-map_data[i] << 16) : (map_data[i] << 16);
			    
			    // Segment from this sample toward the next; if the next sample is missing or past
			    // the end, a unit vertical edge is used instead, pointing down for a ceiling and
			    // up for a floor.
			    if (i + 1 < map_data.length && map_data[i + 1] != 0)
			    {
				    v1[0] = dx;
				    v1[1] = (map_data[i+1] - map_data[i]) < 0 ? -(-(map_data[i+1] - map_data[i]) << 16) : ((map_data[i+1] - map_data[i]) << 16);
			    }
			    else
			    {
			    	v1[0] = 0;
			    	v1[1] = 1 << 16;
			    }

				int[] _t1 = {(int) (((long) t1[0] * 4) / realTileWidth), t1[1] / 24};
				int[] _v1 = {(int) (((long) v1[0] * 4) / realTileWidth), v1[1] / 24};
				if (debugCanMoveTo)
					Log.i("HungryShark", "test ceiling: "+VecMath.toString_v2(_t1)+VecMath.toString_v2(_v1));
				// The segment direction is normalised in place, and the returned value, len1,
				// bounds t.
				len1 = VecMath.norm2d(v1, v1);
				// t is the distance along the surface segment, c the distance along the move; a
				// hit needs both inside their segments.
				t = getLineLineIntersect(t0, v0, t1, v1);
				c = getLineLineIntersect(t1, v1, t0, v0);
				// Excludes the case where both distances are exactly 0, and keeps only the hit
				// nearest the start of the move.
				if (t >= 0 && t <= len1 && c >= 0 && c <= len2
				    && (t != 0 || c != 0)
				    && ((c < 0 ? -c : c) < fp_mindist || solid_collision))
				{
					fp_mindist = (c < 0 ? -c : c);
					solid_collision = false;
					if (debugCanMoveTo)
						Log.i("HungryShark", "hit ceiling");
					// Hit point = segment origin + t * segment direction, still in 16.16 map
					// units.
					collResultPosition[0] = t1[0] + (((v1[0] ^ t) & 0x8000000) != 0 ? -(int) ((((long) -(t) * v1[0]) >> 16))
			                : (int) ((((long) (t) * v1[0]) >> 16)));
					collResultPosition[1] = t1[1] + (((v1[1] ^ t) & 0x8000000) != 0 ? -(int) ((((long) -(t) * v1[1]) >> 16))
			                : (int) ((((long) (t) * v1[1]) >> 16)));
					// Truncated toward zero to whole map pixels, as the normal lookup expects.
					collResultPosition[0] = collResultPosition[0] < 0 ? -(-collResultPosition[0]>>16) : collResultPosition[0]>>16;
					collResultPosition[1] = collResultPosition[1] < 0 ? -(-collResultPosition[1]>>16) : collResultPosition[1]>>16;
					// The normal must be read while the position is still in map space; the next
					// line converts it to world space in place.
					getCeilingNormalMapSpace(c_layer, collResultPosition[0], collResultNormal);
					// From here on collResultPosition holds world coordinates; if the normal
					// getter found no layer, collResultNormal keeps its earlier value.
					mapToWorldSpace(collResultPosition, collResultPosition);
				}
				else
				{
					if (debugCanMoveTo)
					{
						Log.i("HungryShark", "["+i+"] x0="+x0+" x="+x+" y="+y);
						Log.i("HungryShark", "t1="+FixedPoint.toString_fp(t)+" t2="+FixedPoint.toString_fp(c));
					}
				}
			}
			else
			{
				if (debugCanMoveTo)
					Log.i("HungryShark", "c_layer==-1");
			}
			
			/** floor */
			if (f_layer != -1)
			{
				int[] map_data = mapFloorData[f_layer];
			    t1[0] = x < 0 ? -(-x << 16) : (x << 16);
			    t1[1] = map_data[i] < 0 ? -(-map_data[i] << 16) : (map_data[i] << 16);
			    
			    if (i + 1 < map_data.length && map_data[i + 1] != 0)
			    {
				    v1[0] = dx;
				    v1[1] = (map_data[i+1] - map_data[i]) < 0 ? -(-(map_data[i+1] - map_data[i]) << 16) : ((map_data[i+1] - map_data[i]) << 16);
			    }
			    else
			    {
			    	v1[0] = 0;
			    	// The floor's fallback edge points up, the opposite of the ceiling's.
			    	v1[1] = -1 << 16;
			    }
			    
				int[] _t1 = {(int) (((long) t1[0] * 4) / realTileWidth), t1[1] / 24};
				int[] _v1 = {(int) (((long) v1[0] * 4) / realTileWidth), v1[1] / 24};
				if (debugCanMoveTo)
					Log.i("HungryShark", "test floor: "+VecMath.toString_v2(_t1)+VecMath.toString_v2(_v1));
				len1 = VecMath.norm2d(v1, v1);
				t = getLineLineIntersect(t0, v0, t1, v1);
				c = getLineLineIntersect(t1, v1, t0, v0);
				if (t >= 0 && t <= len1 && c >= 0 && c <= len2
				    && (t != 0 || c != 0)
				    && ((c < 0 ? -c : c) < fp_mindist || solid_collision))
				{
					fp_mindist = (c < 0 ? -c : c);
					solid_collision = false;
					if (debugCanMoveTo)
						Log.i("HungryShark", "hit floor");
					collResultPosition[0] = t1[0] + (((v1[0] ^ t) & 0x8000000) != 0 ? -(int) ((((long) -(t) * v1[0]) >> 16))
			                : (int) ((((long) (t) * v1[0]) >> 16)));
					collResultPosition[1] = t1[1] + (((v1[1] ^ t) & 0x8000000) != 0 ? -(int) ((((long) -(t) * v1[1]) >> 16))
			                : (int) ((((long) (t) * v1[1]) >> 16)));
					collResultPosition[0] = collResultPosition[0] < 0 ? -(-collResultPosition[0]>>16) : collResultPosition[0]>>16;
					collResultPosition[1] = collResultPosition[1] < 0 ? -(-collResultPosition[1]>>16) : collResultPosition[1]>>16;
					getFloorNormalMapSpace(f_layer, collResultPosition[0], collResultNormal);
					mapToWorldSpace(collResultPosition, collResultPosition);
				}
				else
				{
					if (debugCanMoveTo)
					{
						Log.i("HungryShark", "["+i+"] x0="+x0+" x="+x+" y="+y);
						Log.i("HungryShark", "t1="+FixedPoint.toString_fp(t)+" t2="+FixedPoint.toString_fp(c));
					}
				}
			}
			else
			{
				if (debugCanMoveTo)
					Log.i("HungryShark", "f_layer==-1");
			}
			
			y += dy;
		}
		
		// fp_mindist stays at its starting maximum only when no crossing was accepted, so true
		// means no floor or ceiling was hit.
		return fp_mindist >= Integer.MAX_VALUE;
		}
		catch(Exception e)
		{
		    // On failure the hit is placed at the start point, with a normal pointing back along
		    // the move, and the call still returns true.
		    Log.i("HungryShark","canMoveTo: "+VecMath.toString_v2(fp_from)+" "+VecMath.toString_v2(fp_to)+" "+e);
	        collResultPosition[0] = fp_from[0];
	        collResultPosition[1] = fp_from[1];
	        collResultNormal[0] = fp_from[0] - fp_to[0];
	        collResultNormal[1] = fp_from[1] - fp_to[1];
	        VecMath.norm2d(collResultNormal, collResultNormal);
			return true;
		}
	}
	
	/**
	 * The camera sits at the screen centre: offset from the camera, scale by 16, truncate toward
	 * zero, and add half the display; e.g. camera (10,5) and point (12.5,5) on 480x320 give
	 * (280,160).
	 */
	public static void worldToScreenPos(int[] ptDestPoint, int[] ptSrcPoint)
	{
        ptDestPoint[0] = ((1048576 ^ ((ptSrcPoint[0] - fpGameCameraX))) & 0x8000000) != 0
                        ? -(int) ((((long) -(ptSrcPoint[0] - fpGameCameraX) * cfpGameCameraScaleX) >> 16))
                        : (int) ((((long) (ptSrcPoint[0] - fpGameCameraX) * cfpGameCameraScaleX) >> 16));
        // Truncating the magnitude rounds toward zero, so -0.5 pixels becomes 0, not -1.
        ptDestPoint[0] = ptDestPoint[0] < 0 ? -(-ptDestPoint[0] >> 16) : ptDestPoint[0] >> 16;
        ptDestPoint[0] += (BaseScreen.displayWidth >> 1);
        
        ptDestPoint[1] = ((1048576 ^ ((ptSrcPoint[1] - fpGameCameraY))) & 0x8000000) != 0
                        ? -(int) ((((long) -(ptSrcPoint[1] - fpGameCameraY) * cfpGameCameraScaleY) >> 16))
                        : (int) ((((long) (ptSrcPoint[1] - fpGameCameraY) * cfpGameCameraScaleY) >> 16));
        ptDestPoint[1] = ptDestPoint[1] < 0 ? -(-ptDestPoint[1] >> 16) : ptDestPoint[1] >> 16;
        ptDestPoint[1] += (BaseScreen.displayHeight >> 1);
	}
	
	/**
	 * Inverse of worldToScreenPos: subtract half the display, divide by 16.0 in fixed point, and
	 * add the camera; pixel x 280 gives 40/16 + 10 = 12.5.
	 */
	public static void screenToWorldPos(int[] ptDestPoint, int[] ptSrcPoint)
	{
        // Shifting by 16 twice turns the pixel into a 32.32 value, so dividing by 16.0 leaves a
        // 16.16 result.
        ptDestPoint[0] = (int) ((((long)(((ptSrcPoint[0] - (BaseScreen.displayWidth >> 1) < 0 ? -(-(ptSrcPoint[0] - (BaseScreen.displayWidth >> 1)) << 16) : (ptSrcPoint[0] - (BaseScreen.displayWidth >> 1)) << 16))) << 16) / 1048576L)) + fpGameCameraX;
        ptDestPoint[1] = (int) ((((long)(((ptSrcPoint[1] - (BaseScreen.displayHeight >> 1) < 0 ? -(-(ptSrcPoint[1] - (BaseScreen.displayHeight >> 1)) << 16) : (ptSrcPoint[1] - (BaseScreen.displayHeight >> 1)) << 16))) << 16) / 1048576L)) + fpGameCameraY;
	}
	
	/**
	 * converts the coordinate from world space to map space
	 */
	public static void worldToMapSpace(int[] ptDestPoint, int[] ptSrcPoint)
	{
        // Map space does not depend on the camera: world times fpGameMapScale, truncated, plus
        // half the display; with scale 16, world x 12.5 on a 480-wide display maps to 200 + 240 =
        // 440.
        ptDestPoint[0] = ((ptSrcPoint[0] ^ fpGameMapScaleX) & 0x8000000) != 0
        ? -(int) (((long) -(ptSrcPoint[0]) * fpGameMapScaleX) >> 16)
        : (int) (((long) (ptSrcPoint[0]) * fpGameMapScaleX) >> 16);
        
        ptDestPoint[1] = ((ptSrcPoint[1] ^ fpGameMapScaleY) & 0x8000000) != 0
        ? -(int) (((long) -(ptSrcPoint[1]) * fpGameMapScaleY) >> 16)
        : (int) (((long) (ptSrcPoint[1]) * fpGameMapScaleY) >> 16);
        
        ptDestPoint[0] = (ptDestPoint[0] < 0 ? -(-ptDestPoint[0] >> 16) : ptDestPoint[0] >> 16) + (BaseScreen.displayWidth >> 1);
        ptDestPoint[1] = (ptDestPoint[1] < 0 ? -(-ptDestPoint[1] >> 16) : ptDestPoint[1] >> 16) + (BaseScreen.displayHeight >> 1);
	}
	
	/**
	 * converts the coordinate from map space to world space
	 */
	public static void mapToWorldSpace(int[] ptDestPoint, int[] ptSrcPoint)
	{
	    // Inverse of worldToMapSpace: subtract half the display, convert to 16.16, and divide by
	    // the map scale; map x 440 gives 200 / 16 = 12.5. fpGameMapScaleX/Y must be nonzero, so
	    // calcTilesetScale must have run.
	    ptDestPoint[0] = (ptSrcPoint[0] - (BaseScreen.displayWidth >> 1) < 0 ? -(-(ptSrcPoint[0] - (BaseScreen.displayWidth >> 1)) << 16) : (ptSrcPoint[0] - (BaseScreen.displayWidth >> 1)) << 16);
	    ptDestPoint[1] = (ptSrcPoint[1] - (BaseScreen.displayHeight >> 1) < 0 ? -(-(ptSrcPoint[1] - (BaseScreen.displayHeight >> 1)) << 16) : (ptSrcPoint[1] - (BaseScreen.displayHeight >> 1)) << 16);
	    
        // The << 16 before dividing keeps the quotient in 16.16.
        ptDestPoint[0] = (int) ((((long)(ptDestPoint[0]) << 16) / fpGameMapScaleX));
        ptDestPoint[1] = (int) ((((long)(ptDestPoint[1]) << 16) / fpGameMapScaleY));
    }
	
	/**
	 * converts a world space rect (x, y, width, height) to screen space
	 * 
	 * @param ptDestRect
	 * @param ptSrcRect
	 */
    public static void worldToScreenRect(int[] ptDestRect, int[] ptSrcRect)
    {
        // x and y convert as in worldToScreenPos; width and height are only scaled by 16, with no
        // camera offset or centring.
        ptDestRect[0] = ((1048576 ^ ((ptSrcRect[0] - fpGameCameraX))) & 0x8000000) != 0
                        ? -(int) ((((long) -(ptSrcRect[0] - fpGameCameraX) * cfpGameCameraScaleX) >> 16))
                        : (int) ((((long) (ptSrcRect[0] - fpGameCameraX) * cfpGameCameraScaleX) >> 16));
        ptDestRect[0] = ptDestRect[0] < 0 ? -(-ptDestRect[0] >> 16) : ptDestRect[0] >> 16;
        ptDestRect[0] += (BaseScreen.displayWidth >> 1);
        
        ptDestRect[1] = ((1048576 ^ ((ptSrcRect[1] - fpGameCameraY))) & 0x8000000) != 0
                        ? -(int) ((((long) -(ptSrcRect[1] - fpGameCameraY) * cfpGameCameraScaleY) >> 16))
                        : (int) ((((long) (ptSrcRect[1] - fpGameCameraY) * cfpGameCameraScaleY) >> 16));
        ptDestRect[1] = ptDestRect[1] < 0 ? -(-ptDestRect[1] >> 16) : ptDestRect[1] >> 16;
        ptDestRect[1] += (BaseScreen.displayHeight >> 1);
        
        // A 2.5-unit width becomes 40 pixels.
        ptDestRect[2] = ((1048576 ^ ((ptSrcRect[2]))) & 0x8000000) != 0
                        ? -(int) ((((long) -(ptSrcRect[2]) * cfpGameCameraScaleX) >> 16))
                        : (int) ((((long) (ptSrcRect[2]) * cfpGameCameraScaleX) >> 16));
        ptDestRect[2] = ptDestRect[2] < 0 ? -(-ptDestRect[2] >> 16) : ptDestRect[2] >> 16;
        
        ptDestRect[3] = ((1048576 ^ ((ptSrcRect[3]))) & 0x8000000) != 0
                        ? -(int) ((((long) -(ptSrcRect[3]) * cfpGameCameraScaleY) >> 16))
                        : (int) ((((long) (ptSrcRect[3]) * cfpGameCameraScaleY) >> 16));
        ptDestRect[3] = ptDestRect[3] < 0 ? -(-ptDestRect[3] >> 16) : ptDestRect[3] >> 16;
	}
	
	//******************************************************
	// UTILITY/PROCESSING FUNCTIONS
	//******************************************************
	public void createSpawners()
	{
	    
	    // Rebuilds the spawner list from layer 0's bounds codes, so it must run after loadLevel;
	    // spawner.reset() clears the previous level's entries first.
	    GameLogic game = GameScreen.game;
	    Spawner spawner = GameLogic.spawner;
		spawner.reset();

		// When no tileset has been measured yet, a fixed tile size is used so that positions can
		// still be computed.
		if (realTileWidth == 0)
		{
			realTileWidth = 93;
			realTileHeight = realTileWidth;
		}
		
		int code = 0;
		int mapx;
		int m = 0;
		for (int j=0;j<mapHeight[m];j++)
			for (int i=0;i<mapWidth[m];i++)
			{
				// Code 0 means an empty cell; any other value places something at the centre of
				// that tile.
				code = boundsMapCode[m][mapWidth[m] * j + i];
				if (code != 0)
				{
					// Tile centre in on-screen tile pixels: with 93-pixel tiles, column 2 is at
					// 186 + 46 = 232.
					mapx = (realTileWidth * i + (realTileWidth >> 1));
					// Multiplying by 4096 (1/16 in 16.16) after removing half the display gives
					// world units: 232 on a 480-wide display gives -8 * 4096 = -0.5.
					mapx = (mapx-(BaseScreen.displayWidth>>1))*4096;
                    
					int mapy = (realTileHeight * j + (realTileHeight >> 1));
					mapy = (mapy-(BaseScreen.displayHeight>>1))*4096;
                    
					// 0xFF marks the player start; every other nonzero code becomes a spawner.
					if (code == 0xFF)
					{
                        fpPlayerStartX = mapx;
                        fpPlayerStartY = mapy;
					} else
					{
						spawner.addSpawner(code, mapx, mapy);
						// Codes 24 to 33 also register bonus item slots 0 to 9 on the map screen;
						// that position is the tile centre in level units (tileWidth), not in
						// world units.
						if (code >= 24 && code <= 33)
						{
							MapScreen.setBonusItem(code - 24, (tileWidth*i + (tileWidth >> 1)), (tileHeight*j + (tileHeight >> 1)));
						}
					}
				}
			}
        // Logs the spawner total after the scan.
        Log.i("HungryShark","TRACKING MAX SPAWNERS: "+spawner.numSpawners);
	}
}
