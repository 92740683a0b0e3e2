/*
 * Stacks the visible controls of controlList vertically with equal gaps and keeps one selected
 * index, which up() and down() move cyclically while skipping disabled or hidden entries. open()
 * resets the selection to -1 and runs layout(). getSelected() and execute() index controlList with
 * iSelected, so up() or down() must set a selection first. iLayoutFlags chooses the horizontal
 * alignment.
 */
package com.dorbeno.j2me.lib.gui.layout;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gui.control.GuiControl;

// Vertical menu layout with a selectable item

public class MenuLayout extends ScreenLayout
{
	//--------------------------------------------------------------------------
	
	public int iSelected = -1;
	/**
	 * Bit 1 centres and bit 0x200 right-aligns, with centring taking priority; if neither bit is
	 * set, items are left-aligned.
	 */
	public int iLayoutFlags = 1; // Horizontally centred.

	//--------------------------------------------------------------------------
	
	public GuiControl getSelected()
	{
		return (GuiControl)controlList.elementAt(iSelected);
	}

	//--------------------------------------------------------------------------
	
	public void up()
	{
		// The loop stops after at most 2×size steps, so a menu with nothing selectable still ends;
		// the selection then stays wherever the last step left it.
		int sanity = this.controlList.size()*2;
		
		do
		{
			iSelected--;
			
			if (this.controlList.size()-1 < 0)
			{
				Log.i("HungryShark","Assertion Failure: 0 <= controlList.size()-1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/MenuLayout.java[35]");
				try
				{
					throw new Exception();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// With 3 items, -1 wraps to 2, so the first up() after open() selects the last item,
			// and the first down() selects item 0.
			while (iSelected<0)
			{
				iSelected += (this.controlList.size()-1 - 0) + 1;
			}
			while (iSelected>this.controlList.size()-1)
			{
				iSelected -= (this.controlList.size()-1 - 0) + 1;
			}
			
			final GuiControl item = (GuiControl)this.controlList.elementAt(iSelected);
			
			if (--sanity <= 0 || (item.enabled && !item.hidden))
			{
				break;
			}
		}
		while (true);
	}

	//--------------------------------------------------------------------------
	
	public void down()
	{
		int sanity = this.controlList.size()*2;
		
		do
		{
			iSelected++;
			
			if (this.controlList.size()-1 < 0)
			{
				Log.i("HungryShark","Assertion Failure: 0 <= controlList.size()-1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/MenuLayout.java[46]");
				try
				{
					throw new Exception();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			while (iSelected<0)
			{
				iSelected += (this.controlList.size()-1 - 0) + 1;
			}
			while (iSelected>this.controlList.size()-1)
			{
				iSelected -= (this.controlList.size()-1 - 0) + 1;
			}

			final GuiControl item = (GuiControl)this.controlList.elementAt(iSelected);
			
			// sanity is decremented before the item test, so the step limit is counted even when
			// the item is selectable.
			if (--sanity <= 0 || (item.enabled && !item.hidden))
			{
				break;
			}
		}
		while (true);
	}

	//--------------------------------------------------------------------------
	
	private void execute()
	{
		final GuiControl control = (GuiControl)controlList.elementAt(iSelected);
		
		control.execute();
	}

	//--------------------------------------------------------------------------

	public void open()
	{
		// Set the currently selected menu item to 'null'...
		
		super.open();
		
		this.iSelected = -1;

		this.layout();
	}
	
	//--------------------------------------------------------------------------
	
	public void layout()
	{
		GuiControl control;
		ClipRect itemRect;
		int i,spacing;
		int vcontentsize = 0;
		int iControls = this.controlList.size();
		int visible = 0;
		int max_width = 0;
		
		for (i=0; i<iControls; i++)
		{
			control = (GuiControl)this.controlList.elementAt(i);

			if (!control.hidden)
			{
				vcontentsize += control.clipRect.h;

				if (control.clipRect.w>max_width)
				{
					max_width = control.clipRect.w;
				}
				
				visible++;
			}
		}
		
		// Free height is split into visible+1 equal gaps using integer division. Example: h 100
		// with three visible items of h 20 leaves 40, so each gap is 10 and the items sit at y 10,
		// 40 and 70. Items taller than the space give a negative gap, and the items overlap.
		spacing = (this.clipRect.h - vcontentsize);
		spacing /= visible + 1;
	
		vcontentsize = spacing;
		
		for (i=0; i<iControls; i++)
		{
			control = (GuiControl)this.controlList.elementAt(i);
			
			// Hidden items keep their previous positions and take no gap.
			if (control.hidden) continue;
			
			itemRect = control.clipRect;
			
			//-------------------------------------
			// Horizontal alignment...
			//-------------------------------------

			if ((this.iLayoutFlags & 1) != 0)
			{
				// Centre...
				
				itemRect.x0 = (short)(this.clipRect.x0 + (this.clipRect.w-itemRect.w)/2);
			}
			else if ((this.iLayoutFlags & 0x200) != 0)
			{
				// Right-align...
				
				itemRect.x0 = (short)(this.clipRect.x0 + (this.clipRect.w-itemRect.w));
			}
			else
			{
				// Left-align...

				itemRect.x0 = this.clipRect.x0;
			}
			
			// Positions are absolute and include this layout's y0, unlike the relative cell rects
			// of CellLayout.
			itemRect.y0 = (short)(this.clipRect.y0 + vcontentsize);
			
			vcontentsize += itemRect.h + spacing;
		}
	}

	//--------------------------------------------------------------------------
	
	public void process()
	{
		
		super.process();
	}
}
