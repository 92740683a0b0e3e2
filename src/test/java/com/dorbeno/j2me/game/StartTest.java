/*
 * Checks the first screens. launch alone shows the loading query view with its renderer set. start
 * shows the game view, whose splash gives way to the main menu on a tap and then to the high-score
 * screen; the count of glDrawTexfOES calls shows the menu was drawn.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.fgol.sharkfree.R;

import javax.microedition.midlet.GLGameView;
import javax.microedition.midlet.GLQueryView;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class StartTest
{
	@Test
	public void launchShowsTheLoadingView()
	{
		Phone phone = new Phone().launch();
		assertTrue(phone.app.findViewById(R.id.queryview) instanceof GLQueryView);
		assertNotNull(MIDlet.qview.renderer);
	}

	@Test
	public void loadingLeadsThroughTheSplashToTheMainMenuAndHiscores()
	{
		Phone phone = new Phone().start();
		assertTrue(phone.app.findViewById(R.id.gameview) instanceof GLGameView);
		// Ten frames are enough for the splash to be the current screen.
		phone.frames(10);
		assertEquals("splashScreen", Phone.screen());
		phone.tap(400, 240).until("menuMain");
		assertEquals("menuMain", Phone.screen());
		assertTrue("the menu is drawn", phone.gpu.count("glDrawTexfOES") > 0);
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlHiScores")).until("screenHiscores");
		assertEquals("screenHiscores", Phone.screen());
	}
}
