package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class GameStateTest
{
	/** From the main menu through PLAY, the upgrades' PLAY and (on the first play) CALIBRATE, until the shark swims. */
	private static Phone play(Phone phone)
	{
		phone.until("menuMain");
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlPlay")).until("screenIAP");
		phone.tapIn(IAPScreen.ctrlPlay).until(() -> Phone.screen().startsWith("text") && ScreenStack.screenState == 1, 300);
		if (Phone.screen().equals("textInitialCalibrate"))
			phone.tapIn((GuiControl)Phone.field(FrontEnd.class, "controlCalibrate"));
		return phone.until(() -> ScreenStack.currentContainer == GameApp.gameScreen && GameScreen.game.gameState == 2, 1500);
	}

	/**
	 * The next start of the app, in a new process: the app's files are kept and GameApp.load() runs
	 * again, as at boot. Of the statics that a new process would start afresh, only FrontEnd's
	 * first-open flag is read on this path (load() rebuilds the front end, the game screen and the game).
	 */
	private static void restart(Phone phone) throws ReflectiveOperationException
	{
		Field firstTime = FrontEnd.class.getDeclaredField("firstTime");
		firstTime.setAccessible(true);
		firstTime.setBoolean(null, true);
		GameApp.instance.load();
		phone.frames(10).tap(400, 240);
	}

	private static boolean savedGame(Phone phone)
	{
		return Arrays.asList(phone.app.fileList()).contains("savedgame.dat");
	}

	private static String objects()
	{
		String s = "";
		for (int i = 0; i < GameScreen.game.numGameObj; i++)
			s += GameScreen.game.gameObjList[i].objType + " ";
		return s;
	}

	@Test
	public void leavingDuringPlaySavesTheGameWhichTheNextStartOffersUntilEndedOrDeclined() throws ReflectiveOperationException, IOException
	{
		// A saved game that then ends is gone
		Phone phone = play(new Phone().start().frames(10).tap(400, 240)).pauseAndResume();
		assertTrue(savedGame(phone));
		phone.tap(GameScreen.ctrlPauseEndGame).frames(10);
		phone.tap(((ConfirmScreen)Phone.field(GameScreen.class, GameApp.gameScreen, "screenConfirm")).ctrlYes).frames(10);
		assertFalse(savedGame(phone));

		play(phone);
		GameLogic.player.awardPointsAndHealth(700, 0);
		phone.frames(100).pauseAndResume();
		assertEquals("menuPause", Phone.dialog());
		int score = GameScreen.game.playerScore, time = GameScreen.game.gameTime, level = GameObj.sharkLevel;
		String objects = objects();
		restart(phone);
		phone.until("screenConfirm");
		assertEquals("screenConfirm", Phone.screen());
		phone.tapIn(((ConfirmScreen)Phone.field(FrontEnd.class, "screenConfirm")).ctrlYes);
		phone.until(() -> ScreenStack.currentContainer == GameApp.gameScreen, 300);
		assertEquals(score, GameScreen.game.playerScore);
		assertEquals(level, GameObj.sharkLevel);
		assertEquals(objects, objects());
		assertTrue(GameScreen.game.gameTime >= time && GameScreen.game.gameTime < time + 500);

		// NO to the prompt of the next start
		phone.pauseAndResume();
		restart(phone);
		phone.until("screenConfirm");
		phone.tapIn(((ConfirmScreen)Phone.field(FrontEnd.class, "screenConfirm")).ctrlNo).until("menuMain");
		assertFalse(savedGame(phone));

		// A saved game cut short is dropped, and YES starts a new game that plays on
		play(phone);
		GameLogic.player.awardPointsAndHealth(700, 0);
		phone.frames(100).pauseAndResume();
		File file = phone.app.getFileStreamPath("savedgame.dat");
		byte[] data = Files.readAllBytes(file.toPath());
		Files.write(file.toPath(), Arrays.copyOf(data, data.length - 450));
		restart(phone);
		phone.until("screenConfirm");
		phone.tapIn(((ConfirmScreen)Phone.field(FrontEnd.class, "screenConfirm")).ctrlYes);
		phone.until(() -> ScreenStack.currentContainer == GameApp.gameScreen, 300);
		assertFalse(savedGame(phone));
		assertEquals(0, GameScreen.game.playerScore);
		phone.until(() -> GameScreen.game.gameState == 2, 600);
		assertEquals(2, GameScreen.game.gameState);
	}

	@Test
	public void withTheTreasureMapTheMapIconOpensTheMapAndBackReturnsToTheGame()
	{
		Phone phone = play(new Phone().start().frames(10).tap(400, 240));
		GuiControl map = (GuiControl)Phone.field(GameScreen.class, GameApp.gameScreen, "ctrlMap");
		assertTrue(map.hidden);
		// Bought and switched on as a purchase does (RewardsReceiver, IAPScreen)
		FrontEnd.instance.setCheatBought(2);
		FrontEnd.instance.setCheatEnabled(2, true);
		phone.frames(2);
		assertFalse(map.hidden);
		phone.tap(map).until("screenMap");
		assertEquals("screenMap", Phone.screen());
		phone.key("BACK").until(() -> ScreenStack.currentContainer == GameApp.gameScreen && ScreenStack.screenState == 1, 300);
		int time = GameScreen.game.gameTime;
		phone.frames(30);
		assertEquals("none", Phone.dialog());
		assertTrue(GameScreen.game.gameTime > time);
	}

	@Test
	public void theLiteVersionOverTwelveAndAHalfThousandOffersTheFullGameAndStuffedEndsIt()
	{
		Phone phone = play(new Phone().start().frames(10).tap(400, 240));
		GameLogic.player.awardPointsAndHealth(12500, 0);
		phone.frames(5);
		assertEquals("none", Phone.dialog());
		GameLogic.player.awardPointsAndHealth(10, 0);
		phone.frames(5);
		assertEquals("dialogUpsell", Phone.dialog());
		int time = GameScreen.game.gameTime;
		phone.frames(30);
		assertEquals(time, GameScreen.game.gameTime);
		phone.tapIn(GameScreen.ctrlUpsellEndGame).frames(5);
		assertEquals(3, GameScreen.game.gameState);
		phone.until(() -> GameScreen.currentDialog != null, 600);
		assertEquals("cellGameOver", Phone.dialog());
	}
}
