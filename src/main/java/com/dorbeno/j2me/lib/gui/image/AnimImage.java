/*
 * Advances a frame index over time and writes it into the inherited image field, so the IconImage
 * drawing code shows the chosen frame of an ImageSequence. Each process() call adds
 * Application.fp_deltatime to an accumulator. Once the accumulator passes one frame duration, the
 * frame counter steps and is wrapped either as a plain loop or as a forward-then-back ping-pong
 * sweep. The parent's process() then runs.
 */
package com.dorbeno.j2me.lib.gui.image;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.sys.Application;

// Animated image...

public class AnimImage extends IconImage
{
	//--------------------------------------------------------------------------
	
	private int time = 0, intframe = 0, frametime;
	/**
	 * When true, frames run forward and then back again instead of restarting at frame 0 after the
	 * last one.
	 */
	public boolean pingpong = false;
	
	//--------------------------------------------------------------------------
	
	public AnimImage(ImageSequence _imgSeq, int _fps)
	{
		super(_imgSeq, 0);
		
		// _fps must be non-zero, because integer division by zero throws; at 20 fps this gives
		// 3276.
		this.frametime = 65536 / _fps; // Frame duration in 16.16 fixed-point.
	}

	//--------------------------------------------------------------------------
	
	public void process()
	{
		this.time += Application.fp_deltatime;
		
		// At most one frame steps per call even if the delta spans several frame durations; the
		// leftover time carries into the next call.
		if (this.time > this.frametime)
		{
			this.time -= this.frametime;
			this.intframe++;
			
			if (this.pingpong)
			{
				// Ping-pong mode...
				if (this.imgSeq.numFrames*2-3 < 0)
				{
					Log.i("HungryShark","Assertion Failure: 0 <= imgSeq.numFrames*2-3\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/image/AnimImage.java[42]");
					try
					{
						throw new Exception();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				while (this.intframe<0)
				{
					this.intframe += (this.imgSeq.numFrames*2-3 - 0) + 1;
				}
				
				// A ping-pong cycle has 2n-2 steps; for n=4 frames the counter stays in 0..5.
				while (this.intframe>(this.imgSeq.numFrames*2-3))
				{
					this.intframe -= (this.imgSeq.numFrames*2-3 - 0) + 1;
				}
				
				// For n=4, counter values 0,1,2,3,4,5 map to frames 0,1,2,3,2,1, so the end frames
				// are not shown twice.
				this.image = (this.intframe<this.imgSeq.numFrames) ? this.intframe : this.imgSeq.numFrames-1 - (this.intframe-this.imgSeq.numFrames) - 1;
			}
			else
			{
				// Loop mode...
				if (this.imgSeq.numFrames-1 < 0)
				{
					Log.i("HungryShark","Assertion Failure: 0 <= imgSeq.numFrames-1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/image/AnimImage.java[49]");
					try
					{
						throw new Exception();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				while (this.intframe<0)
				{
					this.intframe += (this.imgSeq.numFrames-1 - 0) + 1;
				}
				// For n=4 frames, a counter of 4 wraps back to 0.
				while (this.intframe>(this.imgSeq.numFrames-1))
				{
					this.intframe -= (this.imgSeq.numFrames-1 - 0) + 1;
				}
				
				this.image = this.intframe;
			}
		}
		
		// Runs after image has been updated, so the parent sees this call's frame.
		super.process();
	}
}
