/*
 * Shows eight hiscore rows (rank, score, time, name) for one level and switches between a local
 * table (type 0) and three online tables (types 1 to 3) fetched through ScoreloopManager. Button
 * presses reach controlExecuted, which either rebuilds the columns from GameApp.hiscoreTable
 * through updateHiscores, or clears them, pushes a downloading dialog and starts a download. Each
 * processDialog call checks ScoreloopManager.state: on 5 it copies the downloaded arrays into the
 * shared table and redraws, on 6 it falls back to the local table and shows a failure dialog.
 * setupHiscoreScreen must run before open, updateHiscores or clearHiscores, because those use the
 * text images and type controls it creates.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.AnimImage;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.image.TextLayoutImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meImage;

/**
 * Hiscore screen
 */
class HiscoreScreen extends CellLayout implements ControlHandler
{
	// 
	// Statics
	// 
	public static int		globalPosition	= -1;
	// 
	// Constants
	// 
	final static int		cHiscoreTableSize			= 8;
	// 
	// GUI widgets
	// 
	public static int	colTableBorder						= 0xFF000000;
	public static int	colSelected							= 0xFF6B047F;
	public static int	colDark								= 0xFF0B4AA6;
	public static int	colLight						= 0xFF1056B3;

	/**
	 * Index in this array is the table type: 0 is the local table, 1 to 3 are the online tables,
	 * matching currentTable.
	 */
	GuiControl[]			ctrlHiscoreType						= new GuiControl[4];	// for hiscore type buttons
	CellLayout				cellButtons							= new CellLayout(5);

	GuiControl				ctrlAchievements					= new GuiControl(true); // for UI

	GuiControl				ctrlOnlineProfile					= new GuiControl(true); // for UI
	GuiControl				ctrlFindTop							= new GuiControl(true); // for UI
	GuiControl				ctrlFindMe							= new GuiControl(true); // for UI

	GuiControl				ctrlPrev							= new GuiControl(true); // for UI
	GuiControl				ctrlNext							= new GuiControl(true); // for UI

	AnimImage				animDoingShit;	// for downloading
	IconImage				iconScoreloopLogo;	// for downloading

	/**
	 * Receive the page written by ScoreloopManager.downloadScores; processDialog copies all eight
	 * slots into GameApp.hiscoreTable.
	 */
	int[]	   				scoreScores							= new int[cHiscoreTableSize]; // for ScoreloopManager
	int[]					scoreTimes							= new int[cHiscoreTableSize]; // for ScoreloopManager
	String[]              	scoreNames							= new String[cHiscoreTableSize]; // for ScoreloopManager
	/**
	 * One-element array used as an out parameter, so the download can hand back the rank of the
	 * first row on the page.
	 */
	int[]					scorePosition						= new int[1]; // for ScoreloopManager
	TextLayout       		onlineScoreDialog					= new TextLayout(); // for GuiScreen
	j2meImage						imgBackground;	// background image	
	GuiControl				ctrlDialogOK						= new GuiControl(true); // for dialog

	TextLayoutImage			textRanking;
	TextLayoutImage			textHiscorePlace, textHiscorePlaceTitle;
	TextLayoutImage			textHiscoreName, textHiscoreNameTitle;
	TextLayoutImage			textHiscoreScore, textHiscoreScoreTitle;
	TextLayoutImage			textHiscoreTime, textHiscoreTimeTitle;
	TextImage				textHiscoreTitle;
	/**
	 * Passed to downloadScores; set by the find-me and find-top buttons and cleared by open.
	 */
	boolean					requestFindMe;
	
	// 
	// Members
	// 
	int						currentTable						= 0;
	int						currentLevel						= 0;

	boolean					waitDownloadGlobal					= false;
	boolean					waitDownloadBuddies					= false;
	/**
	 * Table type a pending download belongs to, kept because currentTable may not be updated until
	 * processDialog stores the results.
	 */
	int							readTableIndex;

	// 
	// Methods
	// 

	public HiscoreScreen()
	{
		// The second argument of each setRow matches the number of cells setupHiscoreScreen places
		// in that row: four type buttons, six header cells, six column cells and four footer
		// cells.
		super(4);

		// top - pad
		setRow(0, 4, 2);
		// top - line
		setRow(1, 6, 2);

		// table rows
		setRow(2, 6, cHiscoreTableSize);

		// footer
		setRow(3, 4, 2);

		controlHandler = this;

		cellButtons.setRow(0, 1, 1);
		cellButtons.setRow(1, 1, 1);
		cellButtons.setRow(2, 1, 1);
		cellButtons.setRow(3, 1, 1);
		cellButtons.setRow(4, 1, 0);
		cellButtons.controlHandler = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorbeno.j2me.lib.gui.layout.ScreenLayout#open()
	 */
	public void open()
	{
		// Each time the screen opens it falls back to the local table for the level now in
		// FrontEnd.level, so an online view is not carried over.
		updateHiscores(0, FrontEnd.level);
		requestFindMe = false;
		super.open();
	}

	public void layout()
	{
		super.layout();
	}

	public void close()
	{
		super.close();
	}

	public void setupHiscoreScreen()
	{
		final int	cLayoutAlign	= 3;
		final int	cTitleAlign		= 128;

		BitmapFont fontBig = FrontEnd.font;
		BitmapFont fontSmall = FrontEnd.fontSmall;

		animDoingShit = new AnimImage(FrontEnd.gfxProgress, 12);

		iconScoreloopLogo = new IconImage(FrontEnd.gfxMenuScoreloopLogo, 0);

		if (FrontEnd.isLiteVersion())
			textHiscoreTitle = new TextImage(GameScreen.fontGame, "");
		else
			textHiscoreTitle = new TextImage(GameScreen.fontGame, "HI SCORES");

		// Header cells use alignment 128 while the column bodies use 3.
		textHiscorePlaceTitle = new TextLayoutImage(cTitleAlign, fontBig, "Rank");
		textHiscoreScoreTitle = new TextLayoutImage(cTitleAlign, fontBig, "Score");
		textHiscoreTimeTitle = new TextLayoutImage(cTitleAlign, fontBig, "Time");
		textHiscoreNameTitle = new TextLayoutImage(cTitleAlign, fontBig, "Name");

		// Placeholder rows only; updateHiscores overwrites all four columns before the first
		// layout.
		textHiscorePlace = new TextLayoutImage(cLayoutAlign, fontSmall, "1\n2\n3\n4\n5\n6\n7\n8\n");
		textHiscoreScore = new TextLayoutImage(cLayoutAlign, fontSmall, "10,000\n8,000\n6,000\n5,000\n4,000\n3,000\n2,000\n1,000\n");
		textHiscoreTime = new TextLayoutImage(cLayoutAlign, fontSmall, "20:00\n15:00\n12:00\n10:00\n8:00\n7:00\n5:00\n3:00\n");
		textHiscoreName = new TextLayoutImage(cLayoutAlign, fontSmall, "ACE\nBLUE\nCORAL\nDART\nECHO\nFIN\nGILL\nHOOK\n");

		for (int i = 0; i < ctrlHiscoreType.length; i++)
		{
			ctrlHiscoreType[i] = new GuiControl(true);
			ctrlHiscoreType[i].controlImage = new MenuImage(FrontEnd.gfxMenuHiscoreType[i], 0);
			// Highlighting is instead driven by setting the MenuImage frame in updateHiscores and
			// processButtonHighlights.
			ctrlHiscoreType[i].autoHighlight = false; // flag taken off just for these menu screen
			setCell(0, i, ctrlHiscoreType[i], 1, cLayoutAlign);
		}

		setCell(1, 0, null, 1, 0);
		setCell(1, 1, textHiscorePlaceTitle, 2, cLayoutAlign);
		setCell(1, 2, textHiscoreScoreTitle, 3, cLayoutAlign);
		setCell(1, 3, textHiscoreTimeTitle, 1, cLayoutAlign);
		setCell(1, 4, textHiscoreNameTitle, 4, cLayoutAlign);
		setCell(1, 5, null, 1, 0);

		setCell(2, 0, null, 1, 0);
		setCell(2, 1, textHiscorePlace, 2, 0);
		setCell(2, 2, textHiscoreScore, 3, 0);
		setCell(2, 3, textHiscoreTime, 1, 0);
		setCell(2, 4, textHiscoreName, 4, 0);
		setCell(2, 5, null, 1, 0);

		setCell(3, 0, null, 2, 0);
		setCell(3, 1, ctrlPrev, 1, cLayoutAlign);
		setCell(3, 2, ctrlNext, 1, cLayoutAlign);
		setCell(3, 3, null, 2, 0);

		ctrlAchievements.controlImage = new MenuImage(FrontEnd.gfxMenuAchievements, 0);
		ctrlOnlineProfile.controlImage = new MenuImage(FrontEnd.gfxMenuProfile, 0);
		ctrlFindTop.controlImage = new MenuImage(FrontEnd.gfxMenuFindTop, 0);
		ctrlFindMe.controlImage = new MenuImage(FrontEnd.gfxMenuFindMe, 0);

		ctrlPrev.controlImage = new MenuImage(FrontEnd.gfxTipsPrev, 0);
		ctrlNext.controlImage = new MenuImage(FrontEnd.gfxTipsNext, 0);

		cellButtons.setCell(0, 0, ctrlAchievements, 1, cLayoutAlign);
		cellButtons.setCell(1, 0, ctrlOnlineProfile, 1, cLayoutAlign);
		cellButtons.setCell(2, 0, ctrlFindTop, 1, cLayoutAlign);
		cellButtons.setCell(3, 0, ctrlFindMe, 1, cLayoutAlign);
		cellButtons.setCell(4, 0, null, 0, 0);
		cellButtons.layout();

		ctrlDialogOK.controlImage = new MenuImage(FrontEnd.gfxMenuOk, 0);

		// Fills the columns with real data before the first layout so the cells are sized to their
		// actual text.
		updateHiscores(0, FrontEnd.level);
		layout();
	}

	public void paint(Graphics g)
	{
		if (FrontEnd.imgBox != null)
		{
			// The box is stretched slightly beyond the clip rectangle (8 right, 6 up, 22 taller)
			// so it frames the table area.
			g.drawRegionStretched(FrontEnd.imgBox, 0, 0, FrontEnd.imgBox.getWidth(), FrontEnd.imgBox.getHeight(), 0, clipRect.x0 + 8, clipRect.y0 - 6,
					clipRect.w - 18, clipRect.h + 22, 13);
		}

		// Highlights the player's row only on an online table; y steps down one small-font line
		// per row, so globalPosition 2 lands two lines below the first rank.
		if (globalPosition != -1 && currentTable != 0)
		{
			int x = clipRect.x0 + textHiscorePlace.clipRect.x0;
			int y = clipRect.y0 + textHiscorePlace.clipRect.y0 + (globalPosition * FrontEnd.fontSmall.getFontHeight()) + 2;
			int w = clipRect.w - 60;
			int h = FrontEnd.fontSmall.getFontHeight();

			g.setColor(0x7F00FFFF);
			g.fillRect(x, y, w, h);
		}

		super.paint(g);
	}

	public void updateHiscores(int t, int level)
	{
		Log.i("HungryShark", "Updating Hiscores");

		currentLevel = level;
		currentTable = t;
		// Three table slots per level, so level 2 with table 1 reads slot 7.
		int tableIndex = level * 3 + t;

		BitmapFont fontSmall = FrontEnd.fontSmall;

		String strScores = "";
		String strTimes = "";
		String strNames = "";

		HiscoreTable	table = GameApp.hiscoreTable;

		int count = 0;

		// Local ranks always start at 1; online ranks start from the position the last download
		// wrote, so scorePosition[0] of 41 labels the rows 41 to 48.
		int globalRank = 1;
		if (t == 0)
			globalRank = 1;
		else
			globalRank = scorePosition[0];

		final int	cHiscoreMax	= 8;
		for (int i = 0; i < cHiscoreMax; i++)
		{
			int	score = table.getScore(tableIndex, i);
			strScores += GameLogic.formatNumber(score) + "\n";
			// The stored value is treated as seconds: 3725 gives h = 62, s = 5, then m = 1, h = 2,
			// printed as 1:02:05; below one hour the leading part is dropped, so 125 gives 02:05.
			int s = table.getTime(tableIndex, i);

			int h = s / 60;

			s %= 60;

			int m = h / 60;
			h %= 60;

			strTimes += (count >= 0 ? "" : "") + ((m > 0) ? (m + ":") : "") + ((h < 10) ? ("0" + h) : (h)) + ":" + ((s < 10) ? ("0" + s) : (s)) + "\n";

			String name = table.getName(tableIndex, i);
			// Names longer than ten characters are cut to their first ten so the column width
			// stays fixed.
			strNames += (count >= 0 ? "" : "") + ((name.length() > 10) ? name.substring(0, 10) : name) + "\n";
		}

		String tmpRank = "";
		{
			for (int i = 0; i < cHiscoreMax; i++)
				tmpRank += (globalRank + i) + "\n";
		}

		textHiscorePlace.setText(fontSmall, tmpRank);
		textHiscoreScore.setText(fontSmall, strScores);
		textHiscoreTime.setText(fontSmall, strTimes);
		textHiscoreName.setText(fontSmall, strNames);

		// Each text image is re-initialised after setText so the new strings are measured before
		// layout.
		textHiscorePlace.initialise();
		textHiscoreScore.initialise();
		textHiscoreTime.initialise();
		textHiscoreName.initialise();

		for (int i = 0; i < 4; i++)
			((MenuImage) ctrlHiscoreType[i].controlImage).image = (t == i) ? 1 : 0;

		final int	cLayoutAlign	= 3;
		// Replaces the time cells set up with a third argument of 1 by ones with 2, giving the
		// time column the same value as the rank column.
		setCell(1, 3, textHiscoreTimeTitle, 2, cLayoutAlign);
		setCell(2, 3, textHiscoreTime, 2, 0);

		// Find-top makes no sense on the local table or when the page already starts at rank 1;
		// find-me is greyed once the player's row is known and highlighted.
		ctrlFindTop.greyed = (t == 0) || (globalRank == 1);
		ctrlFindMe.greyed = (t == 0) || (globalPosition != -1);

		layout();
		layout();

		// Paging is always disabled here; processDialog re-enables each arrow after a successful
		// download, after its own call to this method.
		ctrlPrev.greyed = true;
		ctrlNext.greyed = true;
	}

	public void clearHiscores()
	{
		BitmapFont fontSmall = FrontEnd.fontSmall;

		String strScores = "";
		String strTimes = "";
		String strNames = "";

		// Ranks reset to 1 to 8 with the other columns empty, shown behind the downloading dialog.
		textHiscorePlace.setText(fontSmall, "1\n2\n3\n4\n5\n6\n7\n8\n");
		textHiscoreScore.setText(fontSmall, strScores);
		textHiscoreTime.setText(fontSmall, strTimes);
		textHiscoreName.setText(fontSmall, strNames);

		textHiscorePlace.initialise();
		textHiscoreScore.initialise();
		textHiscoreTime.initialise();
		textHiscoreName.initialise();
		
		for (int i = 0; i < 4; i++)
			((MenuImage) ctrlHiscoreType[i].controlImage).image = 0;
	}

	private void startDownloadGlobal(int index)
	{
		FrontEnd inst = FrontEnd.instance;

		// The dialog is pushed only when none is open, so starting a download while one is showing
		// does not stack a second dialog.
		if (FrontEnd.currentDialog == null)
		{
			setupDialogDownloading();
			FrontEnd.instance.pushDialog(onlineScoreDialog);
		}

		// Remembered so processDialog writes the results into the slot of the table that was asked
		// for.
		readTableIndex = index;
		globalPosition = -1;
		// Online buttons are numbered 1 to 3 here but the download takes 0 to 2, hence index - 1.
		ScoreloopManager.downloadScores(scoreScores, scoreTimes, scoreNames, scorePosition, currentLevel, requestFindMe, index - 1);
	}

	public void controlExecuted(ScreenLayout container, GuiControl control)
	{
		SoundBank.sfxPlay(0x0E, false, 100, 0);

		// hiscore type buttons: local table or online download
		for (int i = 0; i < 4; i++)
		{
			if (control == ctrlHiscoreType[i])
			{
				if (i == 0)
					updateHiscores(0, currentLevel);
				else
				{
					// State 0 returns from the whole handler at once, so none of the later control
					// checks run for this press.
					if (ScoreloopManager.state == 0)
						return;

					clearHiscores();
					startDownloadGlobal(i);
				}
			}
		}

		if (control == ctrlPrev)
		{
			// Paging only starts in state 1, the state processDialog restores after each finished
			// download or failure.
			if (ScoreloopManager.state == 1)
			{
				clearHiscores();
				setupDialogDownloading();
				FrontEnd.instance.pushDialog(onlineScoreDialog);
				
				{if ((!(currentTable != 0))) { Log.i("HungryShark", "Assertion Failure: " + "currentTable != 0" + "\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreScreen.java"+"["+335+"]"); try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }	}}
				// Page results are stored back into the table already on screen.
				readTableIndex = currentTable;
				ScoreloopManager.downloadPreviousPage();
			}
		}

		if (control == ctrlNext)
		{
			if (ScoreloopManager.state == 1)
			{
				clearHiscores();
				setupDialogDownloading();
				FrontEnd.instance.pushDialog(onlineScoreDialog);
				
				{if ((!(currentTable != 0))) { Log.i("HungryShark", "Assertion Failure: " + "currentTable != 0" + "\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreScreen.java"+"["+347+"]"); try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }	}}
				readTableIndex = currentTable;
				ScoreloopManager.downloadNextPage();
			}
		}

		if (control == ctrlAchievements)
		{
			FrontEnd.instance.pushScreen(FrontEnd.screenAchievements, true);
		}

		if (control == ctrlOnlineProfile)
		{
			FrontEnd.instance.pushScreen(FrontEnd.screenOnlineProfile, true);
		}

		if (control == ctrlFindMe)
		{
			{if ((!(currentTable >= 1 && currentTable < 4))) { Log.i("HungryShark", "Assertion Failure: " + "currentTable>=1 && currentTable<4" + "\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreScreen.java"+"["+363+"]"); try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }	}};
			// Re-runs the type button of the shown table with the flag set, so the download goes
			// through startDownloadGlobal with requestFindMe.
			requestFindMe = true;
			controlExecuted(container, ctrlHiscoreType[currentTable]);
		}

		if (control == ctrlFindTop)
		{
			{if ((!(currentTable >= 1 && currentTable < 4))) { Log.i("HungryShark", "Assertion Failure: " + "currentTable>=1 && currentTable<4" + "\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreScreen.java"+"["+370+"]"); try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }	}};
			// Same path as find-me but with the flag cleared, which requests the top page again.
			requestFindMe = false;
			controlExecuted(container, ctrlHiscoreType[currentTable]);
		}

		// Dialog
		if (control == ctrlDialogOK)
			FrontEnd.instance.popDialog();
	}

	public void pushScreen(ScreenLayout container, boolean firstTime)
	{
	}

	public void setupDialogCommon()
	{
		// Clearing first means each setup starts from an empty dialog instead of adding to text
		// from the last one.
		onlineScoreDialog.iLayoutFlags = 3;
		onlineScoreDialog.clearText();

		// Centres the dialog at half the screen size: a 480 x 320 display gives x0 120, y0 80, w
		// 240, h 160.
		onlineScoreDialog.clipRect.x0 = (short) (BaseScreen.displayWidth >> 2);
		onlineScoreDialog.clipRect.y0 = (short) (BaseScreen.displayHeight >> 2);
		onlineScoreDialog.clipRect.w = (short) (BaseScreen.displayWidth >> 1);
		onlineScoreDialog.clipRect.h = (short) (BaseScreen.displayHeight >> 1);

		onlineScoreDialog.controlHandler = this;
	}

	public void setupDialogDownloading()
	{
		// Rebuilds the shared dialog with the progress animation, the logo and the downloading
		// text; callers push it themselves when needed.
		setupDialogCommon();
		onlineScoreDialog.addControl(animDoingShit);
		onlineScoreDialog.formatText(FrontEnd.font, "\n");
		onlineScoreDialog.addControl(iconScoreloopLogo);
		onlineScoreDialog.formatText(FrontEnd.font, "  Downloading...\n");
		onlineScoreDialog.layout();
	}

	public void setupDialogFailure(int reason)
	{
		setupDialogCommon();

		// Reuses the dialog already on screen; only this version adds the OK control, whose press
		// pops the dialog in controlExecuted.
		onlineScoreDialog.formatText(FrontEnd.font, "Failed\n");
		onlineScoreDialog.formatText(FrontEnd.font, "Reason: " + getFailReasonText(reason) + "\n");
		onlineScoreDialog.addControl(ctrlDialogOK);
		onlineScoreDialog.layout();
	}

	public void processButtonHighlights()
	{
		for (int i = 0; i < 4; i++)
			((MenuImage) ctrlHiscoreType[i].controlImage).image = (currentTable == i) ? 1 : 0;
	}

	public void processDialog()
	{
		switch (ScoreloopManager.state)
		{
			// Failure: the state goes back to 1 so paging and new downloads are accepted, the
			// local table is shown, and the open dialog is rebuilt to show the reason.
			case 6:
				ScoreloopManager.state = 1;
				updateHiscores(0, currentLevel);
				setupDialogFailure(ScoreloopManager.failReason);
			break;

			case 5:
				{ if ((!(readTableIndex >= 1 && readTableIndex < 4))) { Log.i("HungryShark", "Assertion Failure: " + "readTableIndex>=1 && readTableIndex<4" + "\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreScreen.java"+"["+436+"]"); try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }	}};
				
				HiscoreTable	table	= GameApp.hiscoreTable;
				int[] scores = scoreScores;
				int[] times = scoreTimes;
				String[] names = scoreNames;
				
				// Same slot layout as updateHiscores: three slots per level plus the table type.
				int actualTableIndex = readTableIndex + (currentLevel * 3);

				// Copies every slot of the page arrays, including any the download left untouched,
				// overwriting that table's eight rows.
				for (int i = 0; i < scores.length; i++)
				{
					table.setScore(actualTableIndex, i, scores[i]);
					table.setTime(actualTableIndex, i, times[i]);
					table.setName(actualTableIndex, i, names[i]);
				}
				
				updateHiscores(readTableIndex, currentLevel);
				// The state is reset before the dialog is popped so the next call does not store
				// the same page again.
				ScoreloopManager.state = 1;
				FrontEnd.instance.popDialog();
				
				if (ScoreloopManager.hasPreviousPage())
					ctrlPrev.greyed = false;
				if (ScoreloopManager.hasNextPage())
					ctrlNext.greyed = false;
			break;
		}
	}

	/**
	 * Get the name stored with the player's current score in the local table
	 * 
	 * @return the name, or an empty string if none matches
	 */
	public String findPlayerName()
	{
		// achievements[1] is taken as the player's latest score; zero means there is none and the
		// search is skipped.
		int		currentScore	= GameLogic.achievements[1];
		if (currentScore != 0)
		{
			HiscoreTable	table	= GameApp.hiscoreTable;
			// Searches only slot 0, the local table of level 0, and returns the first row with an
			// equal score, so duplicate scores resolve to the highest-placed row.
			for (int i = 0; i < 8; i++)
			{
				if (currentScore == table.getScore(0, i))
					return table.getName(0, i);
			}
		}

		return "";
	}
	
	
	/**
	 * Same match as findPlayerName on slot 0; returns 0 when the score is zero or not found.
	 */
	public static int findPlayerTime() {
		int score = GameLogic.achievements[1];
		if (score != 0) {
			HiscoreTable t = GameApp.hiscoreTable;

			for (int i = 0; i < 8; i++) {
				if (score == t.getScore(0, i)) {
					return t.getTime(0, i);
				}
			}
		}

		return 0;
	}

	/**
	 * Update the player with a new name
	 */
	public void updatePlayerName(String name)
	{
		int currentScore = GameLogic.achievements[1];
		if (currentScore != 0)
		{
			HiscoreTable	t	= GameApp.hiscoreTable;

			for (int i = 0; i < 8; i++)
			{
				// Renames only the first row holding the player's score; with no match nothing
				// changes and strPlayerName keeps its old value.
				if (currentScore == t.getScore(0, i))
				{
					t.setName(0, i, name);
					// Redraws only when the local table is on screen, since online tables are not
					// read from slot 0.
					if (currentTable == 0)
						updateHiscores(0, currentLevel);
					GameScreen.strPlayerName = name;
					break;
				}
			}
		}
	}

	/**
	 * Maps a ScoreloopManager.failReason code to display text; codes outside 1 to 6 fall back to
	 * Unknown.
	 */
	public static String getFailReasonText(int reason)
	{
		String str = "Unknown";
		switch (reason)
		{
			case 1:
				str = "Network Error";
			break;

			case 2:
				str = "Request cancelled";
			break;

			case 3:
				str = "Email address already taken";
			break;

			case 4:
				str = "Invalid format for email address";
			break;

			case 5:
				str = "User name already taken";
			break;

			case 6:
				// The key has a dollar sign appended and is returned as it stands rather than
				// turned into readable text.
				str = "menu.online.fail.reason.invalidcredentials" + "$";
			break;
		};
		return str;
	}
}
