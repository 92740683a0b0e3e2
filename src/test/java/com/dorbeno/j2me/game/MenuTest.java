/*
 * Drives the front end from the main menu through the high-score, achievement, options, help and
 * credits screens, and checks what each one shows and how it responds to taps, drags, tilts and
 * keys. Most checks look at FrontEnd, GameApp and SoundBank statics, reaching private fields
 * through Phone.field. Settings and high scores are checked across a restart by pausing the app so
 * it saves them, changing the values in memory, and then reading the saved file back with the
 * game's own loader. The banner test and the sound test also follow the ad view and the SoundPool
 * and Vibrator shadows.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.fgol.sharkfree.R;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(GameTestRunner.class)
public class MenuTest
{
	/**
	 * Every test starts from here; the tap after ten frames is what moves the front end on to
	 * menuMain.
	 */
	private static Phone toMainMenu()
	{
		Phone phone = new Phone().start();
		return phone.frames(10).tap(400, 240).until("menuMain");
	}

	private static GuiControl control(String name)
	{
		return (GuiControl)Phone.field(FrontEnd.class, name);
	}

	/** Reads a file GameApp saved, as its load() does. */
	private static DataInputStream saved(Phone phone, String fileField) throws IOException
	{
		// The file name is read from GameApp's own constant, so these checks follow whatever name
		// GameApp saves under.
		return new DataInputStream(phone.app.openFileInput((String)Phone.field(GameApp.class, fileField)));
	}

	@Test
	public void localHiscoresShowTheTableAndKeepAPlayedGameAcrossARestart() throws IOException
	{
		Phone phone = toMainMenu();
		phone.tap(control("controlHiScores")).until("screenHiscores");
		assertEquals("screenHiscores", Phone.screen());
		HiscoreScreen s = FrontEnd.screenHiscores;
		assertEquals("1 2 3 4 5 6 7 8", Phone.text(s.textHiscorePlace));
		assertEquals("10,000 8,000 6,000 5,000 4,000 3,000 2,000 1,000", Phone.text(s.textHiscoreScore));
		assertEquals("20:00 15:00 12:00 10:00 08:00 07:00 05:00 03:00", Phone.text(s.textHiscoreTime));
		assertEquals("ACE BLUE CORAL DART ECHO FIN GILL HOOK", Phone.text(s.textHiscoreName));
		// The table tabs sit side by side on the screen
		for (int i = 0; i < 4; i++)
		{
			ClipRect r = s.ctrlHiscoreType[i].clipRect;
			// Each tab must start inside its screen, end within displayWidth once the screen's x0
			// is added, and end at or before the next tab's x0; the last tab has no next tab to
			// compare.
			assertTrue(r.x0 >= 0 && s.clipRect.x0 + r.x0 + r.w <= BaseScreen.displayWidth && (i == 3 || r.x0 + r.w <= s.ctrlHiscoreType[i + 1].clipRect.x0));
		}

		// A played game's row, as the game-over screen adds it; pausing the app saves the table
		GameApp.hiscoreTable.addHiscore(0, 5500, 3725, "GREATWHITESHARK");
		phone.pauseAndResume();
		// The name is spoiled in memory after the save, so if GREATWHITE comes back it must have
		// been read from the file; the name is also shown cut to ten characters.
		GameApp.hiscoreTable.setName(0, 3, "LOST");
		GameApp.hiscoreTable.loadHiscores(saved(phone, "cHiscoresFile"));
		phone.key("BACK").until("menuMain");
		assertEquals("menuMain", Phone.screen());
		phone.tap(control("controlHiScores")).until("screenHiscores");
		assertEquals("screenHiscores", Phone.screen());
		assertEquals("10,000 8,000 6,000 5,500 5,000 4,000 3,000 2,000", Phone.text(s.textHiscoreScore));
		assertEquals("20:00 15:00 12:00 1:02:05 10:00 08:00 07:00 05:00", Phone.text(s.textHiscoreTime));
		assertEquals("ACE BLUE CORAL GREATWHITE DART ECHO FIN GILL", Phone.text(s.textHiscoreName));
	}

	@Test
	public void achievementsShowRankingProgressAndMarkUnlockedOnesAndScrollByDrag()
	{
		Phone phone = toMainMenu();
		phone.tap(control("controlHiScores")).until("screenHiscores");
		assertEquals("screenHiscores", Phone.screen());
		phone.tapIn(FrontEnd.screenHiscores.ctrlAchievements).until("screenAchievements");
		assertEquals("screenAchievements", Phone.screen());
		ScreenAchievements a = FrontEnd.screenAchievements;
		assertEquals(0, a.getAchPercentage());
		int rows = a.getNumOfAchsVisible();

		// A hidden achievement shows up once unlocked, and counts towards the progress
		GameLogic.achievements[GameLogic.eAchSwam10000SG] = 1;
		phone.frames(2);
		assertEquals(rows + 1, a.getNumOfAchsVisible());
		assertTrue(a.getAchPercentage() > 0);

		// A drag upward of 200 pixels scrolls the list, which shows as a negative scrollY.
		phone.down(400, 400).move(400, 300).move(400, 200);
		assertTrue(a.scrollY < 0);
		phone.up(400, 200);
		phone.key("BACK").until("screenHiscores");
		assertEquals("screenHiscores", Phone.screen());
	}

	@Test
	public void optionsChangeControlsSoundVibrationAndSensitivityAndAreKeptAcrossARestart() throws IOException
	{
		Phone phone = toMainMenu();
		phone.tap(control("controlOptions")).until("screenOptions");
		assertEquals("screenOptions", Phone.screen());

		// Held upright: calibrating is refused with a dialog
		phone.tilt(0f, 9.81f, 0f);
		phone.tapIn(OptionsScreen.ctrlCalibrate);
		assertSame(OptionsScreen.dodgyCalibrateDialog, ScreenStack.currentDialog);
		phone.tapIn(OptionsScreen.ctrlDialogOK);
		assertNull(ScreenStack.currentDialog);
		phone.tilt(0f, 0f, 9.81f);
		phone.tapIn(OptionsScreen.ctrlCalibrate);
		assertNull(ScreenStack.currentDialog);
		assertFalse(FrontEnd.firstPlaySinceBoot);

		// Turning sound off clears both the option and SoundBank's own flag.
		phone.tapIn(OptionsScreen.ctrlSound);
		assertFalse(FrontEnd.sound);
		assertFalse(SoundBank.soundEnabled);
		phone.tapIn(OptionsScreen.ctrlVibrate);
		assertFalse(FrontEnd.vibration);
		SliderControl slider = OptionsScreen.ctrlSensitivity;
		// Drag the knob (kept in screen pixels) half the rail's width to the left
		int x = (slider.buttonImage.clipRect.x0 + slider.buttonImage.clipRect.w / 2) * 3 / 2, y = (slider.buttonImage.clipRect.y0 + slider.buttonImage.clipRect.h / 2) * 3 / 2;
		phone.down(x, y).move(x - slider.clipRect.w * 3 / 4, y).up(x - slider.clipRect.w * 3 / 4, y);
		// Sliding to the left brings the sensitivity below 65536, the value that is set again
		// further down.
		assertTrue(FrontEnd.tilt_sensitivity < 65536);
		int sensitivity = FrontEnd.tilt_sensitivity;
		phone.tapIn(OptionsScreen.ctrlTouch);
		assertTrue(FrontEnd.dpad_enabled);

		// Leaving the app saves the options; GameApp's next start loads that file
		phone.pauseAndResume();
		// These values are the opposite of what was chosen, so the asserts below can only pass if
		// loadOptions restored them from the saved file.
		FrontEnd.sound = FrontEnd.vibration = true;
		FrontEnd.dpad_enabled = false;
		FrontEnd.tilt_sensitivity = 65536;
		GameApp.frontEnd.loadOptions(saved(phone, "cOptionsFile"));
		assertFalse(FrontEnd.sound);
		assertFalse(FrontEnd.vibration);
		assertTrue(FrontEnd.dpad_enabled);
		assertEquals(sensitivity, FrontEnd.tilt_sensitivity);
	}

	@Test
	public void helpShowsControlsTipsCreditsAndAbout()
	{
		Phone phone = toMainMenu();
		phone.tap(control("controlAbout")).until("textAbout");
		assertEquals("textAbout", Phone.screen());
		TextLayout about = (TextLayout)Phone.field(FrontEnd.class, "textAbout");
		// The version shown comes from the user_version string resource.
		assertTrue(Phone.text(about).contains(" v" + phone.app.getString(R.string.user_version) + " "));
		// Every line lies inside the area that textAbout draws, which its box frames
		for (Object line : about.controlList)
		{
			ClipRect r = ((GuiContainer)line).clipRect;
			assertTrue(r.x0 >= 0 && r.y0 >= 0 && r.x0 + r.w <= about.clipRect.w && r.y0 + r.h <= about.clipRect.h);
		}
		phone.key("BACK").until("menuMain");
		assertEquals("menuMain", Phone.screen());

		phone.tap(control("controlHelp")).until("menuHelp");
		assertEquals("menuHelp", Phone.screen());
		phone.tap(control("controlHelpControls")).until("textControls");
		assertEquals("textControls", Phone.screen());
		ScreenLayout controls = (ScreenLayout)Phone.field(FrontEnd.class, "textControls");
		assertTrue(Phone.text(controls).startsWith("TILT CONTROLS"));
		phone.key("BACK").until("menuHelp");
		// The controls text is built again each time it opens, so the touch setting turns its
		// first words into TOUCH CONTROLS.
		FrontEnd.dpad_enabled = true;	// TOUCH in the options
		phone.tap(control("controlHelpControls")).until("textControls");
		assertTrue(Phone.text(controls).startsWith("TOUCH CONTROLS"));
		phone.key("BACK").until("menuHelp");
		assertEquals("menuHelp", Phone.screen());

		phone.tap(control("controlHelpTips")).until("screenTips");
		assertEquals("screenTips", Phone.screen());
		TipScreen tips = (TipScreen)Phone.field(FrontEnd.class, "screenTips");
		// PREV on the first tip goes to 8, and two NEXTs then go 8 → 0 → 1, so the tip index wraps
		// round in both directions.
		phone.tapIn(tips.ctrlPrev);
		assertEquals(8, tips.tip);
		assertEquals(TipScreen.strTips[8], Phone.text(tips.textMessage));
		phone.tapIn(tips.ctrlNext).tapIn(tips.ctrlNext);
		assertEquals(1, tips.tip);
		phone.key("BACK").until("menuHelp");
		assertEquals("menuHelp", Phone.screen());

		phone.tap(control("controlCredits")).until("textCredits");
		assertEquals("textCredits", Phone.screen());
		TextLayout credits = (TextLayout)Phone.field(FrontEnd.class, "textCredits");
		phone.frames(30);
		// After 30 frames the credits have scrolled up, which gives a negative iYScroll.
		assertTrue(credits.iYScroll < 0);
		// At the end of the text the credits close themselves
		phone.until(() -> "menuHelp".equals(Phone.screen()), 6000);
		assertEquals("menuHelp", Phone.screen());
	}

	@Test
	public void theBannerShowsOnMarkedScreensOnlyAndNeverWithNoAds()
	{
		Phone phone = new Phone().start();
		View ad = phone.app.findViewById(R.id.adview);
		phone.frames(10);
		// The banner is hidden before the main menu, shown on it, and hidden again on options.
		assertEquals(View.GONE, ad.getVisibility());
		phone.tap(400, 240).until("menuMain");
		assertEquals("menuMain", Phone.screen());
		assertEquals(View.VISIBLE, ad.getVisibility());
		phone.tap(control("controlOptions")).until("screenOptions");
		assertEquals("screenOptions", Phone.screen());
		assertEquals(View.GONE, ad.getVisibility());
		phone.key("BACK").until("menuMain");
		assertEquals("menuMain", Phone.screen());
		assertEquals(View.VISIBLE, ad.getVisibility());
		// Stopped and started again, the app loads a new banner, which the menu shows too
		phone.controller.pause().stop();
		phone.controller.restart().start().resume();
		ad = phone.frames(30).app.findViewById(R.id.adview);
		assertEquals(View.VISIBLE, ad.getVisibility());

		// Buying and turning on cheat 4 removes ads, and within two frames the banner disappears
		// even on the menu.
		GameApp.frontEnd.setCheatBought(4);
		GameApp.frontEnd.setCheatEnabled(4, true);
		phone.frames(2);
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void musicEffectsAndVibrationFollowTheOptionsInGame()
	{
		Phone phone = toMainMenu();
		// Menus play music track 0, and the game plays track 1 once its state reaches 2.
		assertEquals(0, SoundBank.musicGetCurrent());
		ShadowSoundPool sfx = shadowOf((SoundPool)Phone.field(SoundBank.class, "sfxPool"));
		int click = ((int[])Phone.field(SoundBank.class, "sfxSoundID"))[14];
		phone.tap(control("controlPlay")).until("screenIAP");
		assertEquals("screenIAP", Phone.screen());
		// The first recorded playback of the R.raw.silence resource is sound 14 of sfxSoundID,
		// which is the click from the PLAY tap.
		assertEquals(click, sfx.getResourcePlaybacks(R.raw.silence).get(0).soundId);
		phone.tapIn(IAPScreen.ctrlPlay).until("textInitialCalibrate");
		assertEquals("textInitialCalibrate", Phone.screen());
		phone.tapIn(control("controlCalibrate")).until(() -> GameScreen.game.gameState == 2, 600);
		assertEquals(1, SoundBank.musicGetCurrent());

		ShadowVibrator vibrator = shadowOf((Vibrator)phone.app.getSystemService(Context.VIBRATOR_SERVICE));
		GameLogic.player.inflictDamage(10);
		// One hit of 10 damage vibrates for 100 ms while vibration is on.
		assertEquals(100, vibrator.getMilliseconds());

		// Pause, OPTIONS: vibration and sound off
		phone.key("MENU");
		assertEquals("menuPause", Phone.dialog());
		phone.tap(GameScreen.ctrlPauseOptions).until("screenOptions");
		assertEquals("screenOptions", Phone.screen());
		phone.tapIn(OptionsScreen.ctrlVibrate).tapIn(OptionsScreen.ctrlSound);
		// Turning sound off also stops the music, so no track is current (-1).
		assertEquals(-1, SoundBank.musicGetCurrent());
		phone.key("BACK").until(() -> Phone.screen().equals("GameScreen") && GameScreen.game.gameState == 2, 300);
		// The recorded sounds and vibrations are cleared so that the checks below only see what
		// happens after resuming.
		sfx.clearPlayed();
		ShadowVibrator.reset();
		phone.key("MENU").tap(GameScreen.ctrlPauseResume).until(() -> !GameScreen.isPaused(), 100);
		assertEquals("none", Phone.dialog());
		GameLogic.player.inflictDamage(10);
		assertEquals(-1, SoundBank.musicGetCurrent());
		// With both options off, a hit plays no sound and does not vibrate.
		assertTrue(sfx.getResourcePlaybacks(R.raw.silence).isEmpty());
		assertEquals(0, vibrator.getMilliseconds());
	}
}
