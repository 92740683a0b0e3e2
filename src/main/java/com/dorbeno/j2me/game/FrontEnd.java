/*
 * Runs the menu side of the game as a stack of screens. It loads fonts and image sets, builds the
 * menus and text pages, and frames each opened screen inside a three-row cell layout that holds a
 * title, a content area and a bottom bar. startup must run before loadTitleScreen and open,
 * because every later step reads the fonts, images and controls that startup creates. Each frame,
 * process drives music, the fade, silent score upload, input and ad visibility, and paintInternal
 * draws the background, the current screen, any dialog and then the fade overlay. Options,
 * achievements, per-level scores, purchase flags and credit live in static fields that saveOptions
 * and loadOptions write to and read from a versioned stream.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.scoreloop.client.android.core.model.User;
import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.AnimImage;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.image.TextLayoutImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.MenuLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.gui.layout.TextScrollLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meImage;

// Front end - main menu
public class FrontEnd extends ScreenStack
{
	/**
	 * Set by the constructor. The static isLiteVersion and isAdsDisabled read the purchase flags
	 * through this field, so they need a constructed instance.
	 */
	static public FrontEnd instance;

	/**
	 * Set true by loadTitleScreen and by reload; nothing in this class sets it back to false.
	 */
	public static boolean loaded = false;
	/**
	 * Lets open calibrate the sensor and offer the saved-game prompt on its first call only.
	 */
	private static boolean firstTime = true;
	/**
	 * reallyPlayGame reads this to choose between the first-play loading page, which shows control
	 * help, and the ordinary loading page, which shows a tip. It is cleared after the first play
	 * and also when the saved game is continued.
	 */
	public static boolean firstPlaySinceBoot = true;
	
	//
	// Levels
	//
	
	public final static int cNumLevels = 1;	
	/**
	 * Index into the per-level arrays of ScreenOnlineProfile used by silentUploadHiscore. With
	 * cNumLevels at 1, saveOptions and loadOptions handle index 0 only.
	 */
	public static int level = 0;	// Current level being played

	// Menu constants
	public final static int defaultMenuFlags = 1;

	/**
	 * Each sequence is looked up by name in initMenuGraphics. A name that its image set lacks
	 * leaves the field null, and only a few of these fields are checked for that.
	 */
	static public ImageSequence 	gfxMenuTitle,
									gfxMenuPlay,
									gfxMenuHiscores,
									gfxMenuOptions,
									gfxMenuHelp,
									gfxMenuBack,
									gfxMenuControls,
									gfxMenuAbout,
									gfxMenuTips,
									gfxMenuCredits,
									gfxMenuHiscoreType[],
									gfxMenuUpload,
									gfxMenuFindTop,
									gfxMenuFindMe,
									gfxMenuAchievements,
									gfxMenuYes,
									gfxMenuNo,
									gfxMenuVibOn,
									gfxMenuVibOff,
									gfxMenuSoundOn,
									gfxMenuSoundOff,
									gfxMenuCalibrate,
									gfxMenuOk,
									gfxMenuEnterName,
									gfxMenuCancel,
									gfxMenuMenu,
									gfxProgress,
									gfxTips,
									gfxTipsNext,
									gfxTipsPrev,
									gfxDodgyDot,
									gfxMenuSliderRail,
									gfxMenuSliderButton,
									gfxUpsellPart2,
									gfxUpsellManeki,
									gfxMenuScoreloopLogo,
									gfxMenuScoreloopProfile,
									gfxMenuProfile,
									gfxMenuTick,
									gfxMenuEdit,
									
									gfxBackground,
									gfxSeaBackground,
									gfxWavesBackground,
									gfxAppStore,
									gfxAchs,
									gfxMenuEndGame,
									gfxMenuResume,
									gfxMenuReplay;
									
	/**
	 * Built from frame 0 of gfxMenuTitle. initMainLayout and onScreenOpen place it in row 1,
	 * column 0, beside the menus.
	 */
	static public IconImage iconMenuTitle;
	
	/**
	 * With three rows, the title row and the contents row both come out as 3-2 = 1 and the bottom
	 * bar as 3-1 = 2. The title icon and the screen contents therefore share row 1, in columns 0
	 * and 1.
	 */
	private final static int eMainLayoutNumRows = 3;
	private final static int eMainRowTitle = eMainLayoutNumRows-2;
	private final static int eMainRowContents = eMainLayoutNumRows-2;
	private final static int eMainRowBottomBar = eMainLayoutNumRows-1;
	
	/**
	 * imgBackground holds the tip picture behind the loading pages and is dropped when the game
	 * screen opens. imgBox is stretched as a frame behind the about page, the confirm screen and
	 * dialogs.
	 */
	public static j2meImage imgBackground = null, imgBox = null;
	
	/**
	 * isCredits, isTips and isControls have their images reloaded only while a screen that uses
	 * them is open; onScreenOpen unloads them otherwise, so only the open screen's pictures stay
	 * loaded.
	 */
	static public ImageSet imageset, isCredits, isTips, isControls, isBackground, isFishTank;
	
	// fonts
	static public BitmapFont font, fontSmall;
	
	// Icons
	private static IconImage iconBackButton;
	
	// Silent upload
	public final static int 	eSilentUploadingReady = 0,
								eSilentUploadingScore = 1,
								eSilentUploadingName = 2;
	/**
	 * While this is not eSilentUploadingReady, process runs updateSilentUpload instead of the
	 * hiscore and profile dialogs.
	 */
	public static int silentUploadState = eSilentUploadingReady;
	/**
	 * Captured when an upload starts, so the scoreValid flag of the right level is set even if
	 * level changes before the result arrives.
	 */
	public static int silentUploadLevel;
	
	// Main layout container
	private static CellLayout mainLayout = new CellLayout(eMainLayoutNumRows);
	
	////////////////////////////////////////////////////////////////////
	// Screens
	////////////////////////////////////////////////////////////////////
	
	public static SplashScreen splashScreen = new SplashScreen();		// Splash screen
	/**
	 * The screens are created in initScreens. onScreenOpen, process and paintInternal compare the
	 * current container with these fields by identity to choose layout, processing and drawing.
	 */
	public static HiscoreScreen screenHiscores;
	public static ScreenAchievements screenAchievements;
	public static OptionsScreen screenOptions;
	public static IAPScreen screenIAP;
	
	public static ScreenOnlineProfile screenOnlineProfile;
									
	/**
	 * open pushes this screen once, when a saved game can be continued. controlExecuted handles
	 * its yes and no controls.
	 */
	private static ConfirmScreen screenConfirm;
	
	/**
	 * Wrapped by controlHelpTips in initScreens so that the help menu can open it.
	 */
	private static TipScreen screenTips;
		
	////////////////////////////////////////////////////////////////////
	// Menu structure
	////////////////////////////////////////////////////////////////////

	// Main menu layout
	private static MenuLayout menuMain = new MenuLayout();
	/**
	 * Added to menuMain in this order by initMenus. controlExecuted matches them only while
	 * menuMain is the screen that reports the control.
	 */
	private static GuiControl controlPlay = new GuiControl(true),
							  controlHiScores = new GuiControl(true),
							  controlOptions = new GuiControl(true),
							  controlHelp = new GuiControl(true);
										
	// Options								
	public static MenuLayout menuOptions = new MenuLayout();
	/**
	 * The title is built as not selectable (false), unlike the three option entries.
	 */
	public static GuiControl controlOptionsTitle = new GuiControl(false),	// Screen title
							 controlOptionsSound = new GuiControl(true),
							 controlOptionsVibration = new GuiControl(true),
							 controlOptionsResetHiscores = new GuiControl(true);
	
	// texts
	private static TextScrollLayout textControls = new TextScrollLayout();
	private static TextLayout textCredits = new TextLayout();
	
	// Help
	private static MenuLayout menuHelp = new MenuLayout();
	/**
	 * controlHelpTips stays null until initScreens wraps the tip screen, so initMenus and
	 * setupMenuText must run after initScreens.
	 */
	private static GuiControl controlHelpTitle = new GuiControl(false),
	   							 controlHelpControls = new GuiControl(textControls),
	   							 controlHelpTips,
	   							 controlCredits = new GuiControl(textCredits);
								 
	// Initial load 	textview	
	private static TextLayout textInitialGameLoading = new TextLayout();								 

	/**
	 * Shown after the first loading page when tilt controls are active. setupInitialCalibrateText
	 * places controlCalibrate between its two paragraphs.
	 */
	private static TextLayout textInitialCalibrate = new TextLayout();
	private static GuiControl controlCalibrate = new GuiControl(true);
	/**
	 * A hint drawn by paintInternal under the calibration dot while GameApp.dodgyCalibratePosition
	 * is set.
	 */
	public static TextLayoutImage textIntroInfo;
	
	// Upsell
	private static GuiControl controlUpsellPart2 = new GuiControl(true),
							  controlAppStore = new GuiControl(true);

	/**
	 * Both flags are flipped from the options menu and stored in the options stream. vibrate
	 * checks the vibration flag before each buzz.
	 */
	public static boolean sound = true, 
						   vibration = true;
						   
	public static boolean shownFirstTip = false;						   
						   
	/**
	 * When true, defaultOptionsUpdateFromPart1 marks a nonzero old score as not yet uploaded and
	 * starts a silent upload.
	 */
	public static boolean canUploadHiScore = false;
	
	/**
	 * Chooses touch or tilt help text, and decides whether the first game starts directly or goes
	 * through the calibrate page first.
	 */
	public static boolean dpad_enabled = false;
	public static int tilt_sensitivity = 65536;
	
	/**
	 * The lite version is the case where purchase flag 3 is not enabled. Ads are turned off when
	 * flag 3 or flag 4 is enabled, so the full version also hides ads.
	 */
	public static boolean isLiteVersion() { return !instance.isCheatEnabled(3); }
	public static boolean isAdsDisabled() { return instance.isCheatEnabled(4) || instance.isCheatEnabled(3); }

	/**
	 * Holds the last index picked by setupNextTip, which is also the frame of gfxTips that is
	 * shown.
	 */
	public static int currentTip = 0;
	
	/**
	 * Changed only by addCredit, setCredit and loadOptions. It is the last field written to the
	 * options stream.
	 */
	private static int iCredit = 0;	// How many credits a player has
	private static boolean iOutstandingVideo = false;
	/**
	 * Indexed by purchase number from 0 to eMaxIAPs-1. saveOptions writes each entry as an
	 * enabled/bought pair.
	 */
	public static boolean[] cheatsEnabled = new boolean[GameApp.eMaxIAPs],   // Which options they're allowed to use
						   	cheatsBought = new boolean[GameApp.eMaxIAPs];	// Which ones they've bought
						   
	/**
	 * Grows through stashEarnedCredit. It is kept apart from iCredit and is not part of the saved
	 * options.
	 */
	private static int iStashedCredit = 0;	// The credit earned in-game
						   
	/**
	 * Written through setCheatBoughtCache and setCheatEnabledCache. Each write also sets the
	 * matching cheatsOutOfSync entry, and nothing in this class clears those entries.
	 */
	public static boolean[] cheatsEnabledCache = new boolean[GameApp.eMaxIAPs],
						   	cheatsBoughtCache = new boolean[GameApp.eMaxIAPs],
							// Set whenever a cached cheat value changes
						    cheatsOutOfSync = new boolean[GameApp.eMaxIAPs];		
								
	/**
	 * Adds to the in-game stash. A negative value lowers it.
	 */
	public void stashEarnedCredit(int aValue)
	{
		iStashedCredit+= aValue;
	}
	
	public int getStashedCredit()
	{
		return iStashedCredit;
	}						   
	
	/**
	 * The index must lie in 0..eMaxIAPs-1. The check only logs a stack trace and carries on, so an
	 * index outside that range still reaches the array write and throws
	 * ArrayIndexOutOfBoundsException. A bought flag can only be set, never cleared, here.
	 */
	public void setCheatBoughtCache(int cheat)
	{
		if (cheat < 0 || cheat >= GameApp.eMaxIAPs)
		{
			Log.i("HungryShark", "Assertion Failure: (cheat >= 0) && (cheat < GameApp.eMaxIAPs)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[200]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		cheatsBoughtCache[cheat] = true;
		cheatsOutOfSync[cheat] = true;
	}
	
	/**
	 * Same index rule as setCheatBoughtCache. The given value is stored, and the entry is flagged
	 * as changed whether or not the value differs.
	 */
	public void setCheatEnabledCache(int cheat, boolean val)
	{
		if (cheat < 0 || cheat >= GameApp.eMaxIAPs)
		{
			Log.i("HungryShark", "Assertion Failure: (cheat >= 0) && (cheat < GameApp.eMaxIAPs)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[206]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		cheatsEnabledCache[cheat] = val;
		cheatsOutOfSync[cheat] = true;
	}
		
	// About
	private static TextLayout textAbout = new TextLayout();
	/**
	 * The about button sits in mainLayout, not in a menu. Executing it rebuilds textAbout through
	 * setupAboutText.
	 */
	private static GuiControl controlAbout = new GuiControl(textAbout);

	// Fade
	public static int cFadeDuration = 16384;
	/**
	 * Sea scroll offset in 16.16 fixed point. drawBackground keeps it between 0 and the sea image
	 * width shifted by 16.
	 */
	int fp_x = 0;
	/**
	 * An ARGB colour. drawForeground keeps its RGB and replaces the alpha; drawEmptyBackground
	 * fills the screen with it exactly as it is.
	 */
	public static int colFade = 0xFF00003F;
	/**
	 * Counts up toward cFadeDuration while screenState is 0 and down while it is 2 or 3.
	 * drawForeground turns it into the opacity of the overlay.
	 */
	public static int fade_time = 0;
	
	/**
	 * shark_time collects frame time. Each time it passes cSharkFrameDuration, the menu shark
	 * moves forward one frame.
	 */
	int cSharkFrameDuration = 8192, shark_time = 0, shark_frame = 0;
	
	/**
	 * On low-end devices, records that looping sound effects were saved and stopped for an in-game
	 * dialog, so they are restored only once after the dialog closes.
	 */
	boolean havePausedLoops = false;
	
	// Loading tip screen
	private static TextLayout textGameLoading = new TextLayout();
	
	/**
	 * The arrays are static, so constructing a second instance clears the purchase and cache flags
	 * that every other user reads.
	 */
	public FrontEnd()
	{
		int i;
		
		for(i=0;i<GameApp.eMaxIAPs;++i)
		{
			cheatsEnabled[i] = cheatsBought[i] = false;
			cheatsEnabledCache[i] = cheatsBoughtCache[i] = false;
			cheatsOutOfSync[i] = false;
		}
		
		instance = this;
	}
	
	// Purpose: kick in-game stuff off
	public void startup()
	{
		// The calls depend on this order. Fonts come before menu and help text; graphics come
		// before the title icon used by the layout; screens come before menus, since initScreens
		// creates controlHelpTips; and menu text comes before initMainLayout, so the back key
		// already has its image when the layout is computed.
		Log.i("HungryShark", "STARTUP");
		
		initFonts();
		initMenuGraphics();
				
		initScreens();
		initMenus();
		
		setupMenuText();
		initMainLayout();
	}

	/**
	 * Each font is loaded from its own image set, and its spacing and offsets are set after
	 * construction. The large font and the score font are stored on GameScreen rather than in this
	 * class.
	 */
	public void initFonts()
	{
		ImageSet is;

		is = new ImageSet("/mediumfont.is", true);
		
		font = new BitmapFont(is, "mediumfont-in");
		
		font.iSpacing = -1;
		font.iOffsetTop = -2;
		font.iOffsetBottom = -2;

		is = new ImageSet("/smallfont.is", true);

		fontSmall = new BitmapFont(is, "smallfont-in");
		fontSmall.iSpacing = 0;
		fontSmall.iOffsetTop = -2;
		fontSmall.iOffsetBottom = -2;

		is = new ImageSet("/largefont.is", true);
		
		GameScreen.fontGame = new BitmapFont(is, "largefont-in");
		GameScreen.fontGame.iSpaceWidth = 8;
		GameScreen.fontGame.iSpacing = -2;
		GameScreen.fontGame.iOffsetTop = -2;
		GameScreen.fontGame.iOffsetBottom = -2;
		
		is = new ImageSet("/scorefont.is", true);

		GameScreen.fontScore = new BitmapFont(is, "scorefont-in");
		GameScreen.fontScore.iSpacing = 0;
		GameScreen.fontScore.iOffsetTop = 0;
		GameScreen.fontScore.iOffsetBottom = 0;
	}

	public void initMenuGraphics()
	{
		// The menu and background sets are created with true, while the credits, tips and controls
		// sets are created with false. onScreenOpen reloads the images of the last three on
		// demand.
		imageset = new ImageSet("/menu.is", true);
		isCredits = new ImageSet("/credits.is", false);
		isTips = new ImageSet("/tips.is", false);
		isControls = new ImageSet("/controls.is", false);
		
		isBackground = new ImageSet("/menubg.is", true);
		
		// Most sequences come from the menu set. The slider, hiscore type 1 to 3 and background
		// sequences come from the background set, which unload and reload handle.
		gfxAchs = imageset.getImageSequence("achievement-icon");
		
		// If the achievement icon is missing, the code only logs a stack trace; loading continues
		// with the field left null.
		if (gfxAchs == null)
		{
			Log.i("HungryShark", "Assertion Failure: gfxAchs!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[279]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		gfxMenuTitle = imageset.getImageSequence("title");
		gfxMenuPlay = imageset.getImageSequence("play");
		gfxMenuHiscores = imageset.getImageSequence("hiscores");
		gfxMenuOptions = imageset.getImageSequence("options");
		gfxMenuHelp = imageset.getImageSequence("help");
		gfxMenuBack = imageset.getImageSequence("back");
		gfxMenuAbout = imageset.getImageSequence("about");
		gfxMenuControls = imageset.getImageSequence("controls");
		gfxMenuTips = imageset.getImageSequence("tips");
		gfxMenuCredits = imageset.getImageSequence("credits");
		
		gfxTipsPrev = imageset.getImageSequence("leftarrow");
		gfxTipsNext = imageset.getImageSequence("rightarrow");
		
		gfxProgress = imageset.getImageSequence("Loading");

		gfxMenuSliderRail = isBackground.getImageSequence("slider-rail");
		gfxMenuSliderButton = isBackground.getImageSequence("slider-button");
		
		gfxUpsellPart2 = imageset.getImageSequence("part2");
		gfxUpsellManeki = imageset.getImageSequence("upsell-maneki");
		
		// Four hiscore type images. Index 0 comes from the menu set and indexes 1 to 3 come from
		// the background set.
		gfxMenuHiscoreType = new ImageSequence[4];

		gfxMenuHiscoreType[0] = imageset.getImageSequence("local");
		gfxMenuHiscoreType[1] = isBackground.getImageSequence("today");
		gfxMenuHiscoreType[2] = isBackground.getImageSequence("country");
		gfxMenuHiscoreType[3] = isBackground.getImageSequence("global");
		
		gfxMenuUpload = imageset.getImageSequence("upload");
		gfxMenuFindTop = imageset.getImageSequence("topscores");
		gfxMenuFindMe = imageset.getImageSequence("findme");
		gfxMenuAchievements = imageset.getImageSequence("achievements");
		gfxMenuYes = imageset.getImageSequence("yes");
		gfxMenuNo = imageset.getImageSequence("no");
		gfxMenuVibOn = imageset.getImageSequence("vibrate-on");
		gfxMenuVibOff = imageset.getImageSequence("vibrate-off");
		gfxMenuSoundOn = imageset.getImageSequence("sound-on");
		gfxMenuSoundOff = imageset.getImageSequence("sound-off");
		gfxMenuCalibrate = imageset.getImageSequence("calibrate");
		gfxMenuOk = imageset.getImageSequence("ok");
		gfxMenuEnterName = imageset.getImageSequence("entername");
		gfxMenuCancel = imageset.getImageSequence("cancel");
		gfxMenuMenu = imageset.getImageSequence("menubutton");
		gfxTips = isTips.getImageSequence("tip");
		gfxDodgyDot = imageset.getImageSequence("dodgydot");
		
		gfxMenuScoreloopLogo = imageset.getImageSequence("scoreloop-badge");
		gfxMenuScoreloopProfile = imageset.getImageSequence("scoreloop-profile");
		gfxMenuProfile = imageset.getImageSequence("profile");
		gfxMenuTick = imageset.getImageSequence("tick");
		gfxMenuEdit = imageset.getImageSequence("edit");
		
		// Create main title icon
		iconMenuTitle = new IconImage(gfxMenuTitle,0);
		
		// drawBackground uses these three sequences on every menu frame. The checks below only log
		// when one of them is missing.
		gfxBackground = isBackground.getImageSequence("bg");
		gfxSeaBackground = isBackground.getImageSequence("sea");
		gfxWavesBackground = isBackground.getImageSequence("waves");
		
		if (gfxMenuSliderRail == null)
		{
			Log.i("HungryShark", "Assertion Failure: gfxMenuSliderRail != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[340]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if (gfxBackground == null)
		{
			Log.i("HungryShark", "Assertion Failure: gfxBackground != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[341]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if (gfxSeaBackground == null)
		{
			Log.i("HungryShark", "Assertion Failure: gfxSeaBackground != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[342]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if (gfxWavesBackground == null)
		{
			Log.i("HungryShark", "Assertion Failure: gfxWavesBackground != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[343]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// paintInternal tests imgBox for null before each draw.
		imgBox = ImageSet.loadImage("/highscorebg.png");		

		gfxAppStore = imageset.getImageSequence("upsell");
		
		// Logs the images that are currently resident after all the menu sets are created.
		ImageSet.printResidentImagesGlobal();
	}
	
	// Purpose: set up the frontend screens
	public void initScreens()
	{
		// Any exception stops the creation of the screens that remain. The exception is only
		// logged, so those screen fields stay null.
		try
		{
			screenHiscores = new HiscoreScreen();
			screenHiscores.setupHiscoreScreen();
			
			screenAchievements = new ScreenAchievements();
			
			screenOnlineProfile = new ScreenOnlineProfile();
			
			screenTips = new TipScreen();
			
			screenIAP = new IAPScreen();

			// Must exist before initMenus adds it to menuHelp and before setupMenuText gives it an
			// image.
			controlHelpTips = new GuiControl(screenTips);

			screenConfirm = new ConfirmScreen("SAVED GAME", "Continue?");
			// Sends the yes and no controls of the confirm screen to controlExecuted.
			screenConfirm.controlHandler = this;
	
			// Created last, so an exception in an earlier constructor leaves screenOptions null as
			// well.
			screenOptions = new OptionsScreen();
		} catch(Exception e)
		{
			Log.i("HungryShark", "\n\n*******************************************************\n" + 
								 "FrontEnd.initScreens - " + e + "\n" +
								 "*******************************************************\n\n");
			e.printStackTrace();
		}
	}
	
	public void initMenus()
	{
		// Entries appear in each menu in the order they are added.
		menuMain.addControl(controlPlay);		
		menuMain.addControl(controlHiScores);		
		menuMain.addControl(controlOptions);		
		menuMain.addControl(controlHelp);		

		// Options
		menuOptions.addControl(controlOptionsTitle);
		menuOptions.addControl(controlOptionsSound);
		menuOptions.addControl(controlOptionsVibration);
		menuOptions.addControl(controlOptionsResetHiscores);
		
		// Help
		menuHelp.addControl(controlHelpTitle);		
		menuHelp.addControl(controlHelpControls);		
		menuHelp.addControl(controlHelpTips);		
		menuHelp.addControl(controlCredits);		
	}
	
	// Purpose: sets up the main layout
	public void initMainLayout()
	{
		// Control events from the main layout, such as about, upsell and back, arrive in
		// controlExecuted.
		mainLayout.controlHandler = this;
		
		// Set up layout
		mainLayout.setRow(0, 1, 2);
		// onScreenOpen later changes row 0's flags with setRowFlags and refills cells per screen;
		// these calls give the starting arrangement.
		mainLayout.setRow(1, 2, 8);
		mainLayout.setRow(2, 2, 1);

		// The title icon starts in row 1, column 0. onScreenOpen replaces this cell for the
		// screens that have their own title.
		mainLayout.setCell(eMainRowTitle, 0, iconMenuTitle, 1, 0);
		
		mainLayout.setCell(eMainRowBottomBar, 0, null, 1, 0);
		// The back key goes in the right-hand cell of the bottom bar. The left cell is left empty.
		mainLayout.setCell(eMainRowBottomBar, 1, ctrlRightSoftKey, -1, 3);
		
		mainLayout.addControl(controlAbout);
		
		// Only one upsell control is added: the store link in the lite version, the second-part
		// link otherwise. setupMenuText chooses the image with the same test, so both calls must
		// see the same purchase flags.
		if (isLiteVersion())
		{
			mainLayout.addControl(controlAppStore);
		} else
		{
			mainLayout.addControl(controlUpsellPart2);
		}
				
		// Lays out the cells once the back key, title and upsell control all have their images.
		mainLayout.layout();
	}
	
	public void setupMenuText()
	{
		BitmapFont theFont = font;
		
		// Back button
		iconBackButton = new MenuImage(gfxMenuBack,0);
		// The back key keeps this image on every screen. Only its hidden flag changes.
		ctrlRightSoftKey.controlImage = iconBackButton;
		
		// Menu buttons
		controlPlay.controlImage = new MenuImage(gfxMenuPlay,0);
		controlHiScores.controlImage = new MenuImage(gfxMenuHiscores,0);
		controlOptions.controlImage = new MenuImage(gfxMenuOptions,0);
		controlHelp.controlImage = new MenuImage(gfxMenuHelp,0);
		controlAbout.controlImage = new MenuImage(gfxMenuAbout,0);

		// Options
		controlOptionsTitle.controlImage = new TextImage(GameScreen.fontGame, "OPTIONS");
		// The image follows the flag at the moment of this call. controlExecuted swaps imgSeq on
		// each toggle, but a later loadOptions does not update it.
		controlOptionsSound.controlImage = new MenuImage(sound?gfxMenuSoundOn:gfxMenuSoundOff,0);
		controlOptionsVibration.controlImage = new MenuImage(vibration?gfxMenuVibOn:gfxMenuVibOff,0);
		controlOptionsResetHiscores.controlImage = new TextImage(theFont, "Reset Hiscores");
		
		// Help
		controlHelpTitle.controlImage = new TextImage(GameScreen.fontGame, "HELP");
		controlHelpControls.controlImage = new MenuImage(gfxMenuControls,0);
		controlHelpTips.controlImage = new MenuImage(gfxMenuTips,0);
		controlCredits.controlImage = new MenuImage(gfxMenuCredits,0);
		
		// Calibrate button
		controlCalibrate.controlImage = new MenuImage(gfxMenuCalibrate,0);
		// Starts empty and is then given the calibration hint in the normal font.
		textIntroInfo = new TextLayoutImage(257, font, "");
		textIntroInfo.setText(font, "Make sure screen is angled slightly towards the ceiling.");
		
		// Setup upsell button
		if (isLiteVersion())
		{
			// The lite version shows a still store image; otherwise the second-part link is
			// animated from gfxUpsellManeki.
			controlAppStore.controlImage = new MenuImage(gfxAppStore,0);
		} else
		{
			controlUpsellPart2.controlImage = new AnimImage(gfxUpsellManeki,8);
		}
	}

	/**
	 * Rebuilt each time textControls opens, so switching between touch and tilt in the options
	 * changes the help text the next time it is shown.
	 */
	public void setupHelpText()
	{		
		textControls.textLayout.iLayoutFlags = 1;
		textControls.textLayout.clearText();
		
		// The control image is looked up from isControls while the text is built. onScreenOpen
		// reloads that set right after calling this method.
		if (dpad_enabled)
		{
			// Help text
			textControls.textLayout.formatText(GameScreen.fontGame, "TOUCH CONTROLS\n\n");
			textControls.textLayout.addImage(isControls.getImageSequence("dpad-info"), 0);
			textControls.textLayout.formatText(GameScreen.fontGame, "\n\n1. Drag to move\n2. Drag further to Boost");
		} else
		{				
			textControls.textLayout.formatText(GameScreen.fontGame, "TILT CONTROLS\n\n");
			textControls.textLayout.addImage(isControls.getImageSequence("tilt-info"), 0);
			textControls.textLayout.formatText(GameScreen.fontGame, "\n1. Tilt device to move\n2. Press screen to Boost");
		}
		
		textControls.textLayout.layout();
	}
	
	/**
	 * The first-play loading page combines a loading header with the same control help as
	 * setupHelpText. reallyPlayGame builds it just before replacing the screen.
	 */
	public void setupInitialLoadingText()
	{
		textInitialGameLoading.iLayoutFlags = 3;
		textInitialGameLoading.clearText();
		
		textInitialGameLoading.formatText(GameScreen.fontGame, "LOADING...\n\n\n");
		
		if (dpad_enabled)
		{
			textInitialGameLoading.formatText(GameScreen.fontGame, "TOUCH CONTROLS\n");
			textInitialGameLoading.addImage(isControls.getImageSequence("dpad-info"), 0);
			textInitialGameLoading.formatText(GameScreen.fontGame, "\n1. Drag to move\n2. Drag further to Boost");
		} else
		{
			textInitialGameLoading.formatText(GameScreen.fontGame, "TILT CONTROLS\n");
			textInitialGameLoading.addImage(isControls.getImageSequence("tilt-info"), 0);
			textInitialGameLoading.formatText(GameScreen.fontGame, "\n1. Tilt device to move\n2. Press screen to Boost");
		}
	
		textInitialGameLoading.layout();
	}	
	
	/**
	 * The calibrate button is placed inside the text, so pressing it reaches controlExecuted as
	 * controlCalibrate.
	 */
	public void setupInitialCalibrateText()
	{
		BitmapFont theFont = font;

		textInitialCalibrate.iLayoutFlags = 3;
		textInitialCalibrate.clearText();
		
		textInitialCalibrate.formatText(theFont, "Press the button to centre the tilt sensor\n\n");
		textInitialCalibrate.addControl(controlCalibrate);
		textInitialCalibrate.formatText(theFont, "\n\n(alternate touch controls available\nfrom the Options Screen)");
		
		textInitialCalibrate.layout();
	}
	
	
	// About=====================================================================================
	
	public void setupAboutText()
	{
		// Rebuilt each time the about control is executed, so the version string is read at that
		// moment.
		BitmapFont theFont = fontSmall;
		
		textAbout.iLayoutFlags = 129;
		textAbout.clearText();
		
		textAbout.formatText(GameScreen.fontGame, "About\n\n");
		textAbout.formatText(font, "Hungry Shark v"+Application.instance.getVersionString()+"\n\n");
		textAbout.formatText(theFont, "(c) 2010-2011 Bluefin Studio\n\nDesigned, Developed and Published\nby Bluefin Studio\n\n");
		textAbout.formatText(theFont, "www.bluefinstudio.example");
		
		textAbout.layout();
	}
	
	/**
	 * Rebuilds the loading page with a random tip. reallyPlayGame and the confirm screen's yes
	 * button call it before showing textGameLoading.
	 */
	public void setupNextTip()
	{
		textGameLoading.iLayoutFlags = 3;
		textGameLoading.clearText();
		
		textGameLoading.formatText(GameScreen.fontGame, "LOADING...\n\n");
		textGameLoading.formatText(GameScreen.fontGame, "TIP:\n\n");
		
		// randRange(0,8) picks the tip. The same index selects both the gfxTips frame and the
		// switch case below, so the frames of the tip set and these nine texts must stay in the
		// same order. Any value outside 0..8 leaves the text empty while the image is still added.
		currentTip = GameLogic.randRange(0,8);
		textGameLoading.addImage(gfxTips, currentTip);
		
		String tipText = "";
		
		switch(currentTip)
		{
		case 0:
			tipText = "\nThe shark's health slowly depletes, it must eat to stay alive.";
			break;
			
		case 1:
			tipText = "\nTouch anywhere on screen to use boost, this speeds up the shark and increases its attack power.";
			break;
			
		case 2:
			tipText = "\nAvoid mines and jellyfish - they don't taste too good!";
			break;
		
		case 3:
			tipText = "\nSome types of prey will fight back, so time your attacks carefully.";
			break;
		
		case 4:
			tipText = "\n10 sunken items are hidden in and around the sea bed, collect them for big points.";
			break;
			
		case 5:
			tipText = "\nThe more the shark eats, the bigger and more powerful it becomes.";
			break;
			
		case 6:
			tipText = "\nKnock the fishermen into the water by ramming their boats at speed, then it's payback time!";
			break;
			
		case 7:
			tipText = "\nGain point multipliers by eating many creatures in quick succession.";
			break;	
			
		case 8:		
			tipText = "\nExplore the ocean depths to discover weird and wonderful food.";
			break;	
		}
		
		// Each tip text begins with a newline, so it starts on the line below the tip image.
		textGameLoading.formatText(fontSmall, tipText);
		
		textGameLoading.layout();
	}		
	
	/**
	 * Called each time the credits page opens. It runs after isCredits is reloaded, so the
	 * portrait sequences can be looked up.
	 */
	public void setupCreditsText()
	{
		BitmapFont theFont = fontSmall, theFontTitle = GameScreen.fontGame;
			
		textCredits.iLayoutFlags = 1;
		textCredits.clearText();
		
		// The text starts and ends with eleven blank lines in the title font. process scrolls the
		// page and pops it once scroll reports that it cannot move further.
		textCredits.formatText(theFontTitle, "\n\n\n\n\n\n\n\n\n\n\n");
		textCredits.formatText(theFontTitle, "HUNGRY SHARK\n\n");
		textCredits.formatText(theFont, "Designed, Developed and Published\nby Bluefin Studio\n\n\n");
		
		textCredits.formatText(theFontTitle, "Design\n\n");
		textCredits.addImage(isCredits.getImageSequence("alexm"), 0);
		textCredits.formatText(font, "Alex Morgan\n");
		textCredits.addImage(isCredits.getImageSequence("samr"), 0);
		textCredits.formatText(font, "Sam 'Ace' Reed\n\n\n");

		textCredits.formatText(theFontTitle, "Coding\n\n");
		textCredits.addImage(isCredits.getImageSequence("tomf"), 0);
		textCredits.formatText(font, "Tom Fielding\n");
		textCredits.addImage(isCredits.getImageSequence("joew"), 0);
		textCredits.formatText(font, "Joe Winter\n");
		textCredits.addImage(isCredits.getImageSequence("benc"), 0);
		textCredits.formatText(font, "Ben Carter\n\n\n");
		
		textCredits.formatText(theFontTitle, "Art\n\n");
		textCredits.addImage(isCredits.getImageSequence("alexm"), 0);
		textCredits.formatText(font, "Alex Morgan\n");
		textCredits.addImage(isCredits.getImageSequence("danh"), 0);
		textCredits.formatText(font, "Dan Hale\n\n\n");
		
		textCredits.formatText(theFontTitle, "Quality Assurance\n\n");
		textCredits.addImage(isCredits.getImageSequence("leon"), 0);
		textCredits.formatText(font, "Leo North\n");
		textCredits.addImage(isCredits.getImageSequence("ninak"), 0);
		textCredits.formatText(font, "Nina Kovac\n\n\n");
		
		textCredits.formatText(theFontTitle, "Special Thanks\n\n");
		textCredits.addImage(isCredits.getImageSequence("ivop"), 0);
		textCredits.formatText(theFont, "\nDr Ivo Petrenko of the Lithuanian Institute of Marine Biology\n\n");
		textCredits.addImage(isCredits.getImageSequence("maxs"), 0);
		textCredits.formatText(theFont, "\nMax 'The Doctor' Stone\n\n\n\n\n");
		
		textCredits.addImage(isCredits.getImageSequence("fgol"), 0);
		textCredits.formatText(font, "\n\n\n\n");
		textCredits.addImage(isCredits.getImageSequence("fin"), 0);
		textCredits.formatText(font, "\nFin\n");
		textCredits.formatText(theFontTitle, "\n\n\n\n\n\n\n\n\n\n\n");
		
		textCredits.layout();
	}
	
	/**
	 * Resets any text layout to a single block in one font and lays it out in one call.
	 */
	public static void setupSimpleTextLayout(TextLayout tl, int iLayoutFlags, BitmapFont font, String text)
	{
		tl.iLayoutFlags = iLayoutFlags;
		tl.clearText();
		
		tl.formatText(font, text);
		
		tl.layout();
	}
	
	// Purpose: load the menu 
	public void loadTitleScreen()
	{
		// The splash screen is pushed without a transition. The garbage collection afterwards runs
		// once the menu resources are set up.
		GameApp.setAppLoading();
		
		// Show the splash screen
		pushScreen(splashScreen, false);
		
		Application.gc();
		
		loaded = true;
	}
	
	public void unload()
	{
		Application.printMemoryStatus();
		
		Log.i("HungryShark", "FrontEnd.unload()");
		
		// currentContainer is null until a screen has been pushed, so the close is skipped then.
		if (currentContainer != null)
		{
			currentContainer.close();
		}

		// unload drops the background reference and unloads the background image set. reload
		// reverses only the second step.
		backgroundImage = null;	// Drop reference to the background image
		isBackground.unloadImages();

		Application.printMemoryStatus();
	}
	
	// Purpose: reload the front end
	public void reload()
	{
		Log.i("HungryShark", "FrontEnd.reload()");
		Application.printMemoryStatus();

		// Brings back the background images that unload released.
		isBackground.reloadImages();
		
		Application.printMemoryStatus();

		// Clears the key state before the menus run again.
		resetKeys();
		loaded = true;
	}

	public void open()
	{
		Log.i("HungryShark", "FrontEnd.open()");
		// menuMain becomes the bottom screen of the stack.
		super.open(menuMain);

		setBackgroundColour(0xFF000000);
		
		if (firstTime)
		{			
			// Calibrate sensor
			GameApp.calibrateSensor();
						
			// Cleared after the sensor is calibrated, so later calls to open neither recalibrate
			// nor show the prompt again.
			firstTime = false;
		
			// See if to present player with continue dialog
			if (GameApp.continueGameAvailable)
			{
				// Pushed over the main menu. The back key stays hidden on this screen, so only yes
				// or no can close it.
				pushScreen(screenConfirm, true);
			}
		}
	}

	// A new screen container was just pushed. Initialize it
	public void onScreenOpen(ScreenLayout container)
	{
		Log.i("HungryShark", "FrontEnd.onScreenOpen " + BaseScreen.displayWidth + 'x' + BaseScreen.displayHeight);
		
		// The game screen gets the whole display and no framing; the tip picture is dropped
		// because nothing draws it while the game is open.
		if ((container == GameApp.gameScreen) && container != textGameLoading)
		{
			// Hide everything, make fullscreen
			container.clipRect.w = (short)BaseScreen.displayWidth;
			container.clipRect.h = (short)BaseScreen.displayHeight;
			
			imgBackground = null;	// Delete background TIP image if it exists
			
			container.layout();

		} else if ((container == textGameLoading) || (container == textInitialGameLoading) || (container == textInitialCalibrate))
		{
			// Hide everything, make fullscreen
			container.clipRect.w = (short)BaseScreen.displayWidth;
			// The loading and calibrate pages also cover the whole display and draw their own
			// background in paintInternal.
			container.clipRect.h = (short)BaseScreen.displayHeight;
			
			// Control images are needed only on the first-play loading page, and tip images only
			// on the ordinary loading page. Every other page here unloads both sets.
			if (container == textInitialGameLoading)
			{
				isControls.reloadImages();
			} else
			{
				isControls.unloadImages();
			}						
			
			if (container == textGameLoading)
			{
				isTips.reloadImages();
			} else
			{
				isTips.unloadImages();
			}						
			
			// Pop calibrate screen quickly, as it doesn't pop itself
			if (container == textInitialCalibrate)
			{
				// The calibrate page is pushed from setScreenState on top of the first-play
				// loading page. Popping the page beneath it here means that leaving calibration
				// does not return to that loading page.
				popPreviousScreen();
			}
			
			// On low-end devices the tip picture is not loaded, so drawEmptyBackground fills the
			// screen with colFade instead.
			if (!Application.crapDevice)
			{
				if (imgBackground == null)
				{
					imgBackground = ImageSet.loadImage("/tip.png");
				}
			}

			// The back key is hidden while a loading or calibrate page is open.
			ctrlRightSoftKey.hidden = true;
		} else
		{
			// Every other screen is framed by mainLayout and goes into row 1, column 1. The
			// branches below then choose what shares the title row and row 1, column 0.
			mainLayout.clipRect.w = (short)BaseScreen.displayWidth;
			mainLayout.clipRect.h = (short)BaseScreen.displayHeight;
					
			// Now, stuff the container in the main content area, sort out surrounding elements
			mainLayout.setCell(eMainRowContents, 1, container, 1, 0);
			// Row 0 keeps flag 2 except on the options screen, which sets it to 0.
			mainLayout.setRowFlags(0, 2);
			
			// The hiscores screen puts its title in row 0 and its button column in row 1, column
			// 0.
			if (container == screenHiscores)
			{
				mainLayout.setCell(0, 0, screenHiscores.textHiscoreTitle, 1, 3);
				mainLayout.setCell(1, 0, screenHiscores.cellButtons, 1, 0);
				
				mainLayout.setCell(1, 1, container, 3, 0);
			} else if (container == screenAchievements) {
				mainLayout.setCell(0, 0, screenAchievements.textAchievementsTitle, 1, 3);
				mainLayout.setCell(1, 0, null, 0, 0);
				
				mainLayout.setCell(1, 1, container, 1, 0);
			} else if (container == screenOnlineProfile) {
				mainLayout.setCell(0, 0, ScreenOnlineProfile.textOnlineProfileTitle, 1, 3);
				mainLayout.setCell(1, 0, null, 0, 0);
				
				mainLayout.setCell(1, 1, container, 1, 0);
			} else if ((container == menuMain) || (container == menuOptions) || (container == menuHelp))
			{
				// The three menus clear row 0 and show the title icon next to the menu in row 1.
				mainLayout.setCell(0, 0, null, 1, 0);
				mainLayout.setCell(1, 0, iconMenuTitle, 1, 0);
			} else if (container == textAbout)
			{
				mainLayout.setCell(0, 0, null, 1, 0);
				mainLayout.setCell(1, 0, null, 0, 0);
				mainLayout.setCell(1, 1, container, 1, 3);
			} else if (container == screenOptions)
			{				
				// The options screen clears its whole title area, so it has no title or icon.
				mainLayout.setRowFlags(0, 0);
				mainLayout.setCell(0, 0, null, 0, 0);
				mainLayout.setCell(1, 0, null, 0, 0);
				mainLayout.setCell(1, 1, container, 1, 0);
			} else
				if ((container == screenOptions) || (container == screenIAP))
				{
					// The IAP screen shows its upgrades title in row 0.
					if (container == screenIAP)
					{
						mainLayout.setCell(0, 0, IAPScreen.textUpgradesTitle, 1, 3);
					} else
					{
						mainLayout.setRowFlags(0, 0);
						mainLayout.setCell(0, 0, null, 0, 0);
					}

					mainLayout.setCell(1, 0, null, 0, 0);
					mainLayout.setCell(1, 1, container, 1, 0);
				} else
			{				
				// Any other screen gets no title and no icon.
				mainLayout.setCell(0, 0, null, 1, 0);
				mainLayout.setCell(1, 0, null, 0, 0);
			}

			// Size up a few specific things
			if (container == textControls)
			{
				// Help text is rebuilt before its images are reloaded.
				setupHelpText();
				isControls.reloadImages();
			} else
			{
				isControls.unloadImages();
			}			
			
			// Credits images are reloaded before setupCreditsText looks up the portrait sequences.
			if (container == textCredits)
			{				
				isCredits.reloadImages();

				setupCreditsText();
			} else
			{
				isCredits.unloadImages();
			}

			// Tip images stay loaded only while the tip screen itself is open.
			if (container == screenTips)
			{				
				isTips.reloadImages();
			} else
			{
				isTips.unloadImages();
			}

			// Set layout mode
			if (container instanceof MenuLayout)
			{				
				((MenuLayout)container).iLayoutFlags = 1;
			}
			
			// Update control states
			
			// About - exists on main screen (bottom)
			controlAbout.hidden = !(container == menuMain);
		
			// About is pinned to the bottom-left corner; its height must already be known from an
			// earlier layout.
			controlAbout.clipRect.x0 = 0;
			controlAbout.clipRect.y0 = (short)(displayHeight-controlAbout.clipRect.h);
			
			// App store - exists on main screen, if lite (bottom)
			controlAppStore.hidden = !((container == menuMain) && isLiteVersion());
		
			// The store button uses a fixed position; it is not centred.
			controlAppStore.clipRect.x0 = 48;
			controlAppStore.clipRect.y0 = 216;

			// Upsell 2 - exists on main screen (bottom)
			controlUpsellPart2.hidden = !(container == menuMain);
		
			// The upsell control is centred at the bottom. For example, a 320-pixel display and a
			// 100-pixel control give x0 = (320-100)/2 = 110.
			controlUpsellPart2.clipRect.x0 = (short)((displayWidth-controlUpsellPart2.clipRect.w)/2);
			controlUpsellPart2.clipRect.y0 = (short)(displayHeight-controlUpsellPart2.clipRect.h);
					
			// right/back button - exists on all screen types but the main menu and the confirm screen
			ctrlRightSoftKey.hidden = !((container != menuMain) && (container != screenConfirm));
			
			// The back key is shown on every framed screen except the main menu and the confirm
			// screen, and the layout is then recomputed with all of these visibility changes.
			mainLayout.layout();

		}
	}
	
	public void controlExecuted(ScreenLayout screen, GuiControl control)
	{
		// The guard applies only while a menu is on top. Other containers still handle their
		// controls when screenState is not 1.
		if (screenState != 1) { if (currentContainer instanceof MenuLayout) { Log.i("HungryShark","FrontEnd.controlExecuted() Ignoring control execute - screen in transition"); return ; }; }; 
		
		// The click plays for every control that gets past the guard, before it is dispatched.
		SoundBank.sfxPlay(14,false,100,0);
		
		// Global controls	
		if (control == ctrlRightSoftKey)
		{
			// The global checks are not chained with else, so back, about, the upsell links and
			// calibrate act on whatever screen reports them.
			popScreen(true);
		}
		
		// The about page is pushed elsewhere; here its text is only rebuilt with the current
		// version string.
		if (control == controlAbout)
		{
			setupAboutText();
		}
		
		if (control == controlAppStore)
		{
			GameApp.instance.platformRequest(GameApp.getMarketLink());
		}
		
		if (control == controlUpsellPart2)
		{
			// The second-part link is the market link with "2" appended.
			GameApp.instance.platformRequest(GameApp.getMarketLink()+"2");
		}

		// While the calibrate position is flagged, pressing the button does nothing and
		// paintInternal shows the dot and the hint instead.
		if (control == controlCalibrate)
		{
			if (!GameApp.dodgyCalibratePosition)
			{
				pushScreen(GameApp.gameScreen, true);
			}
		}	
		
		// Main menu
		
		if (screen == menuMain)
		{
			if (control == controlPlay)
			{
				// Play pushes the IAP screen and does not start a game directly.
				pushScreen(screenIAP, true);
			} else
			if (control == controlHiScores)
			{
				pushScreen(screenHiscores, true);
			} else
			if (control == controlOptions)
			{
				pushScreen(screenOptions, true);
			} else
			if (control == controlHelp)
			{
				pushScreen(menuHelp, true);
			}
		}
		
		// Confirmation screen
		if (screen == screenConfirm)
		{
			// Continuing a saved game skips the first-play page. Once the tip loading page reaches
			// state 1, setScreenState pushes the game screen.
			if (control == screenConfirm.ctrlYes)
			{
				firstPlaySinceBoot = false;
				
				setupNextTip();
				pushScreen(textGameLoading, true);
			} else if (control == screenConfirm.ctrlNo)
			{
				// Never let this screen appear again
				GameApp.continueGameAvailable = false;
				// Clears the flag so the prompt is not offered again, then pops the confirm
				// screen.
				popScreen(true);
			}
		} else
		
		// Options screen
			if (screen == menuOptions)
			{			
				if (control == controlOptionsSound)
				{
					// The sound image, the SoundBank state and a click that confirms the sound is
					// now on all follow the new flag.
					sound = !sound;
					
					((MenuImage)controlOptionsSound.controlImage).imgSeq = sound?gfxMenuSoundOn:gfxMenuSoundOff;
					
					SoundBank.enableSound(sound);
					
					if (sound)
					{
						SoundBank.sfxPlay(14,false,100,0);
					}
				} else
				if (control == controlOptionsVibration)
				{
					vibration = !vibration;
					
					((MenuImage)controlOptionsVibration.controlImage).imgSeq = vibration?gfxMenuVibOn:gfxMenuVibOff;
					
					// A 100-millisecond buzz confirms that vibration has just been switched on.
					if (vibration)
					{
						Application.display.vibrate(100);
					}
				} else
				if (control == controlOptionsResetHiscores)
				{
					// Shows the now empty hiscore table right after the reset.
					GameApp.resetHiscores();
					pushScreen(screenHiscores, true);
				}
			}
	}
	
	public void process()
	{		
		// Music and fade are updated every frame before any input is handled.
		processMusic();
		processFade();
		
		// Process dialogs, or the silent upload if one is running
		if (silentUploadState == eSilentUploadingReady)
		{
			// Dialog processing for the hiscore and profile screens is paused while a silent
			// upload is running.
			if (currentContainer == screenHiscores)
			{
				screenHiscores.processDialog();
			} else
			if (currentContainer == screenOnlineProfile)
			{
				screenOnlineProfile.processDialog();
			}
		} else
		{
			updateSilentUpload();
		}

		// Highlight buttons when touched
		if (currentContainer == screenHiscores)
		{
			// Button highlights on the hiscore screen are updated even while an upload is running.
			screenHiscores.processButtonHighlights();
		}

		// While a dialog is up, only the dialog is processed; the back key and the screen under it
		// get no input.
		if (currentDialog != null)
		{
			currentDialog.process();
		} else
		{
			// Game screen and loading screens process themselves
			if ((currentContainer != GameApp.gameScreen) && (currentContainer != textGameLoading) && (currentContainer != textInitialGameLoading) && (currentContainer != textInitialCalibrate))
			{
				if (currentContainer != GameApp.gameScreen)
				{
					// Key mask 65536 works as back, but only when the back key is visible.
					// mainLayout.process then covers the framed container as well.
					if (keysPressed(65536))
					{
						if (!ctrlRightSoftKey.hidden)
						{
							ctrlRightSoftKey.execute();
						}
					}
	
					mainLayout.process();
				} else
				{
					currentContainer.process();
				}
			} else
			{
				// The game screen and the loading pages process themselves.
				currentContainer.process();
				
				if (currentContainer == GameApp.gameScreen)
				{
					// In game, key mask 98304 opens the in-game menu, except when the game is
					// paused or the game-over screen is showing.
					if (!GameScreen.isPaused() && !GameScreen.isOnGameOverScreen())
					{
						if (keysPressed(98304))
						{
							GameApp.gameScreen.controlExecuted(GameApp.gameScreen, GameScreen.ctrlMenu);
						}
					}		
				}					
			}				
		}
		
		// The stack's own processing runs after the screen input.
		super.process();
		
		// Scroll the credits
		
		if (currentContainer == textCredits)
		{	
			// The credits page moves up by a time-scaled step each frame.
			TextLayout tl = (TextLayout)currentContainer;
			
			// Fixed-point multiplies: speed is 32 times the screen scale, step is speed times delta time
			int fp_speed;
			// When bit 27 of the two operands differs, the product is formed from the negated
			// operand and negated back after the shift. For example, fp_sy = 65536 gives 2097152 *
			// 65536 >> 16 = 2097152.
			if (((0x200000 ^ BaseScreen.fp_sy) & 0x8000000) != 0)
			{
				fp_speed = -(int)(-2097152L * BaseScreen.fp_sy >> 16);
			} else
			{
				fp_speed = (int)(2097152L * BaseScreen.fp_sy >> 16);
			}
			
			// Same scheme for the step. For example, fp_deltatime = 1000 and fp_speed = 2097152
			// give 1000 * 2097152 >> 16 = 32000, so the page scrolls by -32000.
			int fp_step = ((GameApp.fp_deltatime ^ fp_speed) & 0x8000000) != 0
					? -(int)((long)-GameApp.fp_deltatime * fp_speed >> 16)
					: (int)((long)GameApp.fp_deltatime * fp_speed >> 16);
			
			// scroll returns false once the text cannot move any further, which closes the credits
			// on their own.
			if (!tl.scroll(-fp_step))
			{
				// credits completely scrolled - exit
				popScreen(true);				
			}
		}
		
		// The ad banner is shown over the help, credits, loading, main menu, hiscore and
		// achievement pages. In game, it appears only when gameState is above 2 or the game is
		// paused, and never during the upsell dialog.
		if (!isAdsDisabled())
		{		
			boolean showAds = false;
	
			if ((currentContainer == textControls) ||
				(currentContainer == textCredits) ||
				(currentContainer == textGameLoading) ||
				(currentContainer == textInitialGameLoading) ||
				(currentContainer == textInitialCalibrate) ||
				(currentContainer == menuHelp) ||
				(currentContainer == menuMain) ||
				(currentContainer == screenHiscores) ||
				(currentContainer == screenAchievements))
			{
				showAds = true;
			} else
			if ((currentContainer == GameApp.gameScreen) && (GameScreen.currentDialog != GameScreen.dialogUpsell))
			{
				if ((GameScreen.game.gameState > 2) || (GameScreen.isPaused()))
				{
					showAds = true;
				}
			}
			
			GameApp.instance.setAdVisible(showAds);
		} else
		{
			GameApp.instance.setAdVisible(false);	
		}
	}
	
	/**
	 * Returns 500 for states 0, 2 and 3 and 0 for all other states.
	 */
	public int setScreenState(int newState)
	{
		super.setScreenState(newState);
		
		if (newState == 1)
		{			
			// Entering state 1 sets the fade to its full duration, so drawForeground draws no
			// overlay at all.
			fade_time = cFadeDuration;

			// The loading pages move on by themselves: reaching state 1 pushes the next screen, so
			// they never wait for input.
			if (currentContainer == textGameLoading)
			{
				Log.i("HungryShark", "setScreenState - textGameLoading: pushing gameScreen");
				pushScreen(GameApp.gameScreen, true);
			}
			
			if (currentContainer == textInitialGameLoading)
			{
				// The game is created and reloaded before the game screen or the calibrate page is
				// pushed, so calibration happens with the game already loaded.
				GameApp.gameScreen.newGame();
				GameApp.gameScreen.reload();
				
				// Touch controls go straight into the game. Tilt controls show the calibrate page
				// first, and its button later pushes the game screen.
				if (dpad_enabled)
				{
					Log.i("HungryShark", "setScreenState - textGameLoading: pushing gameScreen");
					pushScreen(GameApp.gameScreen, true);
				} else
				{
					Log.i("HungryShark", "setScreenState - textInitialGameLoading: pushing textInitialCalibrate");
					setupInitialCalibrateText();
					pushScreen(textInitialCalibrate, true);
				}
			}				
		}

		return (newState == 0) || (newState == 2) || (newState == 3) ? 500 : 0;
	}
	
	/**
	 * Only logs the event before passing it to the stack.
	 */
	public void handleEvent(int aEvent)
	{
        Log.i("HungryShark", "FrontEnd.handleEvent() " + aEvent);

		super.handleEvent(aEvent);
	}

	public void paintInternal(Graphics g)
	{
		// The game screen draws everything itself. The fade overlay and any menu-side dialog are
		// still drawn on top of it.
		if (currentContainer == GameApp.gameScreen)
		{
			// Don't do anything, just draw the gameScreen
			
			currentContainer.paint(g);
		} else
		if (currentContainer == splashScreen)
		{
			// Splash screen
			
			drawBackground(g);

			currentContainer.paint(g);
		} else
		if ((currentContainer == textGameLoading)||(currentContainer == textInitialGameLoading)||(currentContainer == textInitialCalibrate))
		{
			// Draw background TIP image if it exists
			drawEmptyBackground(g);
			
			currentContainer.paint(g);

			// While the calibrate position is flagged, a dot and a hint are drawn on the calibrate
			// page.
			if (currentContainer == textInitialCalibrate)
			{
				// Draw marker for the centre position
				if (GameApp.dodgyCalibratePosition)
				{
					// The dot is centred horizontally and sits one dot-height below a third of the
					// display. A 480x320 display and a 16x16 dot give x = 232 and y = 106 + 16 =
					// 122.
					gfxDodgyDot.drawImage(g, 0, (displayWidth-gfxDodgyDot.getRectWidth(0))/2, displayHeight/3+gfxDodgyDot.getRectHeight(0));

					// The hint is centred and sits half a font height above the bottom edge.
					textIntroInfo.clipRect.x0 = (short)((displayWidth-textIntroInfo.clipRect.w)>>1);
					textIntroInfo.clipRect.y0 = (short)(displayHeight-textIntroInfo.clipRect.h-(font.getFontHeight()/2));
					textIntroInfo.paint(g);
				}
			}
		} else
		{
			drawBackground(g);

			// The background sequence is stretched to the display width at its own height.
			int h = gfxBackground.getRectHeight(0);
			gfxBackground.drawImageStretched(g, 0,0,BaseScreen.displayHeight-h,0,BaseScreen.displayWidth,h);
			
			if (((currentContainer == textAbout) ||
				 (currentContainer == screenConfirm)) && (imgBox != null))
			{
				// The frame extends 16 pixels left of and above the container, is 32 pixels wider
				// and 16 pixels taller. A 200x100 box at (40,60) gets a frame of 232x116 at
				// (24,44).
				g.drawRegionStretched(imgBox, 0, 0, imgBox.getWidth(), imgBox.getHeight(), 0, currentContainer.clipRect.x0-16, currentContainer.clipRect.y0-16, currentContainer.clipRect.w+32, currentContainer.clipRect.h+16, 13);
			}
			
			// The animated shark is drawn only behind the three menus.
			if ((currentContainer == menuMain) || (currentContainer == menuOptions) || (currentContainer == menuHelp))
			{	
				drawShark(g);			
			}
				
			mainLayout.paint(g);
		}
		
		if (currentDialog != null)
		{
			if (imgBox != null)
			{
				// Around dialogs the frame is 32 pixels larger in both directions, giving a
				// 16-pixel margin on every side.
				g.drawRegionStretched(imgBox, 0, 0, imgBox.getWidth(), imgBox.getHeight(), 0, currentDialog.clipRect.x0-16, currentDialog.clipRect.y0-16, currentDialog.clipRect.w+32, currentDialog.clipRect.h+32, 13);
				g.drawRegionStretched(imgBox, 0, 0, imgBox.getWidth(), imgBox.getHeight(), 0, currentDialog.clipRect.x0-16, currentDialog.clipRect.y0-16, currentDialog.clipRect.w+32, currentDialog.clipRect.h+32, 13);
			}

			currentDialog.paint(g);
		}
	
		// The fade overlay is drawn last so it covers the screen and any dialog.
		drawForeground(g);
	}
		
	private void drawBackground(Graphics g)
	{	
		int sea_width;
		
		// Fills the screen first, so gaps between the sea tiles show colBackground.
		g.setColor(colBackground);
		g.fillRect(0,0,BaseScreen.displayWidth, BaseScreen.displayHeight);
		
		sea_width = BaseScreen.displayWidth;
		
		// Draw sea, scrolling with wrap-around
		int w = gfxSeaBackground.getRectWidth(0);
		// Converts the sea image width to 16.16 fixed point.
		int fp_w = w < 0 ? -(-w << 16) : w << 16;
		// The offset grows by 20 times the frame time on each call, so calling drawBackground more
		// than once in a frame scrolls it faster.
		fp_x+= GameApp.fp_deltatime * 20;

		if (fp_w < 0)
		{
			Log.i("HungryShark", "Assertion Failure: 0 <= ((w)<0 ? -( (-(w)) << 16) : ( (w) << 16))\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[1183]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Wraps in steps of fp_w + 1, so the offset stays within 0..fp_w.
		while (fp_x < 0)
		{
			fp_x += fp_w + 1;
		}
		
		// For w = 200, fp_w = 13107200; an offset of 13500000 becomes 13500000 - 13107201 =
		// 392799.
		while (fp_x > fp_w)
		{
			fp_x -= fp_w + 1;
		}
		
		// Pixel offset from the fixed-point value: 392799 >> 16 = 5.
		int x = fp_x < 0 ? -(-fp_x >> 16) : fp_x >> 16;
		int y = BaseScreen.displayHeight-gfxSeaBackground.getRectHeight(0);
		
		// Three copies at -x, w-x and 2w-x. With w = 200 and x = 5 they start at -5, 195 and 395,
		// covering displays up to about 2w pixels wide.
		gfxSeaBackground.drawImage(g, 0, -x, y);
		gfxSeaBackground.drawImage(g, 0, w-x, y);
		gfxSeaBackground.drawImage(g, 0, w*2-x, y);

		// The waves are stretched across the top edge at their own height.
		gfxWavesBackground.drawImageStretched(g,0,0,0,0,sea_width,gfxWavesBackground.getRectHeight(0));
	}
	
	// Purpose: draw the TIP image if it exists, otherwise fill with the fade colour
	private void drawEmptyBackground(Graphics g)
	{		
		if (imgBackground != null)
		{				
			// A 480x320 region starting at (16,96) of the tip picture is stretched over the whole
			// display.
			g.drawRegionStretched(imgBackground, 16, 96, 480, 320, 0, 0, 0, BaseScreen.displayWidth, BaseScreen.displayHeight, 13);
		} else
		{						
			g.setColor(colFade);
			g.fillRect(0,0,BaseScreen.displayWidth, BaseScreen.displayHeight);
		}				
	}
	
	public void drawShark(Graphics g)
	{
		// The shark advances by at most one frame per call; any time beyond the frame duration
		// carries over.
		shark_time+= GameApp.fp_deltatime;
		if (shark_time > cSharkFrameDuration)
		{
			shark_time-= cSharkFrameDuration;
			shark_frame++;

			// An empty shark sequence is only logged. The wrap loops below then never end, because
			// they add and subtract zero.
			if (GameScreen.gfxShark.numFrames-1 < 0)
			{
				Log.i("HungryShark", "Assertion Failure: 0 <= GameScreen.gfxShark.numFrames-1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[1225]");
				try
				{
					throw new Exception();
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Keeps the frame index in 0..numFrames-1. With 4 frames, frame 4 wraps back to 0.
			while(shark_frame < 0)
			{
				shark_frame+= (GameScreen.gfxShark.numFrames-1+0+1);
			}
			
			while(shark_frame > GameScreen.gfxShark.numFrames-1)
			{
				shark_frame-= (GameScreen.gfxShark.numFrames-1+0+1);
			}
		}
		
		// Drawn at a fixed position of (10,132).
		GameScreen.gfxShark.drawImageTrans(g,shark_frame,10,132,1);
	}
	
	public void processFade()
	{
		// The overlay fades out while screenState is 0 and fades back in while it is 2 or 3.
		if (screenState == 0)
		{
			fade_time+= GameApp.fp_deltatime;
		} else
		if ((screenState == 2) || 
			(screenState == 3))
		{
			fade_time-= GameApp.fp_deltatime;
		}

		// Clamps fade_time to 0..cFadeDuration, so a long frame cannot push the fade past either
		// end.
		fade_time = (fade_time<0) ? 0 : ((fade_time > cFadeDuration) ? cFadeDuration : fade_time);
	}

	public void drawForeground(Graphics g)
	{
		// Maps fade_time to 0..65536. For example, 8192 of 16384 gives (8192 << 16) / 16384 =
		// 32768.
		int fade = (int)((((long)fade_time)<<16)/cFadeDuration);
		
		if (fade < 0)
		{
			fade = 0;
		} else
		if (fade > 65536)
		{
			fade = 65536;
		}
			
		// After inversion, a full fade_time gives 0 and no overlay is drawn.
		fade = 65536-fade;		// Invert
		if (fade != 0)
		{
			// The inverted value scaled to 0..255. For example, 32768 * 255 >> 16 = 127.
			int alpha = (fade * 255 < 0 ? -(-(fade * 255) >> 16) : (fade * 255) >> 16)&0xFF;

			// Keeps the RGB of colFade and puts the computed alpha in the top byte.
			g.setColor(colFade&0x00FFFFFF | (alpha<<24));
			g.fillRect(0,0,BaseScreen.displayWidth, BaseScreen.displayHeight);
		}
	}
	
	/**
	 * Writes version 9 in a fixed order that loadOptions reads back field by field. Any new field
	 * must be added to both methods in the same position.
	 */
	public void saveOptions(DataOutputStream dataStream)
	{
		// A null stream is only logged; the first write then throws and ends up in the catch
		// below.
		if (dataStream == null)
		{
			Log.i("HungryShark", "Assertion Failure: dataStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[1262]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			dataStream.writeInt(9);
			
			dataStream.writeBoolean(sound);
		
			dataStream.writeBoolean(vibration);
			
			// version 7+
			dataStream.writeBoolean(dpad_enabled);
			dataStream.writeInt(tilt_sensitivity);
			
			dataStream.writeBoolean(shownFirstTip);

			dataStream.writeBoolean(canUploadHiScore);
			
			dataStream.writeUTF(GameScreen.strPlayerName);
			
			// The achievement count is written before the values, so loadOptions can accept a
			// different count.
			dataStream.writeInt(27);
			
			int i;
			
			for(i=0;i<27;++i)
			{
				dataStream.writeInt(GameLogic.achievements[i]);
			}
			
			// level-specific stuff
			
			// version 5+
			dataStream.writeBoolean(ScreenOnlineProfile.userNameValid);
			// Per-level data follows, preceded by its count: score, time and a validity flag for
			// each level.
			dataStream.writeBoolean(ScreenOnlineProfile.emailAddressValid);
			
			dataStream.writeInt(cNumLevels);
			
			for(i=0;i<cNumLevels;++i)
			{
				dataStream.writeInt(ScreenOnlineProfile.scores[i]);					// Highest score for current level
				dataStream.writeInt(ScreenOnlineProfile.times[i]);					// Time when score was set
				dataStream.writeBoolean(ScreenOnlineProfile.scoreValid[i]);
			}
			
			// version 9+
			dataStream.writeInt(GameApp.eMaxIAPs);
			
			// Purchase flags are stored as enabled/bought pairs, preceded by their count, and the
			// credit comes last.
			for(i=0;i<GameApp.eMaxIAPs;++i)
			{
				dataStream.writeBoolean(isCheatEnabled(i));
				dataStream.writeBoolean(isCheatBought(i));
			}
			
			// If a write fails, the stream is left partly written and the exception is only
			// logged.
			dataStream.writeInt(iCredit);
		} catch(Exception e)
		{
			Log.i("HungryShark", "\n\n*******************************************************\n" +
								 "Exception in saveOptions " + e + "\n" +
								 "*******************************************************\n\n");
			e.printStackTrace();
		}
	}
	
	/**
	 * Version 6 to 9 streams share one layout, with extra fields guarded by version. Version 5
	 * carries fewer fields, and any other version resets the options to their defaults.
	 */
	public void loadOptions(DataInputStream inputStream) throws IOException
	{
		if (inputStream == null)
		{
			Log.i("HungryShark", "Assertion Failure: inputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[1309]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{		
			int version = inputStream.readInt();
		
			// A version 6 stream has no d-pad fields, so dpad_enabled and tilt_sensitivity keep
			// their current values.
			if ( (version == 9) || (version == 8) || (version == 7) || (version == 6) )
			{
				Log.i("HungryShark", "loadOptions, version matches");
				
				sound = inputStream.readBoolean();
				
				vibration = inputStream.readBoolean();
				
				// d-pad settings exist from version 7
				if (version >= 7)
				{
					dpad_enabled = inputStream.readBoolean();
					tilt_sensitivity = inputStream.readInt();
				}
				
				shownFirstTip = inputStream.readBoolean();
				
				canUploadHiScore = inputStream.readBoolean();
				
				GameScreen.strPlayerName = inputStream.readUTF();
				
				// The count comes from the stream. A count larger than the achievements array
				// throws and aborts the rest of the load.
				int numAchs = inputStream.readInt(), i;
						
				for(i=0;i<numAchs;++i)
				{
					GameLogic.achievements[i] = inputStream.readInt();
				}
				
				// See if there were more achievements
				if (numAchs < 27)
				{
					// Set rest to zero
					for(i=numAchs;i<27;++i)
					{
						GameLogic.achievements[i] = 0;
					}
				}
				
				// Load level-specific stuff
				
				ScreenOnlineProfile.userNameValid = inputStream.readBoolean();
				// Per-level records beyond cNumLevels would also index past the arrays. Levels the
				// stream lacks are filled with a zero score and a valid flag.
				ScreenOnlineProfile.emailAddressValid = inputStream.readBoolean();
			
				// number of levels
				int nLevels = inputStream.readInt();
				for(i=0;i<nLevels;++i)
				{
					ScreenOnlineProfile.scores[i] = inputStream.readInt();					// Highest score for current level
					ScreenOnlineProfile.times[i] = inputStream.readInt();					// Time when score was set
					ScreenOnlineProfile.scoreValid[i] = inputStream.readBoolean();
				}
				
				// Set rest to defaults
				if (nLevels < cNumLevels)
				{
					for(i=nLevels;i<cNumLevels;++i)
					{
						ScreenOnlineProfile.scores[i] = 0;
						ScreenOnlineProfile.times[i] = 0;
						ScreenOnlineProfile.scoreValid[i] = true;
					}
				}
				
				// Purchase flags and credit exist only in version 9. Older streams keep the flags
				// set by the constructor.
				if (version >= 9)
				{
					// New version-specific stuff
		
					int numCheats = inputStream.readInt();
					
					for(i=0;i<numCheats;i++)
					{
						cheatsEnabled[i] = inputStream.readBoolean();
						cheatsBought[i] = inputStream.readBoolean();
					}
				
					iCredit = inputStream.readInt();
					
					// Older purchase counts are upgraded. A count of 3 reads one more boolean and
					// sets flag 3 to its opposite, and a count of 4 copies flag 3 into flag 4.
					if (numCheats != GameApp.eMaxIAPs)
					{
						// Simple upgrading code to accomodate newly added cheats
						if (numCheats == 3)
						{
							boolean isLiteVersion = inputStream.readBoolean();
							cheatsEnabled[3] = !isLiteVersion;
							cheatsBought[3] = !isLiteVersion;
						} else
						if (numCheats == 4)
						{
							cheatsEnabled[4] = cheatsEnabled[3];
							cheatsBought[4] = cheatsBought[3];
						}
					}			
				}
				
			} else
			if (version == 5)
			{
				// Version 5 has only sound, vibration, the tip flag, the upload flag, the player
				// name and 10 achievements. Every other field keeps its current value.
				Log.i("HungryShark", "Found old version of options file - updating");
				
				int i, numAchs = 10;
				
				sound = inputStream.readBoolean();
				
				vibration = inputStream.readBoolean();
				
				shownFirstTip = inputStream.readBoolean();
				
				canUploadHiScore = inputStream.readBoolean();
				
				GameScreen.strPlayerName = inputStream.readUTF();
				
				for(i=0;i<numAchs;++i)
				{
					GameLogic.achievements[i] = inputStream.readInt();
				}
			} else
			{
				Log.i("HungryShark", "loadOptions, version doesn't match, setting default");	
				// Any unknown version, including a newer one, resets the options to their
				// defaults.
				defaultOptions();
			}
				
			// Applies the loaded sound setting. This step is skipped when the load fails earlier,
			// but fields read before the failure keep their new values.
			SoundBank.enableSound(sound);
		} catch(Exception e)
		{
			Log.i("HungryShark", "\n\n*******************************************************\n" +
								 "Exception in loadOptions " + e + "\n" +
								 "*******************************************************\n\n");
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets options, achievements and scores. Purchase flags and credit are left as they are.
	 */
	public void defaultOptions()
	{
		sound = true;
		vibration = true;
		shownFirstTip = false;
		canUploadHiScore = false;
		
		dpad_enabled = false;
		tilt_sensitivity = 65536;

		GameScreen.strPlayerName = "PLAYER";   	

		int i;
		
		for(i=0;i<27;++i)
		{
			GameLogic.achievements[i] = 0;
		}

		ScreenOnlineProfile.userNameValid = true;
		ScreenOnlineProfile.emailAddressValid = false;
		
		for(i=0;i<cNumLevels;++i)
		{
			ScreenOnlineProfile.scores[i] = 0;
			ScreenOnlineProfile.times[i] = 0;
			ScreenOnlineProfile.scoreValid[i] = true;
		}
	}
	
	public void defaultOptionsUpdateFromPart1()
	{
		// Used when upgrading from Part1
		
		ScreenOnlineProfile.userNameValid = true;
		ScreenOnlineProfile.emailAddressValid = false;
		
		// Achievement slot 1 becomes the level 0 score, and the player's time comes from
		// HiscoreScreen.findPlayerTime.
		ScreenOnlineProfile.scores[0] = GameLogic.achievements[1];
		ScreenOnlineProfile.times[0] = HiscoreScreen.findPlayerTime();
		// The score counts as uploaded when uploading is off or the score is zero. For example,
		// with canUploadHiScore true and a score of 500, it is marked for upload.
		ScreenOnlineProfile.scoreValid[0] = !canUploadHiScore || (ScreenOnlineProfile.scores[0] == 0);
		
		ScreenOnlineProfile.scores[1] = 0;
		ScreenOnlineProfile.times[1] = 0;
		ScreenOnlineProfile.scoreValid[1] = true;

		// If we're able to upload, let's do it now!
		if (canUploadHiScore && (ScreenOnlineProfile.scores[0] != 0))
		{
			// Sets level to 0 so silentUploadHiscore records against level 0.
			level = 0;
			silentUploadHiscore(ScreenOnlineProfile.scores[0], ScreenOnlineProfile.times[0]);
		}
	}
	
	private void processMusic()
	{
		// Start the music/sfx player if turned on
		if (sound)
		{
			// Nothing here runs while sound is off, so music left playing when sound is switched
			// off is not stopped by this method.
			if (currentContainer == GameApp.gameScreen)
			{
				// On low-end devices music is always stopped in game. Only looping effects are
				// saved around dialogs, with havePausedLoops making each step run once.
				if (Application.crapDevice)
				{
					// For low-end Android devices
					
					int current = SoundBank.musicGetCurrent();
					if (current != -1)
					{									
						SoundBank.musicStop();
					}
											
					if (GameScreen.currentDialog == null)
					{									
						if (havePausedLoops)
						{
							havePausedLoops = false;
							SoundBank.sfxRestoreLoops();
						}
					} else
					{
						if (!havePausedLoops)
						{
							havePausedLoops = true;
							
							SoundBank.sfxSaveLoops();
							SoundBank.sfxStopAll();
						}
					}
				} else
				{
					// If dialog, stop music and stop sfx
					if (GameScreen.currentDialog == null)
					{									
						// With no dialog, track 1 is started if it is not already playing. Loops
						// are restored only when nothing was playing (-1); for example, a switch
						// from menu track 0 starts track 1 without restoring loops.
						int current = SoundBank.musicGetCurrent();
					
						if (current != 1)
						{
							SoundBank.musicPlay(1,true,100);
							
							if (current == -1)
							{
								SoundBank.sfxRestoreLoops();
							}
						}
					} else
					{													
						// When a dialog opens, the music, looping effects and all other effects
						// are stopped together, and only while music is still playing.
						if (SoundBank.musicGetCurrent() != -1)
						{
							SoundBank.musicStop();
							
							SoundBank.sfxSaveLoops();
							SoundBank.sfxStopAll();
						}	
					}
				}
			} else
			{
				// Outside the game, track 0 is kept looping.
				if (SoundBank.musicGetCurrent() != 0)
				{
					SoundBank.musicPlay(0,true,100);
				}
			}
		}
	}			
			
	public static void vibrate(int millis)
	{
		if (vibration)
		{
			Application.display.vibrate(millis);
		}
	}
	
	// Silent upload system
	public static void silentUploadHiscore(int score, int time)
	{
		// Stores the score and its time for the current level, and marks it as not uploaded until
		// the upload completes.
		ScreenOnlineProfile.scores[level] = score;
		ScreenOnlineProfile.times[level] = time;
		ScreenOnlineProfile.scoreValid[level] = false;
		
		// Try to upload the hiscore to the scoreloop servers, if user logged in
		if ((ScoreloopManager.state == 1) && (silentUploadState == eSilentUploadingReady))
		{
			// The upload starts only when the manager state is 1 and no other silent upload is
			// running; otherwise the score simply stays stored with scoreValid false.
			ScoreloopManager.uploadScore(score, time, level);
			
			silentUploadLevel = level;
			
			silentUploadState = eSilentUploadingScore;
		}
	}
	
	private void updateSilentUpload()
	{
		// Polled from process each frame. The manager reports 8 or 9, and any other state leaves
		// the upload waiting.
		if (silentUploadState == eSilentUploadingScore)
		{								
			switch(ScoreloopManager.state)
			{
				case 8:
				{				
					// Manager state 8 in the score phase marks the captured level's score as
					// uploaded.
					ScreenOnlineProfile.scoreValid[silentUploadLevel] = true;

					// See if the player has updated their name and if so, update scoreloop
					User user = ScoreloopManager.getCurrentUser();

					boolean isActive = user.isActive();

					String localName = GameScreen.strPlayerName;
					String remoteName = user.getLogin();
					
					boolean isDefault = localName.equals("PLAYER");
					boolean isSame = localName.equals(remoteName);
					
					// The name is sent only when it is not the default "PLAYER", differs from the
					// remote login and the user is not active.
					if (!isDefault && !isSame && !isActive)
					{
						Log.i("HungryShark", "Attempt to silent upload player name "+localName);
					
						silentUploadState = eSilentUploadingName;

						// The manager state is reset to 1 before the rename, so the name phase
						// waits for a new 8 or 9.
						ScoreloopManager.state = 1;
						
						ScoreloopManager.updateUserName(localName);
					} else
					{
						Log.i("HungryShark", "Not uploading player name.  isDefault "+isDefault+", isSame "+isSame+", isActive "+isActive);
				
						silentUploadState = eSilentUploadingReady;
						ScoreloopManager.state = 1;
					}
				} break;
				
				// State 9 ends the upload and leaves scoreValid false, so the score stays marked
				// as not uploaded.
				case 9:
				{
					silentUploadState = eSilentUploadingReady;
					ScoreloopManager.state = 1;
				} break;
			}
		} else
		if (silentUploadState == eSilentUploadingName)
		{									
			switch(ScoreloopManager.state)
			{
				// In the name phase, either result simply returns the upload to idle.
				case 8:
				{				
					silentUploadState = eSilentUploadingReady;
					ScoreloopManager.state = 1;
				} break;
				
				case 9:
				{
					silentUploadState = eSilentUploadingReady;
					ScoreloopManager.state = 1;
				} break;
			}
		}
	}
	
	// Purpose: return if the given cheat is bought or not
	public boolean isCheatBought(int cheat)
	{
		// Same index rule as the cache setters. An out-of-range index is logged and the array read
		// then throws.
		if (cheat < 0 || cheat >= GameApp.eMaxIAPs)
		{
			Log.i("HungryShark", "Assertion Failure: cheat >= 0 && cheat < GameApp.eMaxIAPs\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[1642]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return cheatsBought[cheat];
	}
	
	// Purpose: set the given cheat to bought
	public void setCheatBought(int cheat) { cheatsBought[cheat] = true; }
	
	// Purpose: return if the given cheat is enabled or not
	public boolean isCheatEnabled(int cheat)
	{
		// Same index rule. isLiteVersion and isAdsDisabled call this with 3 and 4, so eMaxIAPs
		// must stay above 4.
		if (cheat < 0 || cheat >= GameApp.eMaxIAPs)
		{
			Log.i("HungryShark", "Assertion Failure: cheat >= 0 && cheat < GameApp.eMaxIAPs\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[1652]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return cheatsEnabled[cheat];
	}
	
	// Purpose: set the given cheat to on or off
	public void setCheatEnabled(int cheat, boolean val)
	{
		// Same index rule; an out-of-range index is logged before the write throws.
		if (cheat < 0 || cheat >= GameApp.eMaxIAPs)
		{
			Log.i("HungryShark", "Assertion Failure: cheat >= 0 && cheat < GameApp.eMaxIAPs\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/FrontEnd.java[1656]");
			try
			{
				throw new Exception();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		cheatsEnabled[cheat] = val;
	}
	
	/**
	 * Adds to the credit and logs the new total. Negative values reduce it, and there is no upper
	 * bound.
	 */
	public void addCredit(int aValue)
	{
		iCredit+= aValue;
		
		Log.i("ads", "Adding credit... Credit is now " + iCredit);
	}
	
	/**
	 * Replaces the credit outright and logs the new value.
	 */
	public void setCredit(int aValue)
	{
		iCredit = aValue;
		
		Log.i("ads", "Setting credit... Credit is now " + iCredit);		
	}
	
	public int getCredit()
	{
		return iCredit;
	}
	
	/**
	 * Reads the cost straight from GameApp.productAdCosts, with no bounds check in this method.
	 */
	public int getRequiredCredit(int aIndex)
	{
		return GameApp.productAdCosts[aIndex];
	}
	
	/**
	 * A plain flag that this class only stores and returns.
	 */
	public void setOutstandingVideo(boolean aFlag)
	{
		iOutstandingVideo = aFlag;
	}
	
	public boolean getOutstandingVideo()
	{
		return iOutstandingVideo;
	}
	
	public void reallyPlayGame()
	{		
		// The first play after boot shows the control help page; later plays show a tip page.
		// setScreenState then moves on from either page once it reaches state 1.
		if (firstPlaySinceBoot)
		{
			Log.i("HungryShark", "Reallyplay, first boot!");
			
			setupInitialLoadingText();
			// replaceScreen puts the loading page in place of the current top screen rather than
			// pushing it on top.
			replaceScreen(textInitialGameLoading,true);
			
			firstPlaySinceBoot = false;									
		} else
		{
			Log.i("HungryShark", "Reallyplay, not first boot!");

			setupNextTip();			
			replaceScreen(textGameLoading,true);
		}
	}
}
