/*
 * Drives the online high-score service through the game's screens, against a ScoreServer that the
 * tests seed with users and scores and can switch into failure. toMenu and playOneGame bring a
 * phone to the main menu and play a 150-point game. toHiscores opens the board, download taps a
 * list control and lets the page arrive, and edit drives the profile's on-screen keyboard and
 * returns the answer dialog's text. The tests cover the upload after a game, paging and filtering
 * of the online lists, the local fallback on failure, and the profile's name, email and score
 * uploads.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;
import com.scoreloop.client.android.core.model.ScoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class OnlineTest
{
	/**
	 * One day in milliseconds, 86,400,000; seeding RIVAL1 and RIVAL2 with 2 * cDay keeps them out
	 * of the 24-hour list below.
	 */
	private static final long cDay = 24L * 60 * 60 * 1000;

	private static Phone toMenu()
	{
		return new Phone().start().frames(10).tap(400, 240).until("menuMain");
	}

	/** Plays a game from the main menu that scores 150, dies, and leaves the game-over screen by MENU. */
	private static void playOneGame(Phone phone)
	{
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlPlay")).until("screenIAP");
		phone.tapIn(IAPScreen.ctrlPlay).until("textInitialCalibrate");
		phone.tapIn((GuiControl)Phone.field(FrontEnd.class, "controlCalibrate")).until(() -> GameScreen.game.gameState == 2, 600);
		// 150 points, then 200 damage, which ends the game; waiting for a dialog is waiting for
		// the game-over screen.
		GameLogic.player.awardPointsAndHealth(150, 0);
		GameLogic.player.inflictDamage(200);
		phone.until(() -> GameScreen.currentDialog != null, 400);
		phone.tapIn(GameOverScreen.ctrlGameOverReturnToMenu).until("menuMain");
	}

	private static HiscoreScreen toHiscores(Phone phone)
	{
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlHiScores")).until("screenHiscores");
		return FrontEnd.screenHiscores;
	}

	private static String dialogText()
	{
		return Phone.text(ScreenStack.currentDialog);
	}

	/** Taps an online list (or FIND ME, PREV...), checks the "Downloading..." dialog and lets the page arrive. */
	private static void download(Phone phone, GuiControl control)
	{
		phone.tapIn(control);
		assertEquals("Downloading...", dialogText());
		phone.frames(10);
	}

	private static void type(Phone phone, String text)
	{
		// For each character, scans the five letter rows and taps every key whose label equals it;
		// a character with no such key taps nothing.
		VirtualKeyboard k = ScreenOnlineProfile.keyboard;
		for (char c : text.toCharArray())
			for (int j = 0; j < 5; j++)
				for (int i = 0; i < VirtualKeyboard.strKeys[j].length; i++)
					if (VirtualKeyboard.strKeys[j][i].equals("" + c))
						phone.tapIn(k.ctrlKeys[j][i]);
	}

	/** EDIT, CLEAR, the text, OK; returns the dialog's text once the service has answered. */
	private static String edit(Phone phone, GuiControl edit, String text)
	{
		// Key [5][0] clears the field and [5][4] is OK, in the order the doc comment lists.
		phone.tapIn(edit).tapIn(ScreenOnlineProfile.keyboard.ctrlKeys[5][0]);
		type(phone, text);
		phone.tapIn(ScreenOnlineProfile.keyboard.ctrlKeys[5][4]);
		assertEquals("Uploading...", dialogText());
		phone.frames(10);
		// A successful answer leaves the dialog text empty, which callers compare with "".
		return dialogText();
	}

	@Test
	public void aGameBeatingTheProfileBestIsUploadedAndFoundOnTheBoards()
	{
		Phone phone = toMenu();
		playOneGame(phone);
		assertEquals(150, ScreenOnlineProfile.scores[0]);
		assertTrue("the profile marks the score uploaded", ScreenOnlineProfile.scoreValid[0]);

		// Ten rivals score 1,000 to 10,000, all above the player's 150, so the player ranks
		// eleventh.
		for (int i = 1; i <= 10; i++)
			ScoreServer.addUserWithScore("RIVAL" + i, null, 1000 * i, 60, 0, 0);
		HiscoreScreen h = toHiscores(phone);
		download(phone, h.ctrlHiscoreType[3]);
		// A page holds eight places, and globalPosition stays -1 while the player's row is not on
		// the page.
		assertEquals("1 2 3 4 5 6 7 8", Phone.text(h.textHiscorePlace));
		assertEquals(-1, HiscoreScreen.globalPosition);
		assertFalse(h.ctrlFindMe.greyed);
		download(phone, h.ctrlFindMe);
		assertEquals("9 10 11 12 13 14 15 16", Phone.text(h.textHiscorePlace));
		assertEquals("RIVAL2 RIVAL1 Player1001", Phone.text(h.textHiscoreName));
		assertEquals("150", Phone.text(h.textHiscoreScore).split(" ")[2]);
		// FIND ME jumps to places 9 to 16: RIVAL2 with 2,000, RIVAL1 with 1,000, then the player
		// with 150, so the marked row is index 2, counting from 0.
		assertEquals("the player's row is marked", 2, HiscoreScreen.globalPosition);
	}

	@Test
	public void onlineListsPageFilterAndFallBackToLocalOnFailure()
	{
		Phone phone = toMenu();
		for (int i = 1; i <= 10; i++)
			ScoreServer.addUserWithScore("RIVAL" + i, null, 1000 * i, 60, 0, i <= 2 ? 2 * cDay : 0);
		HiscoreScreen h = toHiscores(phone);
		download(phone, h.ctrlHiscoreType[3]);
		assertEquals("RIVAL10 RIVAL9 RIVAL8 RIVAL7 RIVAL6 RIVAL5 RIVAL4 RIVAL3", Phone.text(h.textHiscoreName));
		// On the first page PREV and FIND TOP are greyed; NEXT brings the two remaining rivals and
		// is itself greyed then, since ten scores end on page two.
		assertTrue(h.ctrlPrev.greyed);
		assertTrue(h.ctrlFindTop.greyed);
		download(phone, h.ctrlNext);
		assertEquals("9 10 11 12 13 14 15 16", Phone.text(h.textHiscorePlace));
		assertEquals("RIVAL2 RIVAL1", Phone.text(h.textHiscoreName));
		assertTrue(h.ctrlNext.greyed);
		download(phone, h.ctrlFindTop);
		assertEquals("1 2 3 4 5 6 7 8", Phone.text(h.textHiscorePlace));

		download(phone, h.ctrlHiscoreType[1]);
		assertEquals("the 24-hour list leaves out older scores", "RIVAL10 RIVAL9 RIVAL8 RIVAL7 RIVAL6 RIVAL5 RIVAL4 RIVAL3", Phone.text(h.textHiscoreName));
		assertTrue("nothing after rank 8 today", h.ctrlNext.greyed);

		ScoreServer.setFailing(true);
		// With the service failing, the board shows the reason, sets currentTable to 0 and lists
		// the local table's names instead.
		download(phone, h.ctrlHiscoreType[2]);
		assertEquals("Failed Reason: Network Error", dialogText());
		assertEquals(0, h.currentTable);
		assertEquals("ACE BLUE CORAL DART ECHO FIN GILL HOOK", Phone.text(h.textHiscoreName));
		phone.tapIn(h.ctrlDialogOK);
		assertEquals("none", Phone.dialog());
	}

	@Test
	public void theProfileEditsNameAndEmailAndUploadsAScoreTheServiceMissed()
	{
		Phone phone = toMenu();
		ScoreServer.addUserWithScore("TAKEN", "taken@sea.com", 5000, 60, 0, 0);
		HiscoreScreen h = toHiscores(phone);
		phone.tapIn(h.ctrlOnlineProfile).until(() -> ScreenStack.currentContainer == FrontEnd.screenOnlineProfile, 300);
		// The profile connects first; after ten frames no dialog is left, and the fields show the
		// default name with a tick and no email without one.
		assertEquals("Connecting...", dialogText());
		phone.frames(10);
		assertEquals("none", Phone.dialog());
		assertEquals("Player1001", Phone.text(ScreenOnlineProfile.textUserName));
		assertEquals(1, ScreenOnlineProfile.iconTickUserName.image);
		assertEquals("(none)", Phone.text(ScreenOnlineProfile.textEmailAddress));
		assertEquals(0, ScreenOnlineProfile.iconTickEmailAddress.image);

		// CLEAR then OK with nothing typed leaves the keyboard as the current dialog; key [5][5]
		// is tapped before edit opens the field again.
		phone.tapIn(ScreenOnlineProfile.ctrlEditUserName).tapIn(ScreenOnlineProfile.keyboard.ctrlKeys[5][0]).tapIn(ScreenOnlineProfile.keyboard.ctrlKeys[5][4]);
		assertTrue("OK is refused while empty", ScreenStack.currentDialog == ScreenOnlineProfile.keyboard);
		phone.tapIn(ScreenOnlineProfile.keyboard.ctrlKeys[5][5]);
		assertEquals("", edit(phone, ScreenOnlineProfile.ctrlEditUserName, "FIN"));
		assertEquals("FIN", Phone.text(ScreenOnlineProfile.textUserName));
		assertEquals(1, ScreenOnlineProfile.iconTickUserName.image);

		assertEquals("Failed Reason: User name already taken", edit(phone, ScreenOnlineProfile.ctrlEditUserName, "TAKEN"));
		phone.tapIn(ScreenOnlineProfile.ctrlDialogOK);
		// After a refused name, the tick is cleared once the failure dialog's OK is tapped.
		assertEquals(0, ScreenOnlineProfile.iconTickUserName.image);
		assertEquals("Failed Reason: Invalid format for email address", edit(phone, ScreenOnlineProfile.ctrlEditEmailAddress, "FIN@SEA"));
		phone.tapIn(ScreenOnlineProfile.ctrlDialogOK);
		assertEquals("Failed Reason: Email address already taken", edit(phone, ScreenOnlineProfile.ctrlEditEmailAddress, "TAKEN@SEA.COM"));
		phone.tapIn(ScreenOnlineProfile.ctrlDialogOK);
		assertEquals("", edit(phone, ScreenOnlineProfile.ctrlEditEmailAddress, "FIN@SEA.COM"));
		assertEquals("FIN@SEA.COM", Phone.text(ScreenOnlineProfile.textEmailAddress));
		assertEquals(1, ScreenOnlineProfile.iconTickEmailAddress.image);

		// a game whose silent upload the service misses leaves UPLOAD to the player
		phone.key("BACK").until("screenHiscores");
		phone.key("BACK").until("menuMain");
		// Failure is on only while the game is played and off before the profile opens, so the
		// upload after the game is the only one that misses.
		ScoreServer.setFailing(true);
		playOneGame(phone);
		ScoreServer.setFailing(false);
		toHiscores(phone);
		phone.tapIn(h.ctrlOnlineProfile).until("screenOnlineProfile");
		assertEquals(0, ScreenOnlineProfile.iconTickScores[0].image);
		phone.tapIn(ScreenOnlineProfile.ctrlUploadScore[0]);
		assertEquals("Uploading...", dialogText());
		phone.frames(10);
		assertEquals(1, ScreenOnlineProfile.iconTickScores[0].image);
		assertTrue(ScreenOnlineProfile.ctrlUploadScore[0].greyed);

		phone.key("BACK").until("screenHiscores");
		download(phone, h.ctrlHiscoreType[3]);
		// TAKEN with 5,000 comes first, then FIN with 150: the refused name did not replace FIN.
		assertEquals("the e-mail upload kept the accepted name", "TAKEN FIN", Phone.text(h.textHiscoreName));
	}
}
