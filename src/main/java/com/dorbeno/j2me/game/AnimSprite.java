/*
 * Plays one ImageSequence as an animated sprite. startAnim picks the sequence and play mode,
 * animate advances the frame on fixed-point time, and paint draws the current frame with anchor,
 * flip, scale, rotation, tint and blend mode. Play state lives in the playFlags bit set, which
 * animate both reads and updates, setting the finished or looped bits for the caller to poll. The
 * static lastBlendMode is shared by all sprites so that paint can skip repeated blend-mode
 * changes, and resetTintColor brings it back in step. saveState and loadState write and read the
 * same twelve ints in the same order, storing the sequence as an index that the caller resolves.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.ImageSequence;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class AnimSprite
{
	
	/**
	 * Bits of playFlags: the first three choose the play mode, the looped and finished bits are
	 * set by animate, and the paused bit stops frames from advancing.
	 */
	public static final int flagPlayBackwards = 0x001;
	public static final int flagPlayLoop = 0x002;
	public static final int flagPlayPingPong = 0x004;
	public static final int flagAnimLooped = 0x008;
	public static final int flagAnimFinished = 0x010;
	public static final int flagPaused = 0x020;

	/**
	 * Left/Top share the value 1 and Right/Bottom share 2, so each axis uses the same codes in its
	 * own byte.
	 */
	public static final int eAnchorCentre = 0;
	public static final int eAnchorLeft = 1;
	public static final int eAnchorRight = 2;
	public static final int eAnchorTop = 1;
	public static final int eAnchorBottom = 2;

	/**
	 * Ten frames per second in 16.16 fixed point.
	 */
	public static final int cfpDefaultFrameRate = 10 << 16;

	// one tenth of a second in 16.16 fixed point
	public static final int cfpDefaultFrameDuration = 0x10000 / 10;


	/**
	 * While null, animate and paint do nothing.
	 */
	public ImageSequence gfx;
	/**
	 * An index the caller assigns, so that loadState can map a saved sprite back through its
	 * gfxTable.
	 */
	public int gfxSaveIndex;
	public int frame;
	public boolean flipped;
	public int fpRot;
	/**
	 * 16.16 fixed point, where 0x10000 means unscaled. Together with fpRot 0 it selects the plain
	 * draw path, the only path that applies the anchors.
	 */
	public int fpScale;
	public int tintColor;
	public int blendMode;
	/**
	 * The frame length and the time spent so far in the current frame, both in the units of
	 * animate's dt.
	 */
	public int fpFrameDuration;
	public int fpFrameTime;
	public byte anchorX;
	public byte anchorY;
	public int playFlags;

	/**
	 * The blend mode last sent by paint or resetTintColor. The starting value -1 makes the first
	 * paint set it.
	 */
	public static int lastBlendMode = -1;


	public AnimSprite()
	{
		reset();
	}

	public void reset()
	{
		gfx = null;
		frame = 0;
		flipped = false;
		fpRot = 0;
		fpScale = 0x10000;
		tintColor = 0xffffffff;
		blendMode = 0;
		fpFrameDuration = cfpDefaultFrameDuration;
		fpFrameTime = 0;
		anchorX = 0;
		anchorY = 0;
		playFlags = 0;

	}

	public void animate(int dt)
	{
		// The looped bit is cleared on every call, so it is set only for the call in which a wrap
		// happened.
		playFlags &= ~flagAnimLooped;

		if ((gfx == null) || ((playFlags & (flagAnimFinished | flagPaused)) != 0))
			return;

		fpFrameTime += dt;

		if (fpFrameTime >= fpFrameDuration)
		{
			// Only one frame advances per call. Example with duration 6553, time 0 and dt 20000:
			// the time becomes 20000, then 13447 after the subtraction, which is still at least
			// 6553, so it is zeroed and the surplus is dropped.
			fpFrameTime -= fpFrameDuration;

			// if we're really behind, reset to zero and don't worry about precision for this frame
			if (fpFrameTime >= fpFrameDuration)
				fpFrameTime = 0;

			if ((playFlags & flagPlayBackwards) != 0)
			{
				frame--;

				if (frame < 0)
				{
					if ((playFlags & flagPlayPingPong) != 0)
					{
						// Ping-pong with 4 frames runs 0,1,2,3, then 4 becomes 2 going backwards,
						// then 1 and 0. Next, -1 becomes 1 going forwards with the looped bit set,
						// so one full cycle reports a single loop.
						frame += 2;
						playFlags &= ~flagPlayBackwards;
						playFlags |= flagAnimLooped;
					}
					else if ((playFlags & flagPlayLoop) != 0)
					{
						frame = gfx.numFrames - 1;
						playFlags |= flagAnimLooped;
					}
					else
					{
						// Backward one-shot play stops on frame 0.
						frame = 0;
						playFlags |= flagAnimFinished;
					}

				}
			}
			else
			{
				frame++;

				if (frame >= gfx.numFrames)
				{
					if ((playFlags & flagPlayPingPong) != 0)
					{
						// Stepping back two avoids showing the last frame twice. The looped bit is
						// not set until the backward pass ends.
						frame -= 2;
						playFlags |= flagPlayBackwards;
					}
					else if ((playFlags & flagPlayLoop) != 0)
					{
						frame = 0;
						playFlags |= flagAnimLooped;
					}
					else
					{
						// Forward one-shot play stops on the last frame.
						frame = gfx.numFrames - 1;
						playFlags |= flagAnimFinished;
					}

				}

			} // forwards

		} // frame time limit


	}

	public void paint(Graphics g, int sx, int sy)
	{
		int w = 0;
		int h = 0;

		if (gfx != null)
		{
			w = gfx.getRectWidth(frame);
			h = gfx.getRectHeight(frame);
			// The tint is sent on every paint, while the blend mode goes through the lastBlendMode
			// cache.
			g.setBlendColor(tintColor);

			if (lastBlendMode != blendMode)
			{
				g.setBlendMode(blendMode);
				lastBlendMode = blendMode;
			}

			if ((fpRot == 0) && (fpScale == 0x10000))
			{
				// Horizontal anchors swap when flipped: a left anchor on a flipped sprite shifts
				// by the full width, and a right anchor on a flipped sprite does not shift.
				if (anchorX == eAnchorCentre)
					sx -= w >> 1;
				else if ((anchorX == eAnchorRight) != flipped)
					sx -= w;

				if (anchorY == eAnchorCentre)
					sy -= h >> 1;
				else if (anchorY == eAnchorBottom)
					sy -= h;

				gfx.drawImageTrans(g, frame, sx, sy, flipped ? 1 : 0);

			}
			else if (fpRot == 0)
			{
				// The scaled and rotated draws get sx and sy unchanged, so anchorX and anchorY
				// have no effect on these paths.
				gfx.drawImageScaled(g, frame, sx, sy, fpScale, flipped ? 1 : 0);
			}
			else
				gfx.drawImageRotated(g, frame, sx, sy, fpRot, fpScale, flipped ? 1 : 0);

		}

	}

	/**
	 * Restarts play of _gfx from frame 0, unflipped, with both anchors reset. Rotation, scale,
	 * tint, blend mode and fpFrameTime are kept. fpRateScale is a 16.16 speed factor and must not
	 * be zero.
	 */
	public void startAnim(ImageSequence _gfx, int _gfxSaveIndex, boolean loop, boolean pingPong, int fpRateScale)
	{
		if (_gfx == null)
		{
			Log.i("HungryShark", "Assertion Failure: _gfx != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/AnimSprite.java[231]");
			try
			{
				throw new Exception();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		gfx = _gfx;
		gfxSaveIndex = _gfxSaveIndex;
		frame = 0;
		flipped = false;
		anchorX = 0;
		anchorY = 0;

		playFlags = loop ? flagPlayLoop : 0;
		playFlags |= pingPong ? flagPlayPingPong : 0;

		// Duration is inversely proportional to the rate. Example: fpRateScale 0x20000 gives 6553
		// * 65536 / 131072 = 3276, which doubles the frame rate.
		fpFrameDuration = fpRateScale == 0x10000 ? cfpDefaultFrameDuration :  (int)((long)cfpDefaultFrameDuration * 0x10000L / (long)fpRateScale);

		// With a single frame, ping-pong would step from frame 1 back to -1, so the mode is
		// dropped.
		if (gfx.numFrames < 2)
			playFlags &= ~flagPlayPingPong;

	}

	public void pause(boolean p)
	{
		if (p)
			playFlags |= flagPaused;
		else
			playFlags &= ~flagPaused;

	}

	public boolean isPaused()
	{
		return ((playFlags & flagPaused) != 0);
	}

	public void setFrame(int n)
	{
		if (gfx != null)
		{
			if (n >= gfx.numFrames)
			{
				Log.i("HungryShark", "Assertion Failure: n < gfx.numFrames\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/AnimSprite.java[265]");
				try
				{
					throw new Exception();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// An out-of-range n is logged and ignored. A valid frame restarts its time, so it gets
			// a full duration.
			if (n < gfx.numFrames)
			{
				frame = n;
				fpFrameTime = 0;
			}
		}
	}

	/**
	 * Call this after other drawing has changed the Graphics blend settings, so that lastBlendMode
	 * matches them again.
	 */
	public static void resetTintColor(Graphics g)
	{
		g.setBlendColor(0xffffffff);
		g.setBlendMode(0);
		lastBlendMode = 0;
	}

	public void saveState(DataOutputStream outputStream)
	{
		if (outputStream == null)
		{
			Log.i("HungryShark", "Assertion Failure: outputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/AnimSprite.java[287]");
			try
			{
				throw new Exception();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			// The write order must match the reads in loadState. gfx itself is not written, only
			// its save index.
			outputStream.writeInt(gfxSaveIndex);
			outputStream.writeInt(frame);
			outputStream.writeInt(flipped ? 1 : 0);
			outputStream.writeInt(fpRot);
			outputStream.writeInt(fpScale);
			outputStream.writeInt(tintColor);
			outputStream.writeInt(blendMode);
			outputStream.writeInt(fpFrameDuration);
			outputStream.writeInt(fpFrameTime);
			// The anchors are widened to int here and narrowed back to byte on load.
			outputStream.writeInt(anchorX);
			outputStream.writeInt(anchorY);
			outputStream.writeInt(playFlags);
		}
		catch(Exception e)
		{
			// Write failures are only logged, and the stream may then hold a partial record.
			Log.i("HungryShark", "AnimSprite.saveState exception");
		}


	}

	public void loadState(DataInputStream inputStream, ImageSequence [] gfxTable)
	{
		if (inputStream == null)
		{
			Log.i("HungryShark", "Assertion Failure: inputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/AnimSprite.java[311]");
			try
			{
				throw new Exception();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			int newGfxSaveIndex = inputStream.readInt();
			// gfxSaveIndex must index the caller's gfxTable. On an exception, no field is
			// changed.
			ImageSequence newGfx = gfxTable[newGfxSaveIndex];
			int newFrame = inputStream.readInt();
			boolean newFlipped = inputStream.readInt() != 0;
			int newFpRot = inputStream.readInt();
			int newFpScale = inputStream.readInt();
			int newTintColor = inputStream.readInt();
			int newBlendMode = inputStream.readInt();
			int newFpFrameDuration = inputStream.readInt();
			int newFpFrameTime = inputStream.readInt();
			byte newAnchorX = (byte)inputStream.readInt();
			byte newAnchorY = (byte)inputStream.readInt();
			int newPlayFlags = inputStream.readInt();

			gfxSaveIndex = newGfxSaveIndex;
			gfx = newGfx;
			frame = newFrame;
			flipped = newFlipped;
			fpRot = newFpRot;
			fpScale = newFpScale;
			tintColor = newTintColor;
			blendMode = newBlendMode;
			fpFrameDuration = newFpFrameDuration;
			fpFrameTime = newFpFrameTime;
			anchorX = newAnchorX;
			anchorY = newAnchorY;
			playFlags = newPlayFlags;

		}
		catch(Exception e)
		{
			Log.i("HungryShark", "AnimSprite.loadState.exception");
		}

	}

}
