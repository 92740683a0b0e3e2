package com.dorbeno.j2me.game;

import android.content.Context;
import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.fgol.sharkfree.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The launcher activity. load() builds the front end, the hiscore table and the game screen; the
 * options, the hiscores and a game in progress are kept in the app's private files.
 */
public class GameApp extends Application
{
	// Private files: FrontEnd.saveOptions, HiscoreTable.saveHiscores, and GameScreen.saveGame
	// followed by GameLogic.saveState. No saved game file means no game to continue.
	private static final String cOptionsFile = "options.dat";
	private static final String cHiscoresFile = "hiscores.dat";
	private static final String cSavedGameFile = "savedgame.dat";

	private static final int cNumMusic = 2;		// 0 menu, 1 in game
	private static final int cNumSfx = 46;

	private static final String[] cDefaultNames = { "ACE", "BLUE", "CORAL", "DART", "ECHO", "FIN", "GILL", "HOOK" };
	private static final int[] cDefaultScores = { 10000, 8000, 6000, 5000, 4000, 3000, 2000, 1000 };
	private static final int[] cDefaultTimes = { 1200, 900, 720, 600, 480, 420, 300, 180 };	// seconds

	public static FrontEnd frontEnd;
	public static GameScreen gameScreen;
	public static HiscoreTable hiscoreTable;

	public static boolean continueGameAvailable = false;
	private static boolean savedGameStored = false;

	// There is no billing service: nothing can be bought through the Market.
	public static boolean billingAvailable = false;
	public static String[] iapKeyNames = {
		"com.fgol.sharkfree.megashark",
		"com.fgol.sharkfree.bloodbath",
		"com.fgol.sharkfree.treasuremap",
		"com.fgol.sharkfree.fullversion",
		"com.fgol.sharkfree.noads"
	};

	@Override
	public void initScoreloopManager()
	{
		ScoreloopManager.init(this, "YOUR_SCORELOOP_GAME_ID", "YOUR_SCORELOOP_GAME_SECRET");
	}

	@Override
	public void init()
	{
		strResourcePackage = getPackageName();
		backgroundLoad();
	}

	@Override
	public void load()
	{
		Log.i("HungryShark", "GameApp.load()");
		FixedPoint.startup();

		// Options come before startup(): the menus read isLiteVersion()
		frontEnd = new FrontEnd();
		DataInputStream dis = openInput(cOptionsFile);
		try
		{
			if (dis != null)
				frontEnd.loadOptions(dis);
			else
				frontEnd.defaultOptions();
		}
		catch (IOException e)
		{
			frontEnd.defaultOptions();
		}
		close(dis);

		// The hiscore screen built by startup() needs named rows
		hiscoreTable = new HiscoreTable(4);
		makeDefaultHiscores();
		dis = openInput(cHiscoresFile);
		if (dis != null)
		{
			try
			{
				hiscoreTable.loadHiscores(dis);
			}
			catch (IOException e)
			{
				Log.i("HungryShark", "GameApp: bad hiscore file " + e);
				makeDefaultHiscores();
			}
			close(dis);
		}

		frontEnd.startup();
		new Water();
		new Effects();
		gameScreen = new GameScreen();

		int[] music = new int[cNumMusic];
		int[] sfx = new int[cNumSfx];
		Arrays.fill(music, R.raw.silence);
		Arrays.fill(sfx, R.raw.silence);
		SoundBank.musicSetFiles(music);
		SoundBank.sfxSetFiles(sfx);
		SoundBank.enableSound(FrontEnd.sound);

		loadGame(true);

		frontEnd.loadTitleScreen();
		BaseScreen.setCurrent(frontEnd);
	}

	@Override
	public void startApp()
	{
		Log.i("HungryShark", "GameApp.startApp()");
		if (!loaded)
			return;
		applicationPaused = false;
		setAppLoading();
	}

	@Override
	public void pauseApp()
	{
		Log.i("HungryShark", "GameApp.pauseApp()");
		applicationPaused = true;
		if (!loaded)
			return;

		if (GameScreen.game.gameState == 2)
		{
			// A game in progress: open the pause menu and keep the game
			if ((FrontEnd.currentContainer == gameScreen) && !GameScreen.isPaused())
				gameScreen.controlExecuted(gameScreen, GameScreen.ctrlMenu);
			saveGame();
		}
		else if (!continueGameAvailable)
		{
			clearSavedGame();
		}
		saveOptions();
		saveHiscores();
		SoundBank.musicStop();
		SoundBank.sfxStopAll();
	}

	@Override
	public void process()
	{
		frontEnd.process();

		// The player declined the saved game, or the game it held has ended
		if (savedGameStored && !continueGameAvailable && (GameScreen.game.gameState != 2))
			clearSavedGame();
	}

	@Override
	public void destroyApp(boolean unconditional)
	{
		pauseApp();
		SoundBank.shutdown();
	}

	@Override
	public void notifyDestroyed()
	{
		finish();
	}

	public static void saveOptions()
	{
		DataOutputStream dos = openOutput(cOptionsFile);
		if (dos != null)
		{
			frontEnd.saveOptions(dos);
			close(dos);
		}
	}

	private static void saveHiscores()
	{
		if (!HiscoreTable.modified)
			return;
		DataOutputStream dos = openOutput(cHiscoresFile);
		if (dos != null)
		{
			hiscoreTable.saveHiscores(dos);
			if (close(dos))
				HiscoreTable.modified = false;
		}
	}

	private static void makeDefaultHiscores()
	{
		int[][] scores = new int[HiscoreTable.numTables][];
		int[][] times = new int[HiscoreTable.numTables][];
		Arrays.fill(scores, cDefaultScores);
		Arrays.fill(times, cDefaultTimes);
		hiscoreTable.makeDefaultTable(HiscoreTable.numTables, cDefaultNames, scores, times);
	}

	public static void resetHiscores()
	{
		makeDefaultHiscores();
		saveHiscores();
	}

	private static void saveGame()
	{
		DataOutputStream dos = openOutput(cSavedGameFile);
		if (dos != null)
		{
			gameScreen.saveGame(dos);
			GameScreen.game.saveState(dos);
			savedGameStored = close(dos);
		}
	}

	private static void clearSavedGame()
	{
		Log.i("HungryShark", "GameApp: no saved game");
		instance.deleteFile(cSavedGameFile);
		savedGameStored = false;
	}

	/**
	 * probeOnly: only see whether a saved game exists and set continueGameAvailable. Otherwise
	 * restore the saved game into GameScreen.game, which must be fresh from newGame().
	 */
	public static void loadGame(boolean probeOnly)
	{
		Log.i("HungryShark", "GameApp.loadGame(" + probeOnly + ")");
		DataInputStream dis = openInput(cSavedGameFile);
		try
		{
			if (probeOnly)
			{
				continueGameAvailable = savedGameStored = (dis != null) && dis.readBoolean();
			}
			else if (dis != null)
			{
				gameScreen.loadGame(dis);
				GameScreen.game.loadState(dis);
			}
		}
		catch (IOException | RuntimeException e)
		{
			Log.i("HungryShark", "GameApp: bad saved game " + e);
			if (!probeOnly)
			{
				// A saved game that does not read whole is dropped, and a new game starts instead.
				gameScreen.newGame();
				clearSavedGame();
			}
		}
		close(dis);
	}

	public static void outputStreamWriteIntArray(DataOutputStream dos, int[] arr) throws IOException
	{
		dos.writeInt(arr.length);
		for (int i = 0; i < arr.length; i++)
			dos.writeInt(arr[i]);
	}

	public static void inputStreamReadIntArray(DataInputStream dis, int[] arr) throws IOException
	{
		int n = dis.readInt();
		if (n != arr.length)
			throw new IOException("int array of " + n + ", expected " + arr.length);
		for (int i = 0; i < n; i++)
			arr[i] = dis.readInt();
	}

	public static String getMarketLink()
	{
		return "market://details?id=" + instance.getPackageName();
	}

	// Billing: answers "restricted" and never buys
	public static int tryBuyItem(int item)
	{
		Log.i("HungryShark", "GameApp.tryBuyItem(" + item + "): billing not available");
		return 1;
	}

	public static void restorePurchases()
	{
		FrontEnd.screenIAP.purchasesRestored(0);
	}

	private static DataInputStream openInput(String file)
	{
		try
		{
			return new DataInputStream(new BufferedInputStream(instance.openFileInput(file)));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static DataOutputStream openOutput(String file)
	{
		try
		{
			return new DataOutputStream(new BufferedOutputStream(instance.openFileOutput(file, Context.MODE_PRIVATE)));
		}
		catch (IOException e)
		{
			Log.i("HungryShark", "GameApp: cannot write " + file + " " + e);
			return null;
		}
	}

	private static boolean close(Closeable c)
	{
		if (c == null)
			return false;
		try
		{
			c.close();
			return true;
		}
		catch (IOException e)
		{
			Log.i("HungryShark", "GameApp: close failed " + e);
			return false;
		}
	}
}
