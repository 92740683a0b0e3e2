/*
 * Draws one frame of an ImageSequence at the container's clipRect origin, with the container sized
 * to that frame, and centres an optional overlay container on top. The constructor stores the
 * sequence and frame index, then calls initialise(), which copies that frame's width and height
 * into clipRect. paint() draws only when the index is in range and not -1. Subclasses such as
 * AnimImage change image between paints.
 */
package com.dorbeno.j2me.lib.gui.image;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;

import javax.microedition.lcdui.Graphics;

// IconImage container (uses ImageSequence as the data source)...

public class IconImage extends GuiContainer
{
	//--------------------------------------------------------------------------
	
	public ImageSequence imgSeq = null;
	/**
	 * Frame index into imgSeq; -1 or any value at or beyond numFrames draws nothing.
	 */
	public int image = 0;

	//--------------------------------------------------------------------------
	
	public IconImage(ImageSequence _imgSeq, int _image)
	{
		this.imgSeq = _imgSeq;
		this.image = _image;
		
		if (this.imgSeq == null)
		{
			Log.i("HungryShark","Assertion Failure: imgSeq != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/image/IconImage.java[32]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		this.initialise();
	}

	//--------------------------------------------------------------------------
	
	public void initialise()
	{
		// For an invalid index, clipRect keeps its earlier size. A later change to image does not
		// resize the container unless initialise() runs again, as CellLayout.layout() does for
		// every cell.
		if (this.imgSeq!=null && this.image != -1 && this.imgSeq.numFrames>image)
		{
			clipRect.w = this.imgSeq.getRectWidth(this.image);
			clipRect.h = this.imgSeq.getRectHeight(this.image);
		}
	}

	//--------------------------------------------------------------------------
	
	public void paint(Graphics g)
	{
		if (this.imgSeq == null)
		{
			Log.i("HungryShark","Assertion Failure: imgSeq!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/image/IconImage.java[49]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (this.imgSeq!=null)
		{
			if (this.image!=-1 && this.image<this.imgSeq.numFrames)
			{
				this.imgSeq.drawImage(g,this.image,clipRect.x0,clipRect.y0);
			}
		}
		
		// Render the overlay if we have one
		
		if (this.overlay!=null)
		{
			// Note: This simple code aligns the overlay in the centre of the
			// parent.
			
			overlay.clipRect.x0 = (short)(clipRect.x0 + ((clipRect.w - overlay.clipRect.w)/2));
			// The overlay position is recomputed on every paint; for example, a parent at x0 10
			// with w 40 and an overlay with w 20 puts the overlay at x0 20, and an overlay larger
			// than the parent gets a smaller x0 than the parent.
			overlay.clipRect.y0 = (short)(clipRect.y0 + ((clipRect.h - overlay.clipRect.h)/2));
			
			overlay.paint(g);
		}
	}
}
