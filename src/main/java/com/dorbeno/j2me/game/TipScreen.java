/*
 * A three-row panel that pages through a fixed list of gameplay tips, with a title, a message area
 * and previous/next controls. The constructor builds the cells, makes the screen its own control
 * handler and lays it out. Both open() and each control press call updateTip, which rebuilds the
 * message from the shared index tip. That index picks both a frame of gfxTips and a string of
 * strTips, so the image sequence needs a frame for each tip.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;

import javax.microedition.lcdui.Graphics;

class TipScreen extends CellLayout implements ControlHandler
{
	public TextLayout textMessage;
	public TextImage textTitle;
	public ImageSequence gfxTips;
	public GuiControl ctrlPrev, ctrlNext;

	public int tip;
	public static final String[] strTips =
	{
		"The shark's health slowly depletes, it must eat to stay alive.",
		"Touch anywhere on screen to use boost, this speeds up the shark and increases its attack power.",
		"Avoid mines and jellyfish - they don't taste too good!",
		"Some types of prey will fight back, so time your attacks carefully.",
		"10 sunken items are hidden in and around the sea bed, collect them for big points.",
		"The more the shark eats, the bigger and more powerful it becomes.",
		"Knock the fishermen into the water by ramming their boats at speed, then it's payback time!",
		"Gain point multipliers by eating many creatures in quick succession.",
		"Explore the ocean depths to discover weird and wonderful food.",
	};

	public TipScreen()
	{
		super(3);
		tip=0;
		textMessage=new TextLayout();
		ctrlPrev=new GuiControl(true);
		ctrlNext=new GuiControl(true);

		controlHandler=this;

		// The second argument matches the number of cells placed in that row, so the bottom row
		// holds prev, a spacer and next.
		setRow(0,1,1);
		setRow(1,1,2);
		setRow(2,3,1);

		gfxTips=FrontEnd.isTips.getImageSequence("tip");
		// A missing image sequence is only logged with a stack trace, and construction goes on
		// with gfxTips null.
		if (gfxTips==null)
		{
			Log.i("HungryShark","Assertion Failure: gfxTips!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/TipScreen.java[56]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		textTitle=new TextImage(GameScreen.fontGame,"TIPS");
		textMessage.iLayoutFlags=3;
		ctrlPrev.controlImage=new MenuImage(FrontEnd.gfxTipsPrev,0);
		ctrlNext.controlImage=new MenuImage(FrontEnd.gfxTipsNext,0);
		setCell(0,0,textTitle,1,3);
		setCell(1,0,textMessage,1,0);
		setCell(2,0,ctrlPrev,-1,3);
		// The empty middle cell keeps prev and next apart at the two ends of the row.
		setCell(2,1,null,1,0);
		setCell(2,2,ctrlNext,-1,3);
		layout();
	}

	public void open()
	{
		super.open();
		updateTip();
	}

	public void updateTip()
	{
		// The message is cleared and rebuilt on every change, so only one tip's image and text are
		// ever shown.
		textMessage.clearText();
		textMessage.addImage(gfxTips,tip);
		// The leading newline puts the tip text on the line below its image.
		textMessage.formatText(FrontEnd.font,"\n"+strTips[tip]);
		textMessage.layout();
	}

	public void layout()
	{
		// The panel takes 90% of narrow displays and 80% otherwise, for example 320 px wide gives
		// w=288 and x0=16.
		if (BaseScreen.displayWidth < 480)
			clipRect.w=(short)(BaseScreen.displayWidth*9/10);
		else
		{
			clipRect.w=(short)(BaseScreen.displayWidth*4/5);
		}
		clipRect.x0=(short)((BaseScreen.displayWidth-clipRect.w)/2);
		// This uses whatever height clipRect.h already has, since this method never sets it.
		clipRect.y0=(short)((BaseScreen.displayHeight-clipRect.h)/2);
		super.layout();
	}

	public void paint(Graphics g)
	{
		// The box is drawn 16 px wider on each side than the panel and before the cells, so it
		// sits behind them.
		if (FrontEnd.imgBox!=null)
			g.drawRegionStretched(FrontEnd.imgBox,0,0,FrontEnd.imgBox.getWidth(),FrontEnd.imgBox.getHeight(),
									0,
									clipRect.x0-16,clipRect.y0,clipRect.w+32,clipRect.h,
									13);
		super.paint(g);
	}

	public void pushScreen(final ScreenLayout container, boolean transition)
	{
	}

	public void controlExecuted(final ScreenLayout container, final GuiControl control)
	{
		SoundBank.sfxPlay(14,false,100,0);
		// Each press moves one step, and the loops below bring the index back into range: with
		// nine tips, prev from 0 gives -1 then 8, and next from 8 gives 9 then 0.
		if (control==ctrlPrev) tip--;
		if (control==ctrlNext) tip++;
		if (strTips.length-1 < 0)
		{
			Log.i("HungryShark","Assertion Failure: 0 <= strTips.length-1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/TipScreen.java[126]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// wrap the tip index around in both directions
		while (tip < 0) tip += strTips.length-1-(0)+1;
		while (tip > strTips.length-1) tip -= strTips.length-1-(0)+1;
		updateTip();
	}
}
