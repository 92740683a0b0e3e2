/*
 * Plays the game through a simulated phone. toCalibrate walks from the splash past the upgrades
 * screen and the loading sheet to the calibrate screen; playing calibrates and waits until
 * gameState is 2 with the game screen current. The tests drive the game with tilts, touches, keys
 * and direct calls on GameLogic.player and GameScreen.game, and read results from static game
 * state and control texts. They cover calibration and the drop into the water, steering, boosting
 * and eating, pausing and ending a game, and death, replay and naming a ranking score.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class PlayGameTest
{
	/**
	 * Read through Phone.field by name rather than by a plain field access.
	 */
	private static final GuiControl calibrate = (GuiControl)Phone.field(FrontEnd.class, "controlCalibrate");

	/** From the splash through PLAY, the upgrades screen's PLAY and the calibrate screen to the loading of the game. */
	private static Phone toCalibrate()
	{
		Phone phone = new Phone().start();
		phone.frames(10).tap(400, 240).until("menuMain");
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlPlay")).until("screenIAP");
		assertEquals("screenIAP", Phone.screen());
		// Waiting for the loading text alone lets the next assertion see that it comes before the
		// calibrate screen.
		phone.tapIn(IAPScreen.ctrlPlay).until(() -> "textInitialGameLoading".equals(Phone.screen()), 300);
		assertEquals("the controls sheet comes first", "textInitialGameLoading", Phone.screen());
		return phone.until("textInitialCalibrate");
	}

	private static Phone playing()
	{
		Phone phone = toCalibrate().tapIn(calibrate);
		// Both conditions must hold: the state is 2 and the game screen is the current container,
		// with up to 1500 to get there.
		return phone.until(() -> GameScreen.game.gameState == 2 && ScreenStack.currentContainer == GameApp.gameScreen, 1500);
	}

	@Test
	public void playGoesThroughTheUpgradesAndCalibrationToTheCountdownAndTheDrop()
	{
		Phone phone = toCalibrate();
		assertEquals("textInitialCalibrate", Phone.screen());

		// Gravity along the second axis with little on the third marks an upright phone; with 9.81
		// on the third the phone lies flat and calibration is accepted.
		phone.tilt(0f, 9.81f, 0.5f);
		assertTrue(GameApp.dodgyCalibratePosition);
		phone.tapIn(calibrate).frames(60);
		assertEquals("held upright, CALIBRATE is refused", "textInitialCalibrate", Phone.screen());

		phone.tilt(0f, 0f, 9.81f).tapIn(calibrate).until(() -> ScreenStack.currentContainer == GameApp.gameScreen, 300);
		// State 1 is the intro before the drop: GET READY shows while the shark's y is still
		// negative, and y is at least 0 once the state is 2.
		assertEquals(1, GameScreen.game.gameState);
		phone.until(() -> Phone.text(GameScreen.textIntroMessage).equals("GET READY"), 100);
		assertEquals("GET READY", Phone.text(GameScreen.textIntroMessage));
		assertTrue(GameLogic.player.fpPos[1] < 0);
		phone.until(() -> GameScreen.game.gameState == 2, 1500);
		assertEquals("the shark has dropped into the water", 2, GameScreen.game.gameState);
		assertTrue(GameLogic.player.fpPos[1] >= 0);

		// A move down through the sea bed is blocked, also where it leaves the map at its left edge
		int[] from = {40, 100}, to = {-20, 300};
		// Each array is converted in place; from (40, 100) to (-20, 300) goes downward and past x
		// = 0, off the map's left side.
		TiledLevel.mapToWorldSpace(from, from);
		TiledLevel.mapToWorldSpace(to, to);
		assertFalse(GameScreen.tiledLevel.canMoveTo(from, to));
	}

	@Test
	public void tiltSteersTouchBoostsAndEatingScoresFillsHealthGrowsAndUnlocks()
	{
		Phone phone = playing();
		GameObj shark = GameLogic.player;
		// 13 << 16 is 851,968; the wait needs both the speed and the facing to change, giving up
		// after 200.
		phone.tilt(0f, -3f, 9.5f).until(() -> shark.fpVel[0] <= -(13 << 16) && shark.facingLeft, 200);
		assertTrue("tilted left, it swims left", shark.fpVel[0] <= -(13 << 16) && shark.facingLeft);
		phone.tilt(0f, 3f, 9.5f).until(() -> shark.fpVel[0] >= 13 << 16 && !shark.facingLeft, 200);
		assertTrue("tilted right, it swims right", shark.fpVel[0] >= 13 << 16 && !shark.facingLeft);
		phone.tilt(0f, 0f, 9.81f).down(400, 240).frames(20);
		// Holding a touch for 20 frames drains the charge level below 1 << 16, which is 65,536.
		assertTrue("a touch boosts", GameObj.fpPlayerChargeLevel < 1 << 16);
		phone.up(400, 240);

		// Damage comes first, so the health gained from the first tuna shows as health above 60 <<
		// 16.
		shark.inflictDamage(50);
		String said = "|";
		for (int n = 1; n <= 15; n++)
		{
			int eaten = GameObj.playerTotalSpecificEaten[2];
			// Each tuna is spawned at the shark's mouth only once animState is 2 or 3, and the
			// loop waits for the eaten count of type 2 to rise before the next one.
			phone.until(() -> shark.animState == 2 || shark.animState == 3, 300);
			GameScreen.game.allocateGameObj().initNewObj(2, GameObj.fpPlayerMouthPos[0], GameObj.fpPlayerMouthPos[1], -1, -1);
			phone.until(() -> GameObj.playerTotalSpecificEaten[2] > eaten, 300);
			assertTrue("tuna " + n + " is eaten", GameObj.playerTotalSpecificEaten[2] > eaten);
			if (n == 1)
				assertTrue("eating scores and fills health", GameScreen.game.playerScore >= 50 && shark.fpHealth > 60 << 16);
			for (EatText t : GameScreen.vecEatText)
				said += String.join("\n", (String[])Phone.field(EatText.class, t, "lines")) + (t.ach != -1 ? "#" + t.ach : "") + "|";
		}
		// As the message says, ten tuna at 50 make 500 and five more at double make another 500,
		// 1,000 in all.
		assertTrue("ten tuna at 50, five more at x2", GameScreen.game.playerScore >= 1000);
		assertEquals(2, GameScreen.game.scoreMultiplier);
		assertEquals(1, GameObj.sharkLevel);
		assertEquals("the health bar widens", 56, GameScreen.iconHealth.max_value);
		assertEquals(1, GameLogic.achievements[GameLogic.eAchKilled15TunaTL]);
		assertTrue(said, said.contains("|50|") && said.contains("BINGE BONUS") && said.contains("LEVEL UP!") && said.contains("#" + GameLogic.eAchKilled15TunaTL));
	}

	@Test
	public void menuBackAndTheIconPauseOptionsComeBackAndEndGameAsksFirst()
	{
		Phone phone = playing();
		GameObj shark = GameLogic.player;
		phone.key("MENU");
		assertEquals("menuPause", Phone.dialog());
		// gameTime is the clock here: unchanged over 20 paused frames, grown after 10 running
		// ones.
		int time = GameScreen.game.gameTime;
		phone.frames(20);
		assertEquals("paused, the game stands still", time, GameScreen.game.gameTime);
		phone.tap(GameScreen.ctrlPauseResume).frames(20);
		assertEquals("none", Phone.dialog());
		// BACK opens the pause menu while playing and closes it while it is open.
		phone.key("BACK");
		assertEquals("menuPause", Phone.dialog());
		phone.key("BACK").frames(20);
		assertEquals("none", Phone.dialog());
		time = GameScreen.game.gameTime;
		phone.frames(10);
		assertTrue("resumed, it goes on", GameScreen.game.gameTime > time);

		phone.tap(GameScreen.ctrlMenu);
		assertEquals("menuPause", Phone.dialog());
		phone.tap(GameScreen.ctrlPauseOptions).until("screenOptions");
		assertEquals("screenOptions", Phone.screen());
		// Options is left by BACK; with ctrlTouch tapped there, the drags below steer the shark.
		phone.tapIn(OptionsScreen.ctrlTouch).key("BACK").until(() -> ScreenStack.currentContainer == GameApp.gameScreen, 300);
		assertEquals("back in the game, playing", "none", Phone.dialog());
		assertEquals(2, GameScreen.game.gameState);
		phone.down(400, 240).move(600, 240).until(() -> shark.fpVel[0] >= 13 << 16, 100);
		assertTrue("dragged right, it swims right", shark.fpVel[0] >= 13 << 16 && !shark.facingLeft);
		phone.move(200, 240).until(() -> shark.fpVel[0] <= -(13 << 16), 100);
		assertTrue("dragged left, it swims left", shark.fpVel[0] <= -(13 << 16));
		phone.move(400, 100).until(() -> shark.fpVel[1] <= -(13 << 16), 100);
		// The drag straight up changes only the vertical speed, and the facing stays left from the
		// drag before.
		assertTrue("dragged straight up, it rises and keeps facing left", shark.fpVel[1] <= -(13 << 16) && shark.facingLeft);
		phone.up(400, 100);

		ConfirmScreen confirm = (ConfirmScreen)Phone.field(GameScreen.class, GameApp.gameScreen, "screenConfirm");
		phone.key("MENU").tap(GameScreen.ctrlPauseEndGame);
		assertEquals("screenConfirm", Phone.dialog());
		assertEquals("End Game", Phone.text(((GuiControl)Phone.field(ConfirmScreen.class, confirm, "ctrlTitle")).controlImage));
		assertEquals("Are you sure?", Phone.text(((GuiControl)Phone.field(ConfirmScreen.class, confirm, "ctrlQuestion")).controlImage));
		// NO returns to playing with state 2; YES, below, ends the game at the main menu.
		phone.tap(confirm.ctrlNo).frames(20);
		assertEquals("NO resumes", "none", Phone.dialog());
		assertEquals(2, GameScreen.game.gameState);
		phone.key("MENU").tap(GameScreen.ctrlPauseEndGame).tap(confirm.ctrlYes).until("menuMain");
		assertEquals("menuMain", Phone.screen());
	}

	@Test
	public void deathShowsTheScoreThenReplayOrMenuAndARankingScoreIsNamedIntoTheTable()
	{
		Phone phone = playing();
		GameLogic.player.inflictDamage(200);
		phone.until(() -> GameScreen.game.gameState == 3, 100);
		assertEquals(3, GameScreen.game.gameState);
		// randDeathMsg + 2 indexes textHealthLow, which must hold one of the three death lines.
		assertTrue(Phone.text(GameScreen.textHealthLow[GameScreen.randDeathMsg + 2]).matches("SHARK FIN SOUP!|SLEEP WITH THE FISHES!|BOTTOM OF THE FOOD CHAIN!"));
		phone.until(() -> GameScreen.currentDialog == GameScreen.cellGameOver, 600);
		assertEquals("cellGameOver", Phone.dialog());
		assertEquals("SCORE: 0", Phone.text(GameScreen.textIntroMessage));
		// Score 0 ranks nowhere, so the intro count line stays hidden.
		assertFalse((Boolean)Phone.field(GameScreen.class, GameApp.gameScreen, "showIntroCount"));
		phone.tapIn(GameOverScreen.ctrlGameOverReplay).until(() -> GameScreen.game.gameState == 2, 1500);
		assertEquals("REPLAY plays again", 2, GameScreen.game.gameState);

		GameLogic.player.awardPointsAndHealth(4500, 0);
		phone.frames(5);
		GameLogic.player.inflictDamage(200);
		phone.until(() -> GameScreen.currentDialog == GameScreen.cellGameOver, 800);
		// The score is printed with a thousands separator; 4,500 ranks, so HIGH SCORE! shows and
		// MENU opens the name entry instead of the menu.
		assertEquals("SCORE: 4,500", Phone.text(GameScreen.textIntroMessage));
		assertEquals("HIGH SCORE!", Phone.text(GameScreen.textIntroCount));
		phone.tapIn(GameOverScreen.ctrlGameOverReturnToMenu);
		HiscoreEntry entry = GameOverScreen.hiscoreEntry;
		assertSame(entry, GameScreen.currentDialog);
		// HISCORE #5 matches the row read back below at index 4 of table 0, counting from 0.
		assertEquals("HISCORE #5", Phone.text(((GuiControl)Phone.field(HiscoreEntry.class, entry, "ctrlTitle")).controlImage));
		phone.tap(entry.ctrlEnterName);
		VirtualKeyboard keyboard = entry.keyboard;
		assertSame(keyboard, GameScreen.currentDialog);
		phone.tapIn(keyboard.ctrlKeys[5][0]).tapIn(keyboard.ctrlKeys[5][4]);
		assertSame("OK is refused while the name is empty", keyboard, GameScreen.currentDialog);
		// These four keys spell JAWS, as the assertion on strPlayerName below confirms.
		phone.tapIn(keyboard.ctrlKeys[3][6]).tapIn(keyboard.ctrlKeys[3][0]).tapIn(keyboard.ctrlKeys[2][1]).tapIn(keyboard.ctrlKeys[3][1]);
		phone.tapIn(keyboard.ctrlKeys[5][4]);
		assertSame(entry, GameScreen.currentDialog);
		assertEquals("JAWS", GameScreen.strPlayerName);
		phone.tap(entry.ctrlOk).until("menuMain");
		assertEquals("menuMain", Phone.screen());
		assertEquals(4500, GameApp.hiscoreTable.getScore(0, 4));
		assertEquals("JAWS", GameApp.hiscoreTable.getName(0, 4));
	}
}
