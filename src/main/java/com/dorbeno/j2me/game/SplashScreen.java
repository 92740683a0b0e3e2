package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;

import javax.microedition.lcdui.Graphics;

/**
 * The first screen on FrontEnd's stack: the title art over FrontEnd's sea background until a tap
 * or a timeout, then it pops itself, which leaves the stack empty so FrontEnd opens the main
 * menu. It is built during FrontEnd's class initialisation, so only open(), process() and paint()
 * may touch fonts or images.
 */
public class SplashScreen extends ScreenLayout
{
	public static final int cfpTimeout = 3 << 16;	// 3 s

	private int fpTime;
	private boolean leaving;

	public void open()
	{
		super.open();
		fpTime = 0;
		leaving = false;
	}

	public void process()
	{
		super.process();

		fpTime += GameApp.fp_deltatime;

		// A tap counts on release, so the finger is up before the menu appears. The pop runs once,
		// without a wipe: a wiped pop ends in the opening state, which would drop the continue
		// prompt that FrontEnd.open() queues on the first open.
		if (!leaving && (BaseScreen.keysReleased(2048) || fpTime > cfpTimeout))
		{
			leaving = true;
			FrontEnd.instance.popScreen(false);
		}
	}

	public void paint(Graphics g)
	{
		if (FrontEnd.gfxMenuTitle != null)
		{
			int w = FrontEnd.gfxMenuTitle.getRectWidth(0);
			int h = FrontEnd.gfxMenuTitle.getRectHeight(0);
			FrontEnd.gfxMenuTitle.drawImage(g, 0, (BaseScreen.displayWidth - w) / 2, (BaseScreen.displayHeight - h) / 2);
		}
		super.paint(g);
	}
}
