/*
 * Runs the in-game screen: it builds the HUD, loads the game and animation image sets, and owns
 * the pause, confirm, upsell and earn dialogs. The constructor loads the assets once. open() then
 * starts or resumes a run, process() drives input and the per-frame game, effect, water and level
 * updates, and paint() draws the world, HUD, floating text, dialog and fades in a fixed order. A
 * non-null currentDialog acts as the pause flag shared by update and paint. Dialogs close only
 * after drawDialog finishes their fade-out. Most state is static, so helpers and other classes
 * read and write it without an instance.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gfx.GfxUtils;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.MenuLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Acts as its own ControlHandler, so every click on the HUD and on dialogs that lack a handler
 * arrives in controlExecuted.
 */
public class GameScreen extends CellLayout implements ControlHandler
{
	/**
	 * Cached copies of the display size, refreshed in the constructor and in layout().
	 */
	public static int displayWidth, displayHeight;
	
	public static TiledLevel tiledLevel	=	new TiledLevel();
	public static Water water	=	null;
	public static Effects effects	=	null;
	
	public static boolean loaded	=	false;
	public static boolean skipDrawFirstFrame	=	false;
	
	public static ImageSet isIAP;
	private ImageSequence gfxIAPBuy;
	private ImageSequence gfxIAPBack;
	private ImageSequence gfxIAPEarn;
	private ImageSequence gfxIAPCashIn;
	
	private ImageSequence gfxTryApps;
	private ImageSequence gfxWatchVideos;

	
	public static ImageSet isGame;
	public static ImageSequence	gfxGuiHealth;
	public static ImageSequence	gfxGuiTime;
	public static ImageSequence	gfxGuiScore;
	public static ImageSequence	gfxGuiMenu;
	public static ImageSequence	gfxGuiBoost;
	
	public static ImageSequence gfxDPad;
	public static ImageSequence gfxDPadDot;
	
	public static ImageSequence gfxGuiMap;
	
	public static MapScreen screenMap	=	new MapScreen();
	
	public static ImageSet[] isAnims	=	null;
	/**
	 * Indices into AnimData.imageSetNames. Entry 0 is loaded eagerly in the constructor and
	 * skipped by reload/unload, so it stays resident; entry 3 supplies the game-over shark.
	 */
	public static int[] animImageSets = new int[]{
		0,
		1,
		2,
		3,
		4,
		5,
	};
	
	public static ImageSequence gfxShark;
				
	public static BitmapFont fontGame;
	public static BitmapFont fontScore;
	
	/**
	 * When false, drawIntroText paints only textIntroMessage.
	 */
	boolean	showIntroCount;
	public static TextImage textIntroMessage;
	public static TextImage textIntroCount;
	
	public static TextImage textTime;
	public static TextImage textScore;
	
	public static PowerBarImage iconHealth;
	public static PowerBarImage iconBoost;
	
	/**
	 * Non-null means paused: process() skips the game tick and paint() draws this layout over the
	 * world.
	 */
	public static ScreenLayout currentDialog;
	public static MenuLayout menuPause	=	new MenuLayout();
	public static GuiControl
		ctrlPauseTitle	=	new GuiControl(false),
		ctrlPauseResume	=	new GuiControl(true),
		ctrlPauseCalibrate	=	new GuiControl(true),
		ctrlPauseVibrate	=	new GuiControl(true),
		ctrlPauseOptions	=	new GuiControl(true),
		ctrlPauseSound	=	new GuiControl(true),
		ctrlMap	=	new GuiControl(true),
		ctrlPauseEndGame	=	new GuiControl(true),
		ctrlMenu	=	new GuiControl(true);
	
	/**
	 * Indexed 0..2 for score multipliers 2, 4 and 8 by drawMultiplier.
	 */
	public static TextImage[] textMultiplier	=	new TextImage[3];
	/**
	 * Entries 0 and 1 are the low and critical warnings; 2..4 are death messages picked as
	 * randDeathMsg+2, so randDeathMsg must stay in 0..2.
	 */
	public static TextImage[] textHealthLow	=	new TextImage[5];
	
	public static int randDeathMsg	=	0;
	
	public static String strPlayerName	=	"PLAYER";
	/**
	 * 16.16 time since the current dialog fade began; drawDialog advances it up to
	 * cPauseFadeDuration.
	 */
	int fp_pausefade	=	0;
	boolean pauseFadeIn	=	false;
	boolean pauseFadeOut	=	false;
	
	/**
	 * 16.16 opacity of the full-screen cover, where 1<<16 gives alpha 255.
	 */
	public static int fpFullScreenFade	=	0;
	/**
	 * Alpha is masked off so the draw code can OR in its own computed alpha.
	 */
	public static final int cFullScreenFadeCol	=	FrontEnd.colFade&0x00ffffff;
	/**
	 * Set by drawDialog to half the dialog fade value, so the world behind a dialog darkens to at
	 * most alpha 127.
	 */
	public static int fpGameFade	=	0;
	public static final int cPauseFadeCol	=	cFullScreenFadeCol;
	public static final int cGameOverFadeCol	=	0x000000;
	
	public static int fpMultiplierFade	=	0;
	/**
	 * 3.0 in 16.16: the multiplier label fades fully in or out over one third of a 1<<16 span of
	 * fp_deltatime.
	 */
	public static final int cMultiplierFadeRate	=	3<<16;
	public static final int cColMultiplier	=	0xff6060;
	/**
	 * Lets the label keep fading out after the multiplier has dropped back to 1.
	 */
	public static int lastMultiplierDrawn;
	
	public static int	fpFlashTimer	=	0;
	public static boolean fastFlash	=	false;
	public static int	fpFastFlashTimer	=	0;
	/**
	 * 0.25 in 16.16; also used as the half-period of the fastFlash toggle.
	 */
	public static final int cPauseFadeDuration	=	1<<14;
	
	/**
	 * Floating score and message texts; drawEatText removes each one once its time passes
	 * cFadeEnd.
	 */
	static Vector<EatText> vecEatText	=	new Vector<EatText>();

	/**
	 * Stacks moving messages added in the same frame 32 pixels apart; drawEatText resets it to 0
	 * each frame.
	 */
	public static int eatTextOffset	=	0;
	/**
	 * Number of fixed, non-achievement messages on screen, so a new one is placed 32 pixels below
	 * the last.
	 */
	public static int numFixedEatText	=	0;
	
	public static GameOverScreen cellGameOver;
	
	public static GameLogic game	=	null;
	
	ConfirmScreen screenConfirm	=	new ConfirmScreen("End Game", "Are you sure?");
	
	public static TextLayout dialogUpsell = new TextLayout();
	private static GuiControl ctrlEarnFullGame = new GuiControl(true);
	private static GuiControl ctrlEarnFullGameWithGetJar = new GuiControl(true);

	private static GuiControl ctrlBack = new GuiControl(true);
	private static GuiControl ctrlCashIn = new GuiControl(true);
	public static GuiControl ctrlUpsellEndGame = new GuiControl(true);

	public static TextLayout earnDialog = new TextLayout();

	/**
	 * Ensures the upsell dialog appears at most once per run; newGame clears it.
	 */
	private static boolean shownUpsell = false;
	private static GuiControl ctrlEarnFullGameWithAdColony = new GuiControl(true);
	private static GuiControl controlAppStore = new GuiControl(true);

	// scratch buffers reused between calls
	static int[] tempRect	=	new int[4];
	/**
	 * Receives worldToScreenPos output; its contents are valid only until the next call that uses
	 * it.
	 */
	static int[] tempPos	=	new int[2];
	
	/**
	 * Steering vector in 16.16 per component, written by processDPad and read to draw the dot.
	 */
	public static int[] dpad	=	new int[]{0,0};
	/**
	 * Touch-down anchor; the pad is drawn centred here and drag offsets are measured from it.
	 */
	public static int dpad_x, dpad_y;
	public static boolean dpad_pressed	=	false;
	public static boolean dpad_boost	=	false;
	/**
	 * ARGB tint eased toward a target each frame; it starts with zero alpha, so the pad stays
	 * hidden until first pressed.
	 */
	public static int dpad_blendcol	=	0x00ffffff;
	
	/**
	 * -1 forces the first setScoreText/setTimeText call after a reset to update; later calls with
	 * an unchanged value return early.
	 */
	public static int hiscoreplace	=	-1;
	public static int last_time	=	-1;
	public static int last_score	=	-1;
	
	public GameScreen()
	{
		// Two-row cell layout; row 0 carries the four HUD cells placed by setCell below.
		super(2);
		setRow(0, 4, -1);
		setRow(1, 1, 1);
		// Routes HUD control clicks to controlExecuted.
		controlHandler	=	this;
		displayWidth	=	BaseScreen.displayWidth;
		displayHeight	=	BaseScreen.displayHeight;
		game	=	new GameLogic();
		
		water	=	Water.instance;
		
		
		if(water == null)
		{
			Log.i("HungryShark", "Assertion Failure: water != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameScreen.java[190]");
			try { throw new Exception(); } catch(Exception x) { x.printStackTrace(); }
		}
		
		effects	=	Effects.instance;
		if(effects == null)
		{
			Log.i("HungryShark", "Assertion Failure: effects != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameScreen.java[193]");
			try { throw new Exception(); } catch(Exception x) { x.printStackTrace(); }
		}			
		// Effects must have its assets back before the first frame draws them.
		effects.reload();
		
		// The upgrade images are loaded here at once, whereas isGame images are loaded by reload()
		// when the screen opens.
		isIAP	=	new ImageSet("/upgrades.is", false);
		isIAP.reloadImages();
		gfxIAPBuy	=	isIAP.getImageSequence("buy");
		gfxIAPBack	=	isIAP.getImageSequence("notyet");
		gfxIAPEarn	=	isIAP.getImageSequence("earn");
		gfxIAPCashIn	=	isIAP.getImageSequence("cashin");
		
		isGame	=	new ImageSet("/game.is", false);
	
		gfxGuiHealth	=	isGame.getImageSequence("health");
		gfxGuiTime	=	isGame.getImageSequence("time");
		gfxGuiScore	=	isGame.getImageSequence("score");
		gfxGuiMenu	=	isGame.getImageSequence("menu");
		gfxGuiBoost	=	isGame.getImageSequence("boost");
		gfxDPad	=	isGame.getImageSequence("dpad");
		gfxDPadDot	=	isGame.getImageSequence("dpad-dot");
				
		gfxGuiMap	=	isGame.getImageSequence("mapicon");
		
		gfxTryApps = isIAP.getImageSequence("tryapps");
		gfxWatchVideos = isIAP.getImageSequence("watchvideos");
		
		// fontScore and fontGame are never assigned in this class; they must already hold fonts
		// when this constructor runs.
		ctrlMenu.controlImage	=	new IconImage(gfxGuiMenu, 0);
		ctrlMap.controlImage	=	new IconImage(gfxGuiMap, 0);
		// ctrlMap is a free control outside the cell grid; layout() pins it to the bottom-left
		// corner.
		addControl(ctrlMap);
		
		textTime	=	new TextImage(fontScore, "0:00");
		textScore	=	new TextImage(fontScore, "00000");
		
		iconHealth	=	new PowerBarImage(gfxGuiHealth);
		iconBoost	=	new PowerBarImage(gfxGuiBoost);
		
		textIntroMessage	=	new TextImage(fontGame, "");
		textIntroCount	=	new TextImage(fontGame, "");
		
		textMultiplier[0]	=	new TextImage(fontGame, "X2");
		textMultiplier[1]	=	new TextImage(fontGame, "X4");
		textMultiplier[2]	=	new TextImage(fontGame, "X8");
		
		textHealthLow[0]	=	new TextImage(fontGame, "STARVING!");
		textHealthLow[1]	=	new TextImage(fontGame, "CRITICAL!");
		
		textHealthLow[2]	=	new TextImage(fontGame, "SHARK FIN SOUP!");
		textHealthLow[3]	=	new TextImage(fontGame, "SLEEP WITH THE FISHES!");
		textHealthLow[4]	=	new TextImage(fontGame, "BOTTOM OF THE FOOD CHAIN!");
		
		// Top HUD row: menu button, time, score and health bar.
		setCell(0, 0, ctrlMenu, -1, 3);
		setCell(0, 1, textTime, 1, 3);
		setCell(0, 2, textScore, 1, 3);
		setCell(0, 3, iconHealth, 1, 3);
		
		// Added as a free control so layout() can place it directly under the health bar.
		addControl(iconBoost);
		
		// Computes the cell clip rects that the layout() override then uses to place the free
		// controls and labels.
		layout();
		
		isAnims	=	new ImageSet[animImageSets.length];
		for(int i=0; i<isAnims.length; i++)
		{
			isAnims[i]	=	new ImageSet(AnimData.imageSetNames[animImageSets[i]], false);
		}
			
		gfxShark	=	isAnims[0].getImageSequence("shark-swim");
		GameOverScreen.gfxShark	=	isAnims[3].getImageSequence("shark-swing");
		if(GameOverScreen.gfxShark == null)
		{
			Log.i("HungryShark", "Assertion Failure: GameOverScreen.gfxShark!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameScreen.java[264]");
			try { throw new Exception(); } catch(Exception x) { x.printStackTrace(); }
		}
		
		// Only the shark set is loaded now; the other animation sets load in reload(). A failure
		// is printed and construction continues.
		try
		{
			isAnims[0].reloadImages();
		} catch(Exception x) { System.out.println("Exception loading shark imageset: "+x); x.printStackTrace(); }
		
		for(int i=0; i<animImageSets.length; i++)
		{
			// Runs after every image set is created, since AnimData binds each index to its set.
			AnimData.initAnimImageSet(animImageSets[i], isAnims[i]);
		}
		
		ctrlPauseTitle.controlImage	=	new TextImage(fontGame, "PAUSE");
		ctrlPauseResume.controlImage	=	new MenuImage(FrontEnd.gfxMenuResume, 0);
		ctrlPauseOptions.controlImage	=	new MenuImage(FrontEnd.gfxMenuOptions, 0);
		ctrlPauseEndGame.controlImage	=	new MenuImage(FrontEnd.gfxMenuEndGame, 0);
		ctrlUpsellEndGame.controlImage	=	new MenuImage(FrontEnd.gfxMenuEndGame, 0);
		
		menuPause.addControl(ctrlPauseTitle);
		menuPause.addControl(ctrlPauseResume);
		menuPause.addControl(ctrlPauseOptions);
		menuPause.addControl(ctrlPauseEndGame);
		
		// Sizes and centres the pause menu from its visible controls before it is laid out and
		// opened.
		updateMenuHeight(menuPause);
		menuPause.layout();
		menuPause.open();
		
		cellGameOver	=	new GameOverScreen();
		
		controlAppStore.controlImage = new MenuImage(FrontEnd.gfxAppStore, 0);
		ctrlEarnFullGame.controlImage = new MenuImage(gfxIAPEarn, 0);
		ctrlEarnFullGameWithAdColony.controlImage = new MenuImage(gfxWatchVideos, 0);
		ctrlEarnFullGameWithGetJar.controlImage = new MenuImage(gfxTryApps, 0);
		ctrlBack.controlImage = new MenuImage(gfxIAPBack, 0);
		ctrlCashIn.controlImage = new MenuImage(gfxIAPCashIn, 0);
		
		dialogUpsell.iLayoutFlags = 3;
		// The upsell dialog is built once; text and controls flow in the order they are added.
		dialogUpsell.formatText(fontGame, "We hope you enjoyed your meal\n\n");
		dialogUpsell.formatText(FrontEnd.font, "Would you like a second helping?\n\n");
		dialogUpsell.addControl(controlAppStore);
		dialogUpsell.formatText(fontGame, "  ");
		dialogUpsell.addControl(ctrlEarnFullGame);

		dialogUpsell.formatText(FrontEnd.font, "\n\nNo, I'm stuffed.\n");
		dialogUpsell.addControl(ctrlUpsellEndGame);
		dialogUpsell.layout();

		// Set last, after every asset and layout above has been built.
		loaded	=	true;
		
	}
	
	/**
	 * Any open dialog counts as a pause, including the game-over and upsell dialogs.
	 */
	public static boolean isPaused()
	{
		return (currentDialog != null);
	}

	public static boolean isOnGameOverScreen()
	{
		return currentDialog == cellGameOver;
	}
	
	/**
	 * Positions the free controls after the cell layout. For example, with health x0=10, w=100 and
	 * boost w=60, boost gets x0 = 10+(100-60)/2-2 = 28 and sits 2 pixels below the health bar.
	 * Multiplier labels go bottom-right with a 5-pixel margin, and health warnings are centred
	 * horizontally at one third of the height.
	 */
	public void layout()
	{
		super.layout();
		
		displayWidth	=	BaseScreen.displayWidth;
		displayHeight	=	BaseScreen.displayHeight;
		{ ClipRect cr = ctrlMap.clipRect;
			cr.x0 = 0;
			cr.y0 = (short) (displayHeight - cr.h); }
			
		iconBoost.clipRect.x0	=	(short) (iconHealth.clipRect.x0 + ((iconHealth.clipRect.w - iconBoost.clipRect.w)/2) - 2);
		iconBoost.clipRect.y0	=	(short) (iconHealth.clipRect.y0 + iconHealth.clipRect.h + 2);
		for(int i=0; i<textMultiplier.length; i++)
		{
			ClipRect cr	=	textMultiplier[i].clipRect;
			cr.x0	=	(short) (displayWidth - cr.w - 5);
			cr.y0	=	(short) (displayHeight - cr.h - 5);
		}
		
		for(int i=0; i<textHealthLow.length; i++)
		{
			ClipRect cr	=	textHealthLow[i].clipRect;
			cr.x0	=	(short) ((displayWidth - cr.w)>>1);
			cr.y0	=	(short) (displayHeight/3);
		}
	}
	
	/**
	 * Unless the game is in state 2, the previous screen is popped and a new run starts; in state
	 * 2, as after returning from options, the run continues. A pending continue loads the saved
	 * game, recalibrates the sensor and blanks the first frame. Finally any dialog is cleared and
	 * fp_pausefade is set to its full duration so no fade is in progress.
	 */
	public void open()
	{
		Log.i("HungryShark", "GameScreen.open");
		if(game.gameState != 2)
		{
			FrontEnd.instance.popPreviousScreen();
			newGame();
		}
		super.open();
		reload();
	
		if(GameApp.continueGameAvailable)
		{
			FrontEnd.instance.popPreviousScreen();
			GameApp.continueGameAvailable	=	false;
			GameApp.loadGame(false);
			GameApp.calibrateSensor();
			GameLogic.firstTimeCalibrate	=	false;
			skipDrawFirstFrame	=	true;
		}
		currentDialog	=	null;
		fp_pausefade	=	cPauseFadeDuration;
		pauseFadeOut	=	false;
		pauseFadeIn	=	false;
		fpGameFade	=	0;
		dpad_blendcol = 0xffffff;
	}
	
	/**
	 * Images stay loaded when leaving for the options screen, because open() resumes in that case
	 * without reloading a new run.
	 */
	public void close()
	{
		Log.i("HungryShark", "GameScreen.close");
		super.close();
		if(ScreenStack.nextScreen != FrontEnd.screenOptions)
			unload();
	}
	
	/**
	 * Starts at index 1 because the shark set at index 0 is loaded once in the constructor.
	 */
	public void reload()
	{
		tiledLevel.reload();
		
		isGame.reloadImages();

		for(int i=1; i<isAnims.length; i++)
		{
			isAnims[i].reloadImages();
		}
		
	}
	
	/**
	 * Any exception is logged and swallowed, so a failure part-way leaves later sets and the level
	 * loaded.
	 */
	public void unload()
	{
		Log.i("HungryShark", "GameScreen.unload()");
		try
		{
			isGame.unloadImages();

			for(int i=1; i<isAnims.length; i++)
			{
				isAnims[i].unloadImages();
			}
			
			tiledLevel.unload();
		} catch(Exception x) {
			Log.i("HungryShark", "\n\n*******************************************************\nGameScreen.load() - exception: "+x+"\n*******************************************************\n\n");
			x.printStackTrace();
		}
	}
	
	/**
	 * Height is 32 plus 1.5 times each visible control's height. The width becomes twice a
	 * control's width whenever that control is wider than the current menu width. Tracing widths
	 * 40, 60 and 50: 40>0 gives 80, then 60 and 50 are not above 80, so w=80. The menu is then
	 * centred on the display.
	 */
	public static void updateMenuHeight(MenuLayout menu)
	{
		menu.clipRect.h	=	32;
		menu.clipRect.w	=	0;
		for(int i=0; i<menu.controlList.size(); i++)
		{
			GuiControl control	=	(GuiControl)menu.controlList.elementAt(i);
			if(!control.hidden)
			{
				menu.clipRect.h	+=	(control.clipRect.h*3/2);
				if(control.clipRect.w > menu.clipRect.w)
				{
					menu.clipRect.w	=	(short)(control.clipRect.w*2);
				}
			}
		}
		menu.clipRect.x0	=	(short) ((displayWidth-menu.clipRect.w)/2);
		menu.clipRect.y0	=	(short) ((displayHeight-menu.clipRect.h)/2);
		menu.layout();
	}
	
	/**
	 * Only makes the layout the current dialog; callers set the fade flags themselves. An existing
	 * controlHandler is kept. Menus are sized by updateMenuHeight and other layouts fill the
	 * display.
	 */
	public void pushScreen(ScreenLayout container, boolean transition)
	{
		currentDialog	=	container;
		if(currentDialog.controlHandler == null)
			currentDialog.controlHandler	=	this;
		if(currentDialog instanceof MenuLayout)
		{
			updateMenuHeight((MenuLayout)currentDialog);
		}
		else
		{
			currentDialog.clipRect.w	=	(short)BaseScreen.displayWidth;
			currentDialog.clipRect.h	=	(short)BaseScreen.displayHeight;
		}
		currentDialog.open();
	}
	
	/**
	 * Rebuilt on every call after clearText. The dialog is inset by one seventh per side; on a
	 * 480x320 display x0=68, y0=45, w=344 and h=230. If the credit covers productAdCosts[3], only
	 * cash-in is offered. Otherwise the two earn options appear, followed by a progress line
	 * showing credit against cost.
	 */
	public void setupEarnDialog()
	{
		earnDialog.iLayoutFlags = 3;
		earnDialog.clearText();
		earnDialog.clipRect.x0 = (short)(BaseScreen.displayWidth / 7);
		earnDialog.clipRect.y0 = (short)(BaseScreen.displayHeight / 7);
		earnDialog.clipRect.w = (short)(BaseScreen.displayWidth - (earnDialog.clipRect.x0 << 1));
		earnDialog.clipRect.h = (short)(BaseScreen.displayHeight - (earnDialog.clipRect.y0 << 1));
		earnDialog.controlHandler	=	this;
		String title = "Full version\n\n";
		String description = "Upgrade to the full version of the game! No points limit, swim free!\n\n";
		int reqdCredit = GameApp.productAdCosts[3];
		earnDialog.formatText(fontGame, title);
		earnDialog.formatText(FrontEnd.font, description);
		
		if (reqdCredit <= FrontEnd.instance.getCredit())
		{
			earnDialog.addControl(ctrlCashIn);
		} else
		{
			earnDialog.addControl(ctrlEarnFullGameWithGetJar);
			earnDialog.formatText(FrontEnd.font, "     ");
			earnDialog.addControl(ctrlEarnFullGameWithAdColony);
		}
		
		earnDialog.formatText(FrontEnd.font, "     ");
		earnDialog.addControl(ctrlBack);
		
		if (reqdCredit > FrontEnd.instance.getCredit())
		{
			earnDialog.formatText(FrontEnd.font, "\n");
			String strToDisplay = "";
			strToDisplay += GameApp.productCosts[3] + " GetJar gold";
			strToDisplay += "     ";
			strToDisplay += String.valueOf(FrontEnd.instance.getCredit()) + " of " + reqdCredit + " videos ";
			strToDisplay += "                         ";
			earnDialog.formatText(FrontEnd.font, strToDisplay);

		}

		earnDialog.layout();
	}
	
	/**
	 * A click sound plays for every control. The tests below are separate ifs, so each one is
	 * checked against the same control and container.
	 */
	public void controlExecuted(ScreenLayout container, GuiControl control)
	{
		SoundBank.sfxPlay(14, false, 100, 0);
		
		if(control == ctrlMap)
		{
			FrontEnd.instance.pushScreen(screenMap, true);
		}
		
		// The menu control toggles pause, but only in state 2. Opening pushes the menu with a
		// fade-in; closing starts a fade-out, and drawDialog removes the dialog once that fade
		// completes.
		if(control == ctrlMenu)
		{
			if (game.gameState == 2)
			{
				if (currentDialog == null)
				{
					pushScreen(menuPause, true);
					fp_pausefade = 0;
					pauseFadeIn = true;
				}
				else
				{
					fp_pausefade = 0;
					pauseFadeOut = true;
				}
			}
		}
		
		if(container == menuPause)
		{
			if(control == ctrlPauseEndGame)
			{
				pushScreen(screenConfirm, true);
			}
		}
		
		if (container == dialogUpsell)
		{
			if (control == controlAppStore)
			{
				GameApp.instance.platformRequest(GameApp.getMarketLink());
			}
			
			if (control == ctrlEarnFullGame)
			{
				setupEarnDialog();
				FrontEnd.instance.pushDialog(earnDialog);
			}
			
			// Ends the run from the upsell dialog: state 3 with zero health, and the dialog is
			// cleared so the end-of-run drawing shows.
			if (control == ctrlUpsellEndGame)
			{
				GameScreen.game.nextGameState(3);
				GameScreen.game.player.fpHealth = 0;
				currentDialog = null;
			}
		}
		
		if (container == earnDialog)
		{
			
			// The credit is granted only in the finish callback, which adds and stashes one credit
			// and closes the earn dialog; setOutstandingVideo marks the wait in between.
			if (control == ctrlEarnFullGameWithAdColony)
			{

	           Log.i("ads", "Trying to display video ad..");
	           FrontEnd.instance.setOutstandingVideo(true);
	           AdColonyVideoAd ad = new AdColonyVideoAd();
	           ad.show(new AdColonyVideoListener()
	           {
	                 @Override
	                 public void onAdColonyVideoFinished()
	                 {
	     				 FrontEnd.instance.setOutstandingVideo(false);
	     	            FrontEnd.instance.addCredit(1);
	     	            FrontEnd.instance.stashEarnedCredit(1);
	            	     Log.i("ads", "Back from AdColony Video Ad. Current credits: " + FrontEnd.instance.getCredit());
	                      FrontEnd.instance.popDialog();

	                 }
	           });

			}
			
			if (control == ctrlEarnFullGameWithGetJar)
			{
				GameApp.instance.showRewardPage(3);
			}
			
			
			// Unlocks product 3, deducts its ad cost from the credit, closes the earn dialog and
			// clears the pause so play resumes.
			if (control == ctrlCashIn)
			{
				GameApp.frontEnd.setCheatBought(3);
				GameApp.frontEnd.setCheatEnabled(3, true);
				FrontEnd.instance.addCredit(-GameApp.productAdCosts[3]);
				FrontEnd.instance.popDialog();
				currentDialog = null;
			} else
			if (control == ctrlBack)
			{
				FrontEnd.instance.popDialog();
				IAPScreen.iEarn = false;
			}
		}

		if(control == ctrlPauseOptions)
		{
			FrontEnd.instance.pushScreen(FrontEnd.screenOptions, true);
		}
		
		// Confirmed end: state 3, intro text cleared, a screen popped, the dialog faded out, and
		// saved sound loops and effects cleared.
		if(control == screenConfirm.ctrlYes)
		{
			game.gameState	=	3;
				
			setIntroText("", 0, false);
			
			FrontEnd.instance.popScreen(true);
			fp_pausefade = 0;
			pauseFadeOut = true;
			SoundBank.sfxClearSavedLoops();
			effects.reset();
		}
		
		// Both only start the fade-out; the dialog stays current until drawDialog finishes the
		// fade.
		if((control == screenConfirm.ctrlNo)||(control == ctrlPauseResume))
		{
			fp_pausefade = 0;
			pauseFadeOut = true;
		}
	}
	
	/**
	 * Resets per-run HUD and floating-text counters before game.newGame, then resizes the health
	 * bar for the new run.
	 */
	public void newGame()
	{
		hiscoreplace = -1;
		tiledLevel.loadLevel("/level1.bin");
		fpMultiplierFade	=	0;
		lastMultiplierDrawn	=	-1;
		eatTextOffset	=	0;
		numFixedEatText	=	0;
		textScore.setText(GameApp.formatNumber(0, 5, '0'));
		Log.i("HungryShark", "GameScreen.newGame");
		game.newGame();
		GameObj.refreshHealthBarSize();
		
		shownUpsell = false;
		effects.reset();
	}
	
	/**
	 * Nothing runs while the app is loading.
	 */
	public void process()
	{
		if(GameApp.isLoading)
		{
			Log.i("HungryShark","GameScreen.process - loading, returning");
			return;
		}

		// The map button shows only while cheat 2 is enabled and the game is in state 2.
		ctrlMap.hidden = !((FrontEnd.instance.isCheatEnabled(2))&&(game.gameState == 2));

		if(FrontEnd.dpad_enabled)
		{
			if(!isPaused())
			if(game.gameState == 2)
			{
				processDPad();
			}
		}
		
		// Processes the HUD controls, then the dialog, so the dialog still receives input while
		// the game is paused.
		super.process();
		if(currentDialog != null)
			currentDialog.process();
		
		// While the upsell dialog is open, both the menu key and the game tick are skipped.
		if(currentDialog != dialogUpsell)
		{
			if(keysPressed(98304))
			{
				controlExecuted(this, ctrlMenu);
			}
			
			if(!isPaused())
			{
				game.process();
				effects.process();
				water.process();
				tiledLevel.process();
				setTimeText(game.gameTime/1000);
				updateFlashing();
				
				// The upsell shows once per run for the lite version past 12500 points.
				// pauseFadeIn is not set, so drawDialog draws the dialog without a fade-in.
				if ((FrontEnd.isLiteVersion())&&(game.playerScore > 12500)&&(!shownUpsell))
				{
					shownUpsell = true;
					pushScreen(dialogUpsell, false);
				}
			}
		}
	}
	
	/**
	 * Flips fastFlash each time the timer passes cPauseFadeDuration; the overshoot is dropped when
	 * the timer resets to 0.
	 */
	public void updateFlashing()
	{
		fpFastFlashTimer += GameApp.fp_deltatime;
		if(fpFastFlashTimer > cPauseFadeDuration)
		{
			fpFastFlashTimer	=	0;
			fastFlash	=	!fastFlash;
		}
	}

	/**
	 * Layer order: world (water, objects, tiles, effects, depth, overlays), floating text, game
	 * fade, HUD and pad outside state 3, health warning, dialog, full-screen fade, then intro text
	 * on top.
	 */
	public void paint(Graphics g)
	{	
		// Right after a continue load, one frame is filled with the fade colour instead of the
		// scene.
		if(skipDrawFirstFrame)
		{
			skipDrawFirstFrame	=	false;
			g.setColor(FrontEnd.colFade);
			g.fillRect(0,0,displayWidth, displayHeight);
			return;
		}
		
		water.paint(g);
		drawGameObjects(g);
		tiledLevel.drawTiles(g, 0);
		effects.paint(g);
		AnimSprite.resetTintColor(g);
		water.paintWaterDepth(g);
		water.paintOverlays(g);
		
		drawEatText(g);
		drawDebugStuff(g);
		drawGameFade(g);
		
		if(game.gameState != 3)
		{
			super.paint(g);
			drawMultiplier(g);
	
			if(FrontEnd.dpad_enabled)
			{
				if(!isPaused())
				if(game.gameState == 2)
				{
					drawDPad(g);
				}
			}
		}
		
		if((game.gameState != 3)||(game.gameSubState == 0))
			drawHealthWarning(g);
		
		drawDialog(g);
		drawFullScreenFade(g);
		drawIntroText(g);  
		
	}

	/**
	 * Draws the six lists in order, so later lists appear on top; only the first numDrawObj
	 * entries of each list are live.
	 */
	public void drawGameObjects(Graphics g)
	{
		for(int i=0; i<6; i++)
		{
			GameObj[] list	=	game.gameObjDrawList[i];
			int numDraw	=	game.numDrawObj[i];
			for(int j=0; j<numDraw; j++)
			{
				list[j].paint(g);
			}
		}
		AnimSprite.resetTintColor(g);
	}
	
	/**
	 * Alpha is fpFullScreenFade*255>>16, with the shift sign-preserving; 0x8000 gives 127. With a
	 * background image that image is stretched over the screen at this alpha, otherwise the fade
	 * colour is filled.
	 */
	public void drawFullScreenFade(Graphics g)
	{
		if(fpFullScreenFade != 0)
		{
			int alpha	=	fpFullScreenFade*255<0 ? -(-(fpFullScreenFade*255)>>16) : fpFullScreenFade*255>>16;
			if(FrontEnd.imgBackground != null)
			{
				g.setBlendColor(0x00ffffff|(alpha<<24));
				g.drawRegionStretched(FrontEnd.imgBackground, 0, 0, FrontEnd.imgBackground.getWidth(), FrontEnd.imgBackground.getHeight(),
				0, 0, 0, BaseScreen.displayWidth, BaseScreen.displayHeight, 13);		
				g.setBlendColor(0xffffffff);
			} else {
				g.setColor(cFullScreenFadeCol|(alpha<<24));
				g.fillRect(0,0,displayWidth, displayHeight);
			}
		}
	}
	
	/**
	 * Same alpha conversion; the world is covered in black in state 3 and in the pause fade colour
	 * otherwise.
	 */
	public void drawGameFade(Graphics g)
	{
		if(fpGameFade != 0)
		{
			int fadeCol	=	(fpGameFade*255<0 ? -(-(fpGameFade*255)>>16) : fpGameFade*255>>16)<<24;
			if(game.gameState == 3)
			{
				fadeCol	|=	cGameOverFadeCol;
			} else
			{
				fadeCol	|=	cPauseFadeCol;
			}
			
			g.setColor(fadeCol);
			g.fillRect(0,0,displayWidth, displayHeight);
		}
	}
	
	/**
	 * A press anchors the pad at the pointer. While it is held, the offset is scaled so a drag of
	 * half the pad size gives 1.0. For example, w=100 and a 25-pixel drag give dpad[0] =
	 * 2*25*65536/100 = 32768 (0.5). On release both parts decay by 10% per call, and x is kept at
	 * least ±0.125 with its sign, so the heading persists.
	 */
	public void processDPad()
	{
		int w	=	gfxDPad.getRectWidth(0);
		int h	=	gfxDPad.getRectHeight(0);
		
		if(keysPressed(2048))
		{
			dpad_pressed	=	true;
			dpad_x	=	BaseScreen.pointerX;
			dpad_y	=	BaseScreen.pointerY;
		}
		
		if(keysDown(2048) && dpad_pressed)
		{
			int dx	=	(BaseScreen.pointerX - dpad_x)*65536;
			int dy	=	(BaseScreen.pointerY - dpad_y)*65536;
			
			// The vector is only recomputed when the offset is nonzero. A touch that has not
			// moved leaves the previous dpad value in place.
			if((dx<0?-dx:dx) > 0 || (dy<0?-dy:dy) > 0)
			{
				boolean fisneg	=	dpad[0] < 0;
				dpad[0]	=	(dx * 2)/w;
				dpad[1]	=	(dy * 2)/h;
				// A purely vertical drag keeps the heading, with the x part held at 0.125 as
				// after a release.
				if(dx == 0)
					dpad[0]	=	fisneg ? -8192 : 8192;
				// The length is capped at 1.0 by normalising; below 0.125 the unit vector is
				// scaled to exactly 0.125 (8192).
				int len	=	VecMath.len2d(dpad);
				if(len > 65536)
					len	=	VecMath.norm2d(dpad,dpad);
				if(len < 8192)
				{
					VecMath.norm2d(dpad, dpad);
					dpad[0]	=	((dpad[0] ^ 8192)&0x8000000) != 0 ? -(int)((-dpad[0]*8192L)>>16) : (int)((dpad[0]*8192L)>>16);
					dpad[1]	=	((dpad[1] ^ 8192)&0x8000000) != 0 ? -(int)((-dpad[1]*8192L)>>16) : (int)((dpad[1]*8192L)>>16);
					len	=	8192;
				}
				dpad_boost	=	len > 81920;
			}
		} else
		{
			boolean fisneg	=	dpad[0] < 0;
			dpad[0]	=	dpad[0]*9/10;
			dpad[1]	=	dpad[1]*9/10;
			if((dpad[0]<0?-dpad[0]:dpad[0]) < 8192)
				dpad[0]	=	fisneg ? -8192 : 8192;
			dpad_pressed	=	false;
			dpad_boost	=	false;
		}
	}
	
	/**
	 * The dot is offset by half the pad size times dpad, matching the drag scale: dpad 0.5 with
	 * w=100 gives 50/2 = 25 pixels. The target tint is opaque when pressed (tinted while boosting
	 * with charge) and zero-alpha when released. The blend colour eases a quarter of the way
	 * toward it each frame.
	 */
	public void drawDPad(Graphics g)
	{
		int w	=	gfxDPad.getRectWidth(0);
		int h	=	gfxDPad.getRectHeight(0);
		int dw	=	gfxDPadDot.getRectWidth(0);
		int dh	=	gfxDPadDot.getRectHeight(0);
		int dx	=	((dpad[0]*w<0?-((-(dpad[0]*w))>>16):(dpad[0]*w)>>16))/2;
		int dy	=	((dpad[1]*h<0?-((-(dpad[1]*h))>>16):(dpad[1]*h)>>16))/2;
		
		int cx	=	dpad_x;
		int cy	=	dpad_y;
		
		int targetcol	=	0xffffff;
		
		if(dpad_pressed)
		{
			if(dpad_boost)
			{
				if(GameObj.fpPlayerChargeFactor > 0)
					targetcol	=	0xff3fffff;
				else
					targetcol	=	0xffffffff;
			} else
				targetcol	=	0xffffffff;
		}
		
		dpad_blendcol	=	GfxUtils.lerpColourWithAlpha(16384, dpad_blendcol, targetcol);
		
		// Skipped once the eased alpha has faded to nearly zero.
		if((dpad_blendcol&0xf0000000) != 0)
		{
			g.setBlendColor(dpad_blendcol);
			gfxDPad.drawImage(g, 0, cx-w/2, cy-h/2);
			gfxDPadDot.drawImage(g, 0, cx-dw/2+dx, cy-dh/2+dy);
			g.setBlendColor(0xffffffff);
		}
	}
	
	/**
	 * Advances the fade. When it completes, a fade-out drops the dialog and a fade-in just clears
	 * its flag.
	 */
	public void drawDialog(Graphics g)
	{
		if(currentDialog != null)
		{
			
			if(fp_pausefade < cPauseFadeDuration)
			{
				fp_pausefade += GameApp.fp_deltatime;
			} else
			{
				if(pauseFadeOut)
				{
					currentDialog	=	null;
					pauseFadeOut	=	false;
				}
				if(pauseFadeIn)
				{
					pauseFadeIn	=	false;
				}
				
			}
			// Normalises to 0..1.0; fp_pausefade 8192 gives t = 32768, so alpha 127 on fade-in
			// with fpGameFade 16384.
			int t = (int)(((long)fp_pausefade<<16)/cPauseFadeDuration);
			if(t<0)
				t	=	0;
			else if(t > 1<<16)
				t	=	1<<16;
			
			
			if(pauseFadeIn)
			{
				int alpha	=	t*255>>16;
				fpGameFade	=	t>>1;
				g.setBlendColor(0x00ffffff|(alpha<<24));
			}

			if(pauseFadeOut)
			{
				int alpha	=	((1<<16)-t)*255>>16;
				fpGameFade	=	((1<<16)-t)>>1;
				g.setBlendColor(0x00ffffff|(alpha<<24));
			}
			
			if(currentDialog != null)
			{
				// The background box is skipped for VirtualKeyboard dialogs.
				if((FrontEnd.imgBox != null)&&(!(currentDialog instanceof VirtualKeyboard)))
				{
					// dialog background box
					g.drawRegionStretched(FrontEnd.imgBox, 0,0,FrontEnd.imgBox.getWidth(), FrontEnd.imgBox.getHeight(),
					0, currentDialog.clipRect.x0, currentDialog.clipRect.y0, currentDialog.clipRect.w, currentDialog.clipRect.h, 13);	
				}
				currentDialog.paint(g);
			}
			g.setBlendColor(0xffffffff);
		}
	}
	
	/**
	 * Multipliers 2, 4 and 8 pick a label; any other value fades out the last one drawn. With
	 * fp_deltatime 4096, each frame steps 3*4096 = 12288, so a fade takes about six frames. The
	 * fade value becomes the top byte of the label colour.
	 */
	public void drawMultiplier(Graphics g)
	{
		int idx	=	-1;
		
		switch(game.scoreMultiplier)
		{
			case 2:
			idx	=	0;
			break;
			
			case 4:
			idx	=	1;
			break;
			
			case 8:
			idx	=	2;
			break;
		}

		if((idx >= 0)&&(fpMultiplierFade < (1<<16)))
		{
			fpMultiplierFade	+=	((GameApp.fp_deltatime ^ cMultiplierFadeRate)&0x8000000) != 0 ? -(int)((-(long)cMultiplierFadeRate*GameApp.fp_deltatime)>>16) : (int)(((long)cMultiplierFadeRate*GameApp.fp_deltatime)>>16);
			fpMultiplierFade	=	fpMultiplierFade > (1<<16) ? (1<<16) : fpMultiplierFade;
		} else
		if((idx == -1)&&(fpMultiplierFade > 0))
		{
			fpMultiplierFade	-=	((GameApp.fp_deltatime ^ cMultiplierFadeRate)&0x8000000) != 0 ? -(int)((-(long)cMultiplierFadeRate*GameApp.fp_deltatime)>>16) : (int)(((long)cMultiplierFadeRate*GameApp.fp_deltatime)>>16);
			if(fpMultiplierFade <= 0)
			{
				fpMultiplierFade	=	0;
			}
			else
			{
				idx	=	lastMultiplierDrawn;
			}
		}
		
		
		if(idx != -1)
		{
			int col	=	cColMultiplier;
			
			col	|=	(fpMultiplierFade*255<0 ? -(-(fpMultiplierFade*255)>>16) : fpMultiplierFade*255>>16)<<24;
			g.setBlendColor(col);
			textMultiplier[idx].paint(g);
			lastMultiplierDrawn	=	idx;
			g.setBlendColor(0xffffffff);
		}
	}
	
	/**
	 * Hidden under the upsell dialog. Health at or below zero shows the chosen death message
	 * steadily, while the critical and low warnings blink with fastFlash. In state 3 the text
	 * takes the player sprite's tint.
	 */
	public void drawHealthWarning(Graphics g)
	{
		if(currentDialog != dialogUpsell)
		{
			int drawIdx	=	-1;
			
			if(game.player.fpHealth <= 0)
			{
				drawIdx	=	randDeathMsg + 2;
			} else
			if(game.player.fpHealth < GameObj.cfpHealthWarningLevelCritical)
			{
				drawIdx	=	1;
			} else if(game.player.fpHealth < GameObj.cfpHealthWarningLevelLow)
			{
				drawIdx	=	0;
			} else
			{
				return;
			}
			
			if((drawIdx >= 2)||(fastFlash))
			{
				if(game.gameState == 3)
				{
					g.setBlendColor(game.player.animSprite.tintColor);
				}
	
				textHealthLow[drawIdx].paint(g);
				g.setBlendColor(0xffffffff);
			}
		}
	}
	
	public void setHealthBarPerc(int n)
	{
		iconHealth.setValue(n);
	}

	public void setHealthBarSizePerc(int n)
	{
		// The bar maximum is one more than the given size.
		iconHealth.max_value = n + 1;
	}
	
	public void setBoostBarPerc(int n)
	{
		iconBoost.setValue(n);
	}
	
	/**
	 * Unchanged scores return at once. The place comes from table FrontEnd.level*3, and each
	 * change of place adds a floating message numbered place+1, so place 0 shows "Hiscore #1!".
	 */
	public void setScoreText(int n)
	{
		if (last_score == n)
			return;

		last_score = n;
		int newplace = GameApp.hiscoreTable.getHiscorePlace(FrontEnd.level*3+0, n);

		if (newplace != hiscoreplace)
		{
			addEatTextMessage("Hiscore #" + (newplace+1) + "!\nScore: " + n, 0xffffff00);
			hiscoreplace = newplace;
		}

		textScore.setText(GameApp.formatNumber(n, 5, '0'));
	}
	
	/**
	 * Minutes are not padded and seconds get two digits: 125 gives "2:05".
	 */
	public void setTimeText(int seconds)
	{
		if (last_time == seconds)
			return;

		last_time = seconds;
		int secs	=	seconds%60;
		int mins	=	seconds/60;
		textTime.setText(""+mins+":"+(secs<10 ? ("0"+secs) : secs));
	}

	/**
	 * Zero points add nothing. The colour ramp uses t = points/200 in 16.16, clamped to 0..2.0:
	 * 100 points give t=32768, halfway between the first two colours, and 300 points give 98304,
	 * halfway along the second pair. The text appears near the player's mouth with ±16 pixels of
	 * jitter, stacked by eatTextOffset.
	 */
	public void addEatText(int points, String pointsText)
	{
		if(points == 0)
			return;

		TiledLevel.worldToScreenPos(tempPos, GameObj.fpPlayerMouthPos);
		
		int t	=	points*65536/200;
		
		if(t<0)
			t = 0;
		else if(t>(2<<16))
			t = 2<<16;
		
		int col	=	0;
		if(t < 1<<16)
			col = GfxUtils.lerpColour(t, 0xff00afff, 0xff00ff00);
		else
			col = GfxUtils.lerpColour(t-(1<<16), 0xff00ff00, 0xffffaf00);
		
		EatText	points0	=	new EatText(fontGame, pointsText, col, tempPos[0]-tiledLevel.m_x+GameLogic.randRange(-16, 16), tempPos[1]+eatTextOffset-tiledLevel.m_y+GameLogic.randRange(-16, 16), false, -1);
		vecEatText.addElement(points0);
		eatTextOffset	+=	32;
	}
	
	public void addEatTextMessage(String message, int col)
	{
		// Centred on screen and offset by the level scroll, stacking like addEatText.
		EatText pointsMessage	=	new EatText(fontGame, message, col, displayWidth/2-tiledLevel.m_x, displayHeight/2+eatTextOffset-tiledLevel.m_y, false, -1);
		vecEatText.addElement(pointsMessage);
		eatTextOffset	+=	32;
	}

	public void addEatTextMessageFixed(String message, int col)
	{
		// Fixed messages stack in 32-pixel rows down from a quarter of the height; drawEatText
		// decrements the count as each expires.
		EatText pointsMessage	=	new EatText(fontGame, message, col, displayWidth/2, displayHeight/4+numFixedEatText*32, true, -1);
		vecEatText.addElement(pointsMessage);
		numFixedEatText++;
	}

	public void addAchTextMessage(String message, int ach)
	{
		int col	=	0xff55bcd8;
		int achHeight	=	FrontEnd.gfxAchs.getRectHeight(0) + 32;
		// Achievement text sits near the bottom and is not counted in numFixedEatText.
		EatText pointsMessage	=	new EatText(fontGame, message, col, displayWidth/2, displayHeight - 32, true, ach);
		vecEatText.addElement(pointsMessage);
	}
	
	public void addEatTextMessageAtWorldPos(String message, int col, int[] pos)
	{
		// Converts the world position to the screen, then subtracts the level scroll, as the
		// moving messages do.
		TiledLevel.worldToScreenPos(tempPos, pos);
		tempPos[0]	-=	tiledLevel.m_x;
		tempPos[1]	-=	tiledLevel.m_y;
		
		EatText pointsMessage	=	new EatText(fontGame, message, col, tempPos[0], tempPos[1], false, -1);
		vecEatText.addElement(pointsMessage);
	}
	
	public void drawEatText(Graphics g)
	{
		for(int i=0; i<vecEatText.size(); i++)
		{
			EatText eat	=	(EatText)vecEatText.elementAt(i);
			eat.paint(g);
			if(eat.time > eat.cFadeEnd)
			{
				if ((eat.ach == -1)&&(eat.fixedPos))
				{
					numFixedEatText--;
				}
				// Stepping i back keeps the element that shifts into slot i from being skipped.
				vecEatText.removeElementAt(i);
				i--;
			}
		}	
		
		// Stacking applies only among messages added since the last draw.
		eatTextOffset	=	0;
	}
	
	public void drawDebugStuff(Graphics g)
	{
	}
	
	/**
	 * Shown only outside state 2, with no dialog or only the game-over dialog open. In state 3 the
	 * counter blinks: the timer wraps at 1.0 and hides the counter for the second half.
	 */
	public void drawIntroText(Graphics g)
	{
		if(game.gameState != 2)
		{
			{
				if((currentDialog == null)||(currentDialog == cellGameOver))
				{
					textIntroMessage.paint(g);
					if(showIntroCount)
					{
						if(game.gameState == 3)
						{
							fpFlashTimer	+=	GameApp.fp_deltatime;
							if(fpFlashTimer > 1<<16)
								fpFlashTimer	=	0;
							if(fpFlashTimer > (1<<16)>>1)
								return;
						}
						textIntroCount.paint(g);
					}
				}
			}
		}
	}
	
	/**
	 * The message is centred, with the counter 4 pixels below it. Without a counter the message
	 * itself moves down by its own height plus 4.
	 */
	public void setIntroText(String text, int counter, boolean showCounter)
	{
		textIntroMessage.setText(text);
		textIntroMessage.clipRect.x0 = (short)((displayWidth - textIntroMessage.clipRect.w)>>1);
		textIntroMessage.clipRect.y0 = (short)((displayHeight - textIntroMessage.clipRect.h)>>1);
		showIntroCount = showCounter;
		if(showCounter)
		{
			textIntroCount.setText(""+counter);
			textIntroCount.clipRect.x0 = (short)((displayWidth - textIntroCount.clipRect.w)>>1);
			textIntroCount.clipRect.y0 = (short)(textIntroMessage.clipRect.y0 + textIntroMessage.clipRect.h + 4);
		} else
		{
			textIntroMessage.clipRect.y0 = (short)(textIntroMessage.clipRect.y0 + textIntroMessage.clipRect.h + 4);
		}
	}
	
	
	public void setGameOverText(int score, boolean highScore)
	{
		textIntroMessage.setText("SCORE:   " + GameLogic.formatNumber(score));
		textIntroMessage.clipRect.x0 = (short)((displayWidth - textIntroMessage.clipRect.w)>>1);
		textIntroMessage.clipRect.y0 = (short)((displayHeight - textIntroMessage.clipRect.h)>>1);
		showIntroCount = highScore;
		if(highScore)
		{
			textIntroCount.setText("HIGH SCORE!");
			textIntroCount.clipRect.x0 = (short)((displayWidth - textIntroCount.clipRect.w)>>1);
			// Here the second line is placed above the score, 4 pixels clear.
			textIntroCount.clipRect.y0 = (short)(textIntroMessage.clipRect.y0 - (textIntroCount.clipRect.h + 4));
		}
	}

	public void pushGameOverMenu()
	{
		// Opens the game-over dialog with the same fade-in as the pause menu.
		pushScreen(cellGameOver, true);
		fp_pausefade = 0;
		pauseFadeIn = true;
	}


	/**
	 * Writes only a single true flag; loadGame reads exactly one boolean back, so both must stay
	 * at the same place in the stream. Exceptions are printed and swallowed.
	 */
	protected void saveGame(DataOutputStream outputStream)
	{

		 Log.i("HungryShark", "GameScreen.saveGame()");
		try
		{
		
		boolean	isSaved	=	true;

		outputStream.writeBoolean(isSaved);
		
		Log.i("HungryShark", "Saved ok");
		} catch(Exception x) { x.printStackTrace(); }
	}
	
	/**
	 * Reads the flag and only logs the result; no game state is restored here.
	 */
	protected void loadGame(DataInputStream inputStream)
	{
		Log.i("HungryShark", "GameScreen.loadGame()");
		try
		{
			
		boolean savedGame	=	inputStream.readBoolean();
		if(savedGame)
		{
			Log.i("HungryShark", "Loaded ok");
		} else
		{
			Log.i("HungryShark","No game to load");
		}
		} catch(Exception x) { x.printStackTrace(); }
	}
	
}
