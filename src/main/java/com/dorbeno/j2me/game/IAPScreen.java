/*
 * Runs the upgrades screen. The screen holds a grid of upgrade items with on/off toggles, a play
 * button and a remove-ads button, plus modal text dialogs for buying, earning credits, restoring
 * purchases and reporting errors. Every tap arrives in controlExecuted. That method either flips
 * the enabled flag of an upgrade already bought, or stores the item index in itemSelected and
 * opens a dialog built on one of the shared layouts. Billing results come back through
 * purchaseComplete, purchasesUpdated and purchasesRestored, which check dialogDisplayed to decide
 * whether to pop a dialog before calling updateButtons.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.AnimImage;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;

import javax.microedition.lcdui.Graphics;

public class IAPScreen extends ScreenLayout implements ControlHandler {
	/**
	 * Grid holding the upgrade pictures, their toggle buttons and the play button; filled in the
	 * constructor and centred by layout.
	 */
	public static CellLayout cell = new CellLayout(7);

	public static GuiControl ctrlPlay = new GuiControl(true);
	public static GuiControl ctrlIAPBlood = new GuiControl(true);
	public static GuiControl ctrlIAPSize = new GuiControl(true);
	public static GuiControl ctrlIAPMap = new GuiControl(true);
	public static GuiControl ctrlBloodButton = new GuiControl(true);
	public static GuiControl ctrlSizeButton = new GuiControl(true);
	public static GuiControl ctrlMapButton = new GuiControl(true);
	public static TextImage textUpgradesTitle;
	public static GuiControl ctrlBuy = new GuiControl(true);
	public static GuiControl ctrlEarn = new GuiControl(true);
	public static GuiControl ctrlEarnWithAdColony = new GuiControl(true);
	public static GuiControl ctrlEarnWithGetJar = new GuiControl(true);
	public static GuiControl ctrlCashIn = new GuiControl(true);
	/**
	 * Set when ctrlEarn opens the earn dialog and cleared by ctrlBack; while it is true, a
	 * ctrlEarn tap only pops the current dialog.
	 */
	public static boolean iEarn = false;
	public static GuiControl ctrlBack = new GuiControl(true);
	public static GuiControl ctrlRestore = new GuiControl(true);
	public static GuiControl ctrlRemoveAds = new GuiControl(true);
	public static GuiControl ctrlOk = new GuiControl(true);
	public static ImageSet isIAP;
	private ImageSequence gfxIAPBuy;
	private ImageSequence gfxIAPBack;
	private ImageSequence gfxIAPEarn;
	private ImageSequence gfxIAPCashIn;
	private ImageSequence gfxIAPOn;
	private ImageSequence gfxIAPOff;
	private ImageSequence gfxPlay;
	private ImageSequence gfxBlood;
	private ImageSequence gfxMap;
	private ImageSequence gfxSize;
	private ImageSequence gfxRestore;
	private ImageSequence gfxRemoveAds;
	private ImageSequence gfxTryApps;
	private ImageSequence gfxWatchVideos;

	/**
	 * Indexed by item number: 0 size upgrade, 1 blood, 2 map, 3 full version, 4 ad removal. These
	 * are the same indices controlExecuted passes to FrontEnd's cheat methods, and each entry ends
	 * with a blank line.
	 */
	public static String[] descriptions = new String[5];
	public static String[] titles = new String[5];
	public static TextLayout onlineScoreDialog = new TextLayout();
	public static TextLayout buyDialog = new TextLayout();
	public static TextLayout earnDialog = new TextLayout();
	public static TextLayout restoreDialog = new TextLayout();
	public static TextLayout errorDialog = new TextLayout();
	/**
	 * Item index that the open buy or earn dialog refers to; written before openPurchaseDialog and
	 * read again when that dialog's buttons fire.
	 */
	public static int itemSelected;
	public static AnimImage animDoingShit;
    public static GuiControl ctrlRestoreYes;
    public static GuiControl ctrlRestoreNo;
	/**
	 * True while a restore, downloading or error dialog pushed by this screen is showing, and
	 * billing callbacks pop a dialog only when it is set. Opening the buy dialog does not set it.
	 */
	public static boolean dialogDisplayed = false;

	/**
	 * Loads the image set, gives each control its image, fills the grid, adds the grid and the
	 * remove-ads control to the screen, then lays out. Sequences are fetched first because each
	 * MenuImage and IconImage takes its sequence when constructed.
	 */
	public IAPScreen() {
		controlHandler = this;
        cell.controlHandler = this;

		isIAP = new ImageSet("/upgrades.is", false);
		gfxIAPBuy = isIAP.getImageSequence("buy");
		gfxIAPBack = isIAP.getImageSequence("notyet");
		gfxIAPEarn = isIAP.getImageSequence("earn");
		gfxIAPCashIn = isIAP.getImageSequence("cashin");
		gfxIAPOn = isIAP.getImageSequence("on");
		gfxIAPOff = isIAP.getImageSequence("off");
		gfxPlay = FrontEnd.imageset.getImageSequence("play");
		gfxBlood = isIAP.getImageSequence("extrablood");
		gfxMap = isIAP.getImageSequence("map");
		gfxSize = isIAP.getImageSequence("megashark");
        gfxRestore = isIAP.getImageSequence("restore");
        gfxRemoveAds = isIAP.getImageSequence("removeads");
        gfxTryApps = isIAP.getImageSequence("tryapps");
        gfxWatchVideos = isIAP.getImageSequence("watchvideos");

        // Toggles start on the off image; updateButtons casts these to IconImage to swap in the on
        // image, so they must stay IconImage.
        ctrlBloodButton.controlImage = new IconImage(gfxIAPOff, 0);
		ctrlSizeButton.controlImage = new IconImage(gfxIAPOff, 0);
		ctrlMapButton.controlImage = new IconImage(gfxIAPOff, 0);
		ctrlIAPBlood.controlImage = new MenuImage(gfxBlood, 0);
		ctrlIAPSize.controlImage = new MenuImage(gfxSize, 0);
		ctrlIAPMap.controlImage = new MenuImage(gfxMap, 0);

		textUpgradesTitle = new TextImage(GameScreen.fontGame, "OPTIONAL UPGRADES for TRU FANS!");

		ctrlPlay.controlImage = new MenuImage(gfxPlay, 0);
		ctrlBuy.controlImage = new MenuImage(gfxIAPBuy, 0);
		ctrlEarn.controlImage = new MenuImage(gfxIAPEarn, 0);
		ctrlEarnWithAdColony.controlImage = new MenuImage(gfxWatchVideos, 0);
		ctrlEarnWithGetJar.controlImage = new MenuImage(gfxTryApps, 0);
		ctrlCashIn.controlImage = new MenuImage(gfxIAPCashIn, 0);
		ctrlBack.controlImage = new MenuImage(gfxIAPBack, 0);
		ctrlRestore.controlImage = new MenuImage(gfxRestore, 0);
		ctrlRemoveAds.controlImage = new MenuImage(gfxRemoveAds, 0);
		ctrlOk.controlImage = new MenuImage(FrontEnd.gfxMenuOk, 0);

        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] start of the setROW\n*******************************************************\n\n");
		// All seven rows declared for the CellLayout are configured, though setCell below fills
		// only rows 1, 3 and 5.
		cell.setRow(0, 0, 6);
        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 1a\n*******************************************************\n\n");
		cell.setRow(1, 3, 8);
        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 1b\n*******************************************************\n\n");
		cell.setRow(2, 0, 4);
		cell.setRow(3, 3, 4);
		cell.setRow(4, 0, 2);
		cell.setRow(5, 1, 2);
		cell.setRow(6, 0, 1);

        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 1\n*******************************************************\n\n");
		int align = 3;
		// Rows 1 and 3 pair each upgrade picture with its toggle in the same column (0 blood, 1
		// size, 2 map), and both route to the same branch of controlExecuted.
		cell.setCell(5, 0, ctrlPlay, 1, align);
		cell.setCell(1, 0, ctrlIAPBlood, 1, align);
		cell.setCell(1, 1, ctrlIAPSize, 1, align);
		cell.setCell(1, 2, ctrlIAPMap, 1, align);
		cell.setCell(3, 0, ctrlBloodButton, 1, align);
		cell.setCell(3, 1, ctrlSizeButton, 1, align);
		cell.setCell(3, 2, ctrlMapButton, 1, align);

        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 2\n*******************************************************\n\n");
		controlHandler = this;
		addControl(cell);

        ctrlRemoveAds.initialise();
		addControl(ctrlRemoveAds);

        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 3\n*******************************************************\n\n");
        animDoingShit = new AnimImage(FrontEnd.gfxProgress, 12);

        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 4\n*******************************************************\n\n");
		// Fresh layouts replace the ones made at class load, so each new screen starts with empty
		// error and restore dialogs.
		errorDialog = new TextLayout();
        restoreDialog = new TextLayout();
        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 5\n*******************************************************\n\n");
        // The restore yes/no buttons are created here, not at declaration, so they stay null until
        // the first instance is built.
        ctrlRestoreYes = new GuiControl(true);
        ctrlRestoreNo = new GuiControl(true);
        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 6\n*******************************************************\n\n");
        ctrlRestoreYes.controlImage = new MenuImage(FrontEnd.gfxMenuYes, 0);
        ctrlRestoreNo.controlImage = new MenuImage(FrontEnd.gfxMenuNo, 0);

        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- Constructor] part 7\n*******************************************************\n\n");
        descriptions[0] = "Shark not big enough? Try this monster on for size. Even bigger than max level without eating a thing!\n\n";
		descriptions[1] = "Not enough gore for your tastes? Double the amount of blood and guts with this succulent upgrade!\n\n";
		descriptions[2] = "Getting lost? Need some help finding those sunken objects? You'll want a map then!\n\n";
		descriptions[3] = "Upgrade to the full version of the game! No points limit, swim free!\n\n";
        descriptions[4] = "Want to get rid of annoying banner ads? With this simple upgrade, you can!\n\n";

		titles[0] = "Mega Shark\n\n";
		titles[1] = "Blood Bath\n\n";
		titles[2] = "Treasure Map\n\n";
		titles[3] = "Full version\n\n";
        titles[4] = "Ad Removal\n\n";

		// layout reads the restore and remove-ads image heights, so it must run after those
		// sequences are fetched above.
		layout();
	}
	
	/**
	 * Syncs the controls with FrontEnd's purchase flags. Restore is hidden once items 0, 1 and 2
	 * are all bought, and remove-ads is hidden once item 4 is bought. Each toggle shows the on or
	 * off sequence according to that item's enabled flag. Called after every toggle, cash-in and
	 * purchase result so the screen matches the stored state.
	 */
	public void updateButtons() {
        ctrlRestore.hidden = FrontEnd.instance.isCheatBought(0) && FrontEnd.instance.isCheatBought(1) && FrontEnd.instance.isCheatBought(2);
		ctrlRemoveAds.hidden = FrontEnd.instance.isCheatBought(4);

        GameScreen gameScreen = GameApp.gameScreen;
        GameLogic game = GameScreen.game;

		boolean enabled = FrontEnd.instance.isCheatEnabled(1);
		((IconImage)ctrlBloodButton.controlImage).imgSeq = enabled ? gfxIAPOn : gfxIAPOff;

		enabled = FrontEnd.instance.isCheatEnabled(0);
		((IconImage)ctrlSizeButton.controlImage).imgSeq = enabled ? gfxIAPOn : gfxIAPOff;

		enabled = FrontEnd.instance.isCheatEnabled(2);
		((IconImage)ctrlMapButton.controlImage).imgSeq = enabled ? gfxIAPOn : gfxIAPOff;
	}

	/**
	 * close unloads the images, so open reloads them every time, then refreshes the buttons from
	 * the current flags.
	 */
	public void open() {
		super.open();
		isIAP.reloadImages();
		updateButtons();
	}

	/**
	 * Releases the image set before the base class closes; open reloads it.
	 */
	public void close() {
		isIAP.unloadImages();
		super.close();
	}

	public void process() {
		super.process();
	}

	public void paint(Graphics g) {
		super.paint(g);
	}
	
	/**
	 * Centres the grid in a box three quarters of the screen in each direction, lets the base
	 * class lay out, then pins restore and remove-ads to the bottom left. The division happens
	 * before the multiply: on a 482 by 320 screen, 482/4*3 = 360 wide and 240 high, placed at x0 =
	 * 61 and y0 = 40.
	 */
	public void layout() {
        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- layout] part 1\n*******************************************************\n\n");
        cell.clipRect.w = (short) (BaseScreen.displayWidth / 4 * 3);
		cell.clipRect.h = (short) (BaseScreen.displayHeight / 4 * 3);
		cell.clipRect.x0 = (short) ((BaseScreen.displayWidth - cell.clipRect.w) / 2);
		cell.clipRect.y0 = (short) ((BaseScreen.displayHeight - cell.clipRect.h) / 2);

        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- layout] part 2\n*******************************************************\n\n");
        super.layout();
        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- layout] part 3\n*******************************************************\n\n");
        // Both buttons sit 4 pixels from the left, with their top at displayHeight minus the image
        // height plus 2. A 40 pixel image on a 320 pixel screen starts at 282, so its last 2
        // pixels fall below the screen edge.
        ctrlRestore.clipRect.x0 = 4;
        ctrlRestore.clipRect.y0 = (short)(BaseScreen.displayHeight - gfxRestore.getRectHeight(0) + 2);
		ctrlRemoveAds.clipRect.x0 = 4;
		ctrlRemoveAds.clipRect.y0 = (short)(BaseScreen.displayHeight - gfxRemoveAds.getRectHeight(0) + 2);
        Log.i("HungryShark", "\n\n*******************************************************\n[IAPScreen- layout] part 4\n*******************************************************\n\n");
    }

	public void pushScreen(ScreenLayout container, boolean cancelOperation) {

	}

	/**
	 * Acts only when no dialog is open. With billing available, a return code of 0 means the item
	 * was handed to billing and nothing more is shown. Any other outcome shows an error chosen by
	 * rc: -2 and -1 get their own messages, and anything else gets the restrictions message. If
	 * billing is unavailable, rc stays 0 and also reaches that default message.
	 */
	public void tryPurchaseItem(int item) {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>> TRY PURCHASE: " + item);
        int rc = 0;
		if (FrontEnd.currentDialog == null) {
			if (GameApp.billingAvailable) {
                rc = GameApp.tryBuyItem(item);
                if (rc == 0)
                {
                    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> SUBMITTED TO MARKET");
                    return;
                }
            }

            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>> ERROR FROM MARKET");

            switch (rc) {
                case -2:
                    displayCustomErrorDialog("Airplane mode is enabled, please disable!");
                    break;
                case -1:
                    displayCustomErrorDialog("Market app needs to be at least version 2.3.4");
                    break;
                default:
                    displayErrorDialog();
                    break;
            }
		}
	}

	/**
	 * Starts an AdColony video when no dialog is open. The outstanding-video flag is raised before
	 * showing and cleared in the finish callback, so openEarnDialog can see a video that was
	 * started but never finished. Each finished video adds one credit and also stashes it through
	 * stashEarnedCredit.
	 */
	public void tryEarnItemWithAdColony(int item) {
		if (FrontEnd.currentDialog == null) {
            Log.i("ads", "Trying to display video ad..");
            FrontEnd.instance.setOutstandingVideo(true);
            AdColonyVideoAd video = new AdColonyVideoAd();
            video.show(new AdColonyVideoListener()
            {
                @Override
                public void onAdColonyVideoFinished()
                {
                    FrontEnd.instance.setOutstandingVideo(false);
                    FrontEnd.instance.addCredit(1);
                    FrontEnd.instance.stashEarnedCredit(1);
                    Log.i("ads", "Back from AdColony Video Ad. Current credits: " + FrontEnd.instance.getCredit());
                }
            });
		}
	}

	public void tryEarnItemWithGetJar(int item) {
		if (FrontEnd.currentDialog == null) {
            GameApp.instance.showRewardPage(itemSelected);
		}
	}

	/**
	 * Rebuilds the buy dialog before pushing it, so its buttons and status line reflect the
	 * current credit.
	 */
	public void openPurchaseDialog(int item) {
        setupBuyDialog(item);
		FrontEnd.instance.pushDialog(buyDialog);
	}

	/**
	 * If a video is still flagged as outstanding, another one is started first; the earn dialog is
	 * then built and pushed in either case.
	 */
	public void openEarnDialog() {
        if (FrontEnd.instance.getOutstandingVideo()) {
            tryEarnItemWithAdColony(0);
        }
        setupEarnDialog();
		FrontEnd.instance.pushDialog(earnDialog);
	}

	/**
	 * Handles the grid, the screen and every dialog, since each of their controlHandler fields
	 * points here. The click sound plays for any control. The branches are not chained with else,
	 * but each compares by identity against a distinct static control, so one tap runs one branch.
	 */
	public void controlExecuted(ScreenLayout container, GuiControl control) {
        Log.i("HungryShark", "IAPScreen::controlExecuted control=" + control);
        SoundBank.sfxPlay(14, false, 100, 0);
        if (control == ctrlPlay) {
            Log.i("HungryShark", "TRying to reallyplaygame!");
			FrontEnd.instance.reallyPlayGame();
        }

        if (control == ctrlRestore) {
            // Without billing, restore skips the confirmation and goes straight to the
            // restrictions error.
            if (!GameApp.billingAvailable) {
                displayErrorDialog();
            }
            else {
                setupRestoreDialog();
                FrontEnd.instance.pushDialog(restoreDialog);
                dialogDisplayed = true;
            }
        }

        // Pushes the connecting dialog before starting the restore and sets dialogDisplayed, so
        // purchasesRestored pops it when the result arrives.
        if (control == ctrlRestoreYes) {
            setupDialogDownloading();
            FrontEnd.instance.pushDialog(onlineScoreDialog);
            GameApp.restorePurchases();
            dialogDisplayed = true;
        }

        if (control == ctrlRestoreNo) {
            FrontEnd.instance.popDialog();
            dialogDisplayed = false;
        }

        // Ad removal is item 4; once it is bought this button does nothing, even while visible.
        if (control == ctrlRemoveAds && !FrontEnd.instance.isCheatBought(4)) {
            itemSelected = 4;
            openPurchaseDialog(itemSelected);
        }

		// A bought upgrade just flips its enabled flag. An unbought one records its index in
		// itemSelected before the buy dialog opens, because that dialog reads the index for its
		// title and description. Blood (1) and map (2) below follow the same pattern.
		if (control == ctrlIAPSize || control == ctrlSizeButton) {
			if (FrontEnd.instance.isCheatBought(0)) {
				FrontEnd.instance.setCheatEnabled(0, !FrontEnd.instance.isCheatEnabled(0));
				updateButtons();
			}
			else {
                itemSelected = 0;
				openPurchaseDialog(itemSelected);
			}
		}

		if (control == ctrlIAPBlood || control == ctrlBloodButton) {
			if (FrontEnd.instance.isCheatBought(1)) {
				FrontEnd.instance.setCheatEnabled(1, !FrontEnd.instance.isCheatEnabled(1));
				updateButtons();
			}
			else {
                itemSelected = 1;
				openPurchaseDialog(itemSelected);
			}
		}

		if (control == ctrlIAPMap || control == ctrlMapButton) {
			if (FrontEnd.instance.isCheatBought(2)) {
				FrontEnd.instance.setCheatEnabled(2, !FrontEnd.instance.isCheatEnabled(2));
				updateButtons();
			}
			else {
                itemSelected = 2;
				openPurchaseDialog(itemSelected);
			}
		}

		if (control == ctrlOk) {
			FrontEnd.instance.popDialog();
            dialogDisplayed = false;
        }

		// The buy dialog is popped before the call because tryPurchaseItem acts only when
		// FrontEnd.currentDialog is null; itemSelected still holds the item chosen when the dialog
		// opened.
		if (control == ctrlBuy) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> BUY PRESSED!");
			FrontEnd.instance.popDialog();
			tryPurchaseItem(itemSelected);
		}

		// The earn dialog opens only when iEarn is false, and opening it sets iEarn until ctrlBack
		// clears it.
		if (control == ctrlEarn) {
			FrontEnd.instance.popDialog();
			if (!iEarn) {
				openEarnDialog();
				iEarn = true;
			}
		}

		if (control == ctrlEarnWithAdColony) {
			FrontEnd.instance.popDialog();
			tryEarnItemWithAdColony(itemSelected);
		}

		if (control == ctrlEarnWithGetJar) {
			FrontEnd.instance.popDialog();
			tryEarnItemWithGetJar(itemSelected);
		}

		// setupBuyDialog adds cash-in only when credit covers the cost, so this branch spends
		// without checking again. It marks the item bought and enabled, then subtracts the
		// required credit: 5 credits minus a cost of 3 leaves 2.
		if (control == ctrlCashIn) {
			GameApp.frontEnd.setCheatBought(itemSelected);
			GameApp.frontEnd.setCheatEnabled(itemSelected, true);
			updateButtons();

			FrontEnd.instance.addCredit(-FrontEnd.instance.getRequiredCredit(itemSelected));
			FrontEnd.instance.popDialog();
		}

		// Leaving through ctrlBack clears iEarn so ctrlEarn can open the earn dialog again.
		if (control == ctrlBack) {
			FrontEnd.instance.popDialog();
			iEarn = false;
		}
	}

	/**
	 * Resets a shared dialog before reuse: clears its text, sets a margin of one seventh of the
	 * screen on each side, and routes its controls here. A 480 by 320 screen gives x0 = 68, y0 =
	 * 45, w = 344 and h = 230. Callers must run this before adding content, since the clear would
	 * wipe anything added earlier.
	 */
	public void setupDialogCommon(TextLayout layout) {
		layout.iLayoutFlags = 3;
		layout.clearText();

		layout.clipRect.x0 = (short)(BaseScreen.displayWidth / 7);
		layout.clipRect.y0 = (short)(BaseScreen.displayHeight / 7);
		layout.clipRect.w = (short)(BaseScreen.displayWidth - (layout.clipRect.x0 << 1));
		layout.clipRect.h = (short)(BaseScreen.displayHeight - (layout.clipRect.y0 << 1));
		layout.controlHandler = this;
	}

    /**
     * Connecting dialog with the progress animation above the text, shown while a restore runs.
     */
    public void setupDialogDownloading() {
        setupDialogCommon(onlineScoreDialog);
		onlineScoreDialog.addControl(animDoingShit);
        onlineScoreDialog.formatText(FrontEnd.font, "\n");
        onlineScoreDialog.formatText(FrontEnd.font, "Connecting...\n");
        onlineScoreDialog.layout();
    }

	/**
	 * Title and description come from itemSelected while the credit checks use item; callers pass
	 * itemSelected, so the two match. When credit covers the required amount a cash-in button is
	 * shown, otherwise the two earn buttons are shown. A back button follows in both cases.
	 */
	public void setupBuyDialog(int item) {
		setupDialogCommon(buyDialog);
		buyDialog.formatText(GameScreen.fontGame, titles[itemSelected]);
		buyDialog.formatText(FrontEnd.font, descriptions[itemSelected]);

		if (FrontEnd.instance.getRequiredCredit(item) <= FrontEnd.instance.getCredit()) {
			buyDialog.addControl(ctrlCashIn);
        } else {
            buyDialog.addControl(ctrlEarnWithGetJar);
            buyDialog.formatText(FrontEnd.font, "     ");
            buyDialog.addControl(ctrlEarnWithAdColony);
        }
        buyDialog.formatText(FrontEnd.font, "     ");
        buyDialog.addControl(ctrlBack);

        // When credit falls short, a status line shows the item's product cost and the credit
        // against productAdCosts. For example, credit 1 with an ad cost of 3 reads "1 of 3
        // videos".
        if (FrontEnd.instance.getRequiredCredit(item) > FrontEnd.instance.getCredit()) {
            buyDialog.formatText(FrontEnd.font, "\n");

            String strToDisplay = "";
            strToDisplay += GameApp.productCosts[item] + " GetJar gold";
            strToDisplay += "     ";
            strToDisplay += String.valueOf(FrontEnd.instance.getCredit()) + " of " + GameApp.productAdCosts[item] + " videos ";
            strToDisplay += "                         ";
            buyDialog.formatText(FrontEnd.font, strToDisplay);
        }
		buyDialog.layout();
	}

	/**
	 * Lists both ways to earn the item in itemSelected, along with the current credit and the
	 * required credit, then adds a back button.
	 */
	public void setupEarnDialog() {
		setupDialogCommon(earnDialog);
		String strProduct = titles[itemSelected];
		int requiredCredit = FrontEnd.instance.getRequiredCredit(itemSelected);
		earnDialog.formatText(GameScreen.fontGame, strProduct);

		earnDialog.formatText(FrontEnd.font, "As an alternative to payment, you can earn Shark upgrades!\n");
		earnDialog.formatText(FrontEnd.font, "Earn GetJar gold - ");
		earnDialog.addControl(ctrlEarnWithGetJar);
		earnDialog.formatText(FrontEnd.font, "\n");
		earnDialog.formatText(FrontEnd.font, "Watch video ads - ");
		earnDialog.addControl(ctrlEarnWithAdColony);
		earnDialog.formatText(FrontEnd.font, "\n");
		earnDialog.formatText(FrontEnd.font, "You have earned " + String.valueOf(FrontEnd.instance.getCredit()) + " so far. This item costs " + String.valueOf(requiredCredit) + " credits.\n");
		earnDialog.addControl(ctrlBack);
		earnDialog.layout();
	}

	/**
	 * Confirmation for restoring; controlExecuted handles the yes and no buttons it adds.
	 */
	public void setupRestoreDialog() {
        setupDialogCommon(restoreDialog);
        restoreDialog.formatText(GameScreen.fontGame, "Restore Purchases\n\n");

        restoreDialog.formatText(FrontEnd.font, "This will attempt to restore any purchases you\nhave previously made on another device\nor may have lost accidentaly.\n\n");
        restoreDialog.addControl(ctrlRestoreYes);
        restoreDialog.formatText(FrontEnd.font, "     ");
        restoreDialog.addControl(ctrlRestoreNo);
        restoreDialog.layout();
    }

	/**
	 * Builds and pushes the error dialog with the caller's message and an OK button, and sets
	 * dialogDisplayed so OK or a later billing callback pops it.
	 */
	public void displayCustomErrorDialog(String message) {
		setupDialogCommon(errorDialog);
		errorDialog.formatText(GameScreen.fontGame, "Purchases\n\n");

		errorDialog.formatText(FrontEnd.font, message);
		errorDialog.formatText(FrontEnd.font, "\n\n");
		errorDialog.addControl(ctrlOk);
		errorDialog.layout();
		FrontEnd.instance.pushDialog(errorDialog);
        dialogDisplayed = true;
    }

    /**
     * Same steps as displayCustomErrorDialog but with the fixed restrictions message, used when
     * billing is unavailable or returns an unlisted code.
     */
    public void displayErrorDialog() {
        setupDialogCommon(errorDialog);
        errorDialog.formatText(GameScreen.fontGame, "Purchases\n\n");

        errorDialog.formatText(FrontEnd.font, "In-App Purchases are restricted in your settings!\n" +
				                                      "(You need to un-restrict them to download\nyour purchases)\n\n");
        errorDialog.addControl(ctrlOk);
        errorDialog.layout();
        FrontEnd.instance.pushDialog(errorDialog);
        dialogDisplayed = true;
    }

    /**
     * Maps a billing product id back to an item index by linear search of GameApp.iapKeyNames. The
     * position found is used as the cheat index, so that array must follow item order. An unknown
     * id leaves itemNum at -1 and is ignored.
     */
    public void purchaseComplete(String itemId) {
        int itemNum = -1;
        for (int i=0;i<GameApp.iapKeyNames.length;i++) {
            if (GameApp.iapKeyNames[i].equals(itemId)) {
                itemNum = i;
                break;
            }
        }
        if (itemNum != -1) {
            Log.i("HungryShark", "purchaseComplete: " + itemNum);
            GameApp.frontEnd.setCheatBought(itemNum);
            GameApp.frontEnd.setCheatEnabled(itemNum, true);
            purchasesUpdated();
        }
    }

    /**
     * Pops the dialog this screen pushed, if any, then refreshes the buttons.
     */
    public void purchasesUpdated() {
        if (dialogDisplayed) {
            FrontEnd.instance.popDialog();
            dialogDisplayed = false;
        }
        updateButtons();
    }

    /**
     * A numRestored of -1 reports an error, 0 means nothing was restored, and any other value
     * means success. The connecting dialog is popped first and the result dialog takes its place,
     * keeping dialogDisplayed true until OK.
     */
    public void purchasesRestored(int numRestored) {
        if (dialogDisplayed) {
            FrontEnd.instance.popDialog();
            dialogDisplayed = false;
        }
        setupDialogCommon(errorDialog);
        errorDialog.formatText(GameScreen.fontGame, "Restoring Purchases\n\n");
        if (numRestored == -1) {
            errorDialog.formatText(FrontEnd.font, "There was an error while restoring\nyour purchases.");
        }
        else if (numRestored == 0) {
            errorDialog.formatText(FrontEnd.font, "There was nothing to restore.");
        }
        else {
            errorDialog.formatText(FrontEnd.font, "Your purchases were restored.");
        }
        errorDialog.formatText(FrontEnd.font, "\n\n");
        errorDialog.addControl(ctrlOk);
        errorDialog.layout();
        FrontEnd.instance.pushDialog(errorDialog);
        dialogDisplayed = true;
        updateButtons();
    }
}
