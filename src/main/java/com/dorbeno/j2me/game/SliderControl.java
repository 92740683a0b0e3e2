/*
 * Horizontal slider. While the pointer is held on its button, or is dragging it, it maps the
 * pointer's x position across the control's width to a 16.16 fixed-point value and calls execute()
 * on each move. process() also places the button at that value and centres the optional label
 * below the control; paint() draws both, tinted when greyed.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;

import javax.microedition.lcdui.Graphics;

// Horizontal slider control
class SliderControl extends GuiControl {
	// Can be null
	public TextImage	textLabel;

	// Required
	public IconImage	buttonImage;

	/**
	 * 16.16 fixed point, clamped to 0..65536 while dragging; e.g. width 200 with the pointer 50 px
	 * in gives (50<<16)/200 = 16384, a quarter.
	 */
	public int			fp_value;

	public SliderControl(boolean _enabled) {
		super(_enabled);
	}
	public SliderControl(ScreenLayout _menu) {
		super(_menu);
	}
	public void initialise() {
		super.initialise();
	}
	public void process() {
		if(buttonImage==null) {
			Log.i("HungryShark","Assertion Failure: buttonImage!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/SliderControl.java[35]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(buttonImage!=null&&!greyed) {
			// If pressed then move slider
			if(BaseScreen.keysDown(2048)) {
				// If down then just move
				if(buttonImage.isOver(BaseScreen.pointerX, BaseScreen.pointerY)||buttonImage.image==1) {
					buttonImage.image=1;
					fp_value=((BaseScreen.pointerX-clipRect.x0)<<16)/clipRect.w;
					fp_value=fp_value<0?0:(fp_value>65536?65536:fp_value);
					execute();
				}
			} else {
				if(controlImage instanceof IconImage) buttonImage.image=0;	
			}
			// Scale the 16.16 value by the width, rounding toward zero
			buttonImage.clipRect.x0=(short)((fp_value*clipRect.w<0?-(-(fp_value*clipRect.w)>>16):fp_value*clipRect.w>>16)+clipRect.x0-buttonImage.clipRect.w/2);
			buttonImage.clipRect.y0=(short)(clipRect.y0+(clipRect.h-buttonImage.clipRect.h)/2);
			if(textLabel!=null) {
				textLabel.clipRect.x0=(short)(clipRect.x0+(clipRect.w-textLabel.clipRect.w)/2);
				textLabel.clipRect.y0=(short)(clipRect.y0+clipRect.h);
			}
		}
	}
	public void paint(Graphics g) {
		super.paint(g);
		if(greyed) {
			// The tint covers the button and label and is reset afterwards so later drawing isn't
			// faded.
			g.setBlendColor(0x5fffffff);
		}
		if(buttonImage!=null) buttonImage.paint(g);
		if(textLabel!=null) textLabel.paint(g);
		if(greyed) {
			g.setBlendColor(0xffffffff);
		}
	}
}
