/*
 * Runs one game session: each frame, process() advances game time in milliseconds, turns
 * tilt-sensor or d-pad input into fixed-point control values, steps the intro, gameplay and
 * game-over state machine, moves the camera after the player, and rebuilds the object and
 * draw-order lists. Game objects come from a pool of 100 slots that is reused across games;
 * allocation appends to gameObjList, while deleted objects are only freed by the next
 * refreshGameObjList. Most values are 16.16 fixed point and are eased toward targets by the
 * moveValue and moveAngle helpers at a capped, optionally damped rate. Kill streaks, timed kill
 * ring buffers and a static achievements array are updated through the check methods, and
 * saveState and loadState write and read the session in the same field order.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.util.Rand;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class GameLogic 
{
	public static final int eStateNone = 0;
	public static final int eStateIntro = 1;
	public static final int eStateGameplay = 2;
	/**
	 * Game-over sub-states live in gameSubState, not gameState, so their values can overlap the
	 * top-level state values without clashing.
	 */
	public static final int eStateGameOverStartFade = 0;
	public static final int eStateGameOverShowScore = 1;
	public static final int eStateGameOverOnMenu = 2;
	public static final int eStateGameOver = 3;
	
	/**
	 * Intro sub-states run in this order: a countdown, a fade from black, then the shark drop,
	 * which hands over to eStateGameplay.
	 */
	public static final int eStateIntroCalibrate = 0;
	public static final int eStateIntroFadeIn = 1;
	public static final int eStateIntroDropping = 2;
	
	/**
	 * 87381 is about 1.333 in 16.16, which is 1/0.75, so a full-screen fade of 1.0 reaches 0 in
	 * cfpIntroFadeTime (49152 = 0.75 s).
	 */
	public static final int cfpIntroFadeRate = 87381;
	public static final int cfpIntroFadeTime = 49152;
	/**
	 * -12.0 in 16.16; the intro drop ends when the player's y reaches 0 or more.
	 */
	public static final int cfpSharkDropHeightStart = -786432;
	public static final int cfpSharkDropHeightEnd = 0;
	/**
	 * 16.0 per second in 16.16, used as the cap on downward velocity during the intro drop.
	 */
	public static final int cfpSharkMaxFallRate = 1048576;
	/**
	 * Time per countdown step; with cCalibrateCountdownValue 3 the counter goes 3, 2, 1 and shows
	 * GO! after 3 x 0.75 = 2.25 s.
	 */
	public static final int cfpCalibrateCountdownTime = FixedPoint.stringToFP("0.75");
	public static final int cCalibrateCountdownValue = 3;
	
	public static final int cfpGameOverFadeTime = 262144;
	public static final int cfpGameOverFadeLevel = FixedPoint.stringToFP("0.6");
	/**
	 * Derived so the game-over fade reaches its level in cfpGameOverFadeTime: 0.6 / 4.0 = 0.15 per
	 * second, about 9830 in 16.16.
	 */
	public static final int cfpGameOverFadeRate = (int)(((long)cfpGameOverFadeLevel << 16) / (long)cfpGameOverFadeTime);
	/**
	 * 1.0 s from entering game over until the score is shown.
	 */
	public static final int cfpGameOverPauseBeforeShowScore = 0x10000;
	
	/**
	 * Camera offset blend per second; updateCamera multiplies it by the frame delta before using
	 * it as a step size.
	 */
	public static final int cfpCameraBlendSpeed = FixedPoint.stringToFP("32");
	/**
	 * 0.25 s: the camera offset aims at the point the player would reach after this long at its
	 * current velocity.
	 */
	public static final int cfpCameraTrackAheadTime = 0x4000;
	
	public static final int cfpControlTiltDeadZone = 0;
	/**
	 * Rotation limits in the angle units of moveAngle, where a full turn wraps at 0x01000000:
	 * 1048576 is one sixteenth of a turn and the charged limit one eighth.
	 */
	private static final int cfpMaxRot = 1048576;
	private static final int cfpMaxRotCharged = 2097152;
	/**
	 * Rate at which fpFilteredMaxRot and the player's rotation are stepped, per second, before
	 * multiplying by dt.
	 */
	private static final int cfpMaxRotFilterRate = 4194304;
	
	/**
	 * Sizes of the spawner culling and activation rects relative to the visible rect: 2x and 1.5x
	 * in each axis.
	 */
	public static final int cfpCullSpawnerRange = FixedPoint.stringToFP("2.0");
	public static final int cfpActivateSpawnerRange = FixedPoint.stringToFP("1.5");
	
	/**
	 * Size of the object pool, of gameObjList and of each draw bucket, so no list built from the
	 * pool can overflow.
	 */
	public static final int cMaxGameObj = 100;
	
	/**
	 * Draw buckets filled by refreshGameObjList; eMaxDrawOrder is the number of buckets.
	 */
	public static final int eDrawOrderDefault = 0;
	public static final int eDrawOrderSardine = 1;
	public static final int eDrawOrderJellyfish = 2;
	public static final int eDrawOrderTuna = 3;
	public static final int eDrawOrderProjectile = 4;
	public static final int eDrawOrderShark = 5;
	public static final int eMaxDrawOrder = 6;
	
	/**
	 * Indexes into multiKillCount, multiKillTimeLimit, multiKillTimes and multiKillNextIndex.
	 */
	public static final int eNumMultiKillTypes = 6;
	public static final int eMultiKillBarracuda = 0;
	public static final int eMultiKillBlowfish  = 1;
	public static final int eMultiKillAnglerfish = 2;
	public static final int eMultiKillBlobfish = 3;
	public static final int eMultiKillPelican = 4;
	public static final int eMultiKillTropical = 5;
	
	/**
	 * Indexes into the parallel achKill arrays and achKillTimes.
	 */
	public static final int eNumAchKillTypes = 2;
	public static final int eAchKillSailfish = 0;
	public static final int eAchKillTuna = 1;
	
	/**
	 * Number of achievement slots; the achievements array is allocated with this many entries and
	 * isAchComplete rejects ids at or above it.
	 */
	public static final int eNumAchs = 27;

	public static final int eAchNumPlayed = 0;
	public static final int eAchHighScore = 1;
	public static final int eAchLastScore = 2;
	public static final int eAchAverageScore = 3;
	public static final int eAchAverageTime = 4;
	public static final int eAchTotalTime = 5;
	public static final int eAchMaxBonusItems = 6;
	public static final int eAchTotalEats = 7;
	public static final int eAchMaxShark = 8;
	public static final int eAchMaxStreak = 9;
	public static final int eAchBiggestSize = 10;
	public static final int eAchHighestJump = 11;
	public static final int eAchEat25HumansSG = 12;
	public static final int eAchEat500Humans = 13;
	public static final int eAch1000Eats = 14;
	public static final int eAch5000Eats = 15;
	public static final int eAch10000Eats = 16;
	public static final int eAchSwam10000SG = 17;
	public static final int eAchSwam100000SG = 18;
	public static final int eAchFiveSubsSG = 19;
	public static final int eAchAllBonusPart1SG = 20;
	public static final int eAchAllBonusMaskPart1 = 21;
	
	public static final int eAchEat100BirdsSG = 22;
	public static final int eAchCleared20MinesSG = 23;
	
	public static final int eAchKilled5SailfishTL = 24;
	public static final int eAchKilled15TunaTL = 25;
	public static final int eAchTopSizeIn10 = 26;
	
	/**
	 * Looked up by achievement id in displayAchs to title the on-screen message.
	 */
	public static final String achTitles[] =
	{
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"Mega Shark",
		"High Jump",
		"Man Hunter",
		"Mass Murder",
		"Big gulp",
		"Mighty gulp",
		"Mega gulp",
		"Silver swimming certificate",
		"Gold swimming certificate",
		"Sub slayer",
		"Gold Explorer",
		"Silver Explorer",
		"Pelican prize",
		"Minesweeper",
		"Sail trail",
		"Tuna chomper",
		"Quick Giant",
		"Mega Meal",
		"Fatty food",
		"Seagull snacker",
		"Gold Explorer",
		"Silver Explorer",
		"Crab muncher",
		"Sting in the tail",
		"Jet Setter",
		"Penguin Panic",
	};
	
	public static final String achDescriptions[] =
	{
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"Achieve maximum size",
		"Jump higher than 12m",
		"Eat 25 humans in a single game",
		"Eat 500 humans",
		"1000 eats",
		"5000 eats",
		"10000 eats",
		"Swim 10000m in a single game",
		"Swim 100000m in a single game",
		"Destroy 5 subs in single game",
		"Collect all objects in a single game",
		"Collect all objects",
		"Eat 100 Pelicans in a single game",
		"Clear 20 mines in a single game",
		"Eat 5 sailfish in 30s",
		"Eat 15 tuna in 30s",
		"Achieve Max Size in 10 minutes",
		"Destroy giant crab",
		"Eat oil baron",
		"Eat 3 seagulls in a single game",
		"Collect all objects in a single game",
		"Collect all objects",
		"Eat 100 crabs",
		"Eat 25 Stingray",
		"Eat 5 jet skiers in a single game",
		"Eat 20 penguins in 30 secs",
	};
	
	/**
	 * Parallel arrays indexed by the eAchKill types: the time window in milliseconds, the kills
	 * needed inside it, the achievement unlocked and the FrontEnd.level the kills must happen on.
	 */
	public static final int achKillTimeLimit[] = 
	{
		30 * 1000,
		30 * 1000,
	};

	public static final int achKillCount[] = 
	{
		5,
		15,
	};
	
	public static final int achWhichAch[] =
	{
		eAchKilled5SailfishTL,
		eAchKilled15TunaTL,
	};
	
	public static final int achLevel[] =
	{
		0,
		0,
	};
	
	public static final int achLimitEnum[] =
	{
		eNumAchs,
	};
	
	public static final int achStartEnum[] =
	{
		eAchFiveSubsSG,
		eNumAchs,
		eNumAchs,
	};
	
	/**
	 * Target swim speed from the previous frame, kept so updatePlayerMovement can limit how fast
	 * the target changes.
	 */
	private int fpLastDesiredSpeed;
	/**
	 * Ramps from 0 to 0x10000 after the intro and scales the camera's y position and y offset
	 * while below 0x10000.
	 */
	private int fpCameraStartPosBlend;
	/**
	 * While set, the start-position blend is held; it clears once the player's y passes the water
	 * height.
	 */
	private boolean lockCameraToStartPos;
	
	/**
	 * Static so other classes can reach the current session's spawner, water and player; each
	 * construction replaces them.
	 */
	public static Spawner spawner = null;
	public static Water water = null;
	public static GameObj player = null;
	
	/**
	 * Kills of each multi-kill type that must fall within multiKillTimeLimit milliseconds; the
	 * counts also size each ring buffer.
	 */
	public static int[] multiKillCount = 
	{ 
		3,
		2,
		3,
		3,
		3,
		4,
	};

	public static int[] multiKillTimeLimit = 
	{ 
		5 * 1000,
		4 * 1000,
		5 * 1000,
		5 * 1000,
		3 * 1000,
		3500,
	};	
	
	/**
	 * Inclusive upper bounds checked in order by getRankingName.
	 */
	public static int[] rankingScores = 
	{ 
		5,
		10,
		15,
		20,
		25,
		30,
		35,
		40,
		45,
		50,
		55,
		60,
		65,
		70,
		75,
		80,
		85,
		
		99,
		100,
	};	

	/**
	 * Persistent stats and achievement values indexed by the eAch constants; entries hold counts,
	 * 0/1 flags, a bonus bitmask or a 16.16 height depending on the id.
	 */
	public static int[] achievements = new int[27];
	
	/**
	 * Steering input in 16.16 written by refreshControlTilt and read by updatePlayerMovement.
	 */
	public int fpControlTiltX;
	public int fpControlTiltY;
	
	/**
	 * gameObjSlots owns every GameObj; gameObjList holds the allocated ones in order and
	 * gameObjDrawList holds them again split by draw bucket, with numDrawObj counts per bucket.
	 */
	private boolean gameObjSlotsAllocated;
	private GameObj[] gameObjSlots;
	public GameObj[] gameObjList;
	public GameObj[][] gameObjDrawList;
	public int numGameObj;
	public int[] numDrawObj;
	
	/**
	 * playerKillChain counts kills in the current streak; fpPlayerKillChainTimer is reloaded on
	 * each kill; playerStreakStartScore is the score when the multiplier first left 1.
	 */
	public int playerScore;
	public int playerKillChain;
	public int fpPlayerKillChainTimer;
	public int playerStreakStartScore;
	public int playerBestStreakScore;
	public int scoreMultiplier;
	
	/**
	 * gameTime is in milliseconds; fpGameStateTime is 16.16 seconds since the last state or
	 * sub-state change.
	 */
	public int gameTime;
	public int gameState;
	public int gameSubState;
	public int fpGameStateTime;
	public int calibrateCounter;
	
	/**
	 * fpCameraOffset is the eased look-ahead added to fpCameraPos, which follows the player's
	 * position.
	 */
	public int fpCameraOffsetX;
	public int fpCameraOffsetY;
	public int fpCameraPosX;
	public int fpCameraPosY;
	/**
	 * Rotation cap stepped each frame toward cfpMaxRot or cfpMaxRotCharged so the limit changes
	 * smoothly.
	 */
	private int fpFilteredMaxRot;
	
	/**
	 * Rects are x, y, width, height in 16.16 world units; sizes are set by initScreenRects and
	 * positions by updateCamera.
	 */
	public int[] rectVisible;
	public int[] rectCullSpawner;
	public int[] rectActivateSpawner;
	
	/**
	 * One ring buffer of kill times per multi-kill type, with the slot to write next.
	 */
	public int[][] multiKillTimes;
	public int[] multiKillNextIndex;
	
	public int[][] achKillTimes;
	public int[] achKillNextIndex;
	
	/**
	 * Compared against 12.0 (786432) by checkHighestJumpAch; newGame starts it at the water
	 * height.
	 */
	public int fpHighestJump;
	
	public int[] npcNumActive;
	public int[] npcNumKilled;
	
	/**
	 * fpTotalDistSwam and totalDistSwam are reset each game and saved; checkDistanceAchs compares
	 * totalDistSwam against 10000 and 100000.
	 */
	public int fpTotalDistSwam;
	public int totalDistSwam;
	
	/**
	 * Static, so the sensor is calibrated on the first GO! after start-up and not on later games.
	 */
	public static boolean firstTimeCalibrate = true;
	
	public static Rand random;
	
	/**
	 * Inclusive range; for example randRange(0, 2) takes the absolute random value modulo 3 and
	 * adds 0, giving 0, 1 or 2.
	 */
	public static int randRange( int min, int max )
	{
		return Math.abs(random.val()) % (max-min+1) + min;
	}
	
	public static boolean randBoolean()
	{
		return (random.val() & 1) == 1;
	}
	
	/**
	 * Masks to 24 bits so the result falls in the 0 to 0x00FFFFFF angle range used by moveAngle.
	 */
	public static int randAngle()
	{
		return random.val() & 0x00FFFFFF;
	}
	
	//16.16 fixed point multiply
	private static int fpMul( int a, int b )
	{
		// When the tested bit differs between a and b, the product is built from -a and the
		// shifted result negated; otherwise the 64-bit product is shifted right by 16, for example
		// 0x18000 x 0x20000 (1.5 x 2.0) gives 0x30000 (3.0).
		if( ((a ^ b) & 0x8000000) != 0 )
		{
			return -(int)((long)-a * b >> 16);
		}
		return (int)((long)a * b >> 16);
	}
	
	/**
	 * Builds the pool, lists and ring buffers once; GameObj.game and Spawner.game must point at
	 * this instance before resetGameObjs and new Spawner run, since those create objects.
	 */
	public GameLogic()
	{
		fpControlTiltX = 0;
		fpControlTiltY = 0;
		gameObjSlotsAllocated = false;
		gameObjSlots = new GameObj[cMaxGameObj];
		gameObjList = new GameObj[cMaxGameObj];
		gameObjDrawList = new GameObj[eMaxDrawOrder][cMaxGameObj];
		numGameObj = 0;
		numDrawObj = new int[eMaxDrawOrder];
		gameTime = 0;
		fpCameraOffsetX = 0;
		fpCameraOffsetY = 0;
		fpCameraPosX = 0;
		fpCameraPosY = 0;
		rectVisible = new int[4];
		rectCullSpawner = new int[4];
		rectActivateSpawner = new int[4];
		multiKillTimes = new int[eNumMultiKillTypes][];
		multiKillNextIndex = new int[eNumMultiKillTypes];
		achKillTimes = new int[eNumAchKillTypes][];
		achKillNextIndex = new int[eNumAchKillTypes];
		
		npcNumActive = new int[25];
		npcNumKilled = new int[25];
		
		// Seeded from the low 32 bits of the current time, so each run gets a different sequence.
		random = new Rand();
		int seed = (int)System.currentTimeMillis();
		random.setSeed(seed);
		
		water = Water.instance;
		//failed assertions are logged with a stack trace
		if( water == null )
		{
			Log.i("HungryShark", "Assertion Failure: water != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[330]");
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		//allocate all game objects once up front.
		GameObj.game = this;
		resetGameObjs();

		Spawner.game = this;
		spawner = new Spawner();
		
		initScreenRects();
		
		// Each ring buffer is sized by its kill count, so updateMultiKill compares a kill with the
		// one that many kills earlier.
		for(int i = 0; i < eNumMultiKillTypes; i++)
		{
			multiKillTimes[i] = new int[multiKillCount[i]];
		}
		
		initMultiKills();
		
		for(int i = 0; i < eNumAchKillTypes; i++)
		{
			achKillTimes[i] = new int[achKillCount[i]];
		}
		
		initAchKills();
	}
	
	/**
	 * Resets score, streak and per-game counters, rebuilds the level's spawners, places the player
	 * at the level start, then enters the intro.
	 */
	public void newGame()
	{
		Log.i("HungryShark", "GameLogic.newGame()");
		resetGameObjs();
		
		SoundBank.sfxClearSavedLoops();
		
		playerScore = 0;
		playerKillChain = 0;
		fpPlayerKillChainTimer = 0;
		playerStreakStartScore = 0;
		playerBestStreakScore = 0;
		scoreMultiplier = 1;
		gameTime = 0;
		gameState = eStateNone;
		fpGameStateTime = 0;
		fpLastDesiredSpeed = 0;
		// Jump height is measured from the water height, so a game with no jump never exceeds this
		// value.
		fpHighestJump = GameObj.cfpWaterHeight;
		fpTotalDistSwam = 0;
		totalDistSwam = 0;
		
		for(int i = 0; i < 25; i++)
		{
			npcNumActive[i] = 0;
			npcNumKilled[i] = 0;
		}
		
		TiledLevel tl = GameScreen.tiledLevel;
		tl.createSpawners();
		
		player.fpPos[0] = tl.fpPlayerStartX;
		player.fpPos[1] = tl.fpPlayerStartY;
		
		initScreenRects();
		initMultiKills();
		initAchKills();
		updateCamera();

		// Puts the player into animation state 2, the state updatePlayerMovement checks before
		// switching to state 3 on a direction change.
		player.nextAnimState(2);
		player.refreshMouthPos();
		player.initBasicExtents();

		fpFilteredMaxRot = cfpMaxRot;
		
		spawner.addSpawner(19,4194304,0);
		// gameState was set to eStateNone above, so this transition always runs its intro setup.
		nextGameState(eStateIntro);
	}
	
	public void initGame()
	{
		
	}
	
	/**
	 * Sets sizes only; for example a 16.0 wide display gives a 32.0 wide cull rect and a 24.0 wide
	 * activation rect. updateCamera centres all three rects on the camera.
	 */
	public void initScreenRects()
	{
		rectVisible[0] = 0;
		rectVisible[1] = 0;
		rectVisible[2] = TiledLevel.cfpDisplayWidthMetres;
		rectVisible[3] = TiledLevel.cfpDisplayHeightMetres;
		
		rectCullSpawner[0] = 0;
		rectCullSpawner[1] = 0;
		rectCullSpawner[2] = fpMul(rectVisible[2], cfpCullSpawnerRange);
		rectCullSpawner[3] = fpMul(rectVisible[3], cfpCullSpawnerRange);
		
		rectActivateSpawner[0] = 0;
		rectActivateSpawner[1] = 0;
		rectActivateSpawner[2] = fpMul(rectVisible[2], cfpActivateSpawnerRange);
		rectActivateSpawner[3] = fpMul(rectVisible[3], cfpActivateSpawnerRange);
	}
	
	/**
	 * Creates the 100 GameObj instances the first time only, then frees every slot and allocates
	 * the player.
	 */
	private void resetGameObjs()
	{
		if(!gameObjSlotsAllocated)
		{
			for(int i = 0; i < cMaxGameObj; i++)
			{
				if( gameObjSlots[i] != null )
				{
					Log.i("HungryShark", "Assertion Failure: gameObjSlots[i] == null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[462]");
					try
					{
						throw new Exception();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				gameObjSlots[i] = new GameObj();
			}
			
			gameObjSlotsAllocated = true;
		}

		// Clears all slots and both lists, so nothing from the previous game survives except the
		// pooled instances.
		for(int i = 0; i < cMaxGameObj; i++)
		{
			gameObjList[i] = null;
			gameObjSlots[i].allocated = false;
			gameObjSlots[i].deleted = false;
			gameObjSlots[i].reset();
		}
		numGameObj = 0;
		
		for(int i = 0; i < eMaxDrawOrder; i++)
		{
			numDrawObj[i] = 0;
		}
		
		// Every slot is free here, so the player always takes slot 0 and list index 0, which
		// loadState relies on.
		player = allocateGameObj();
		player.initPlayer();
	}
	
	/**
	 * Takes the first free slot, appends it to gameObjList and records its slot index as
	 * allocIndex. When all 100 slots are in use it logs and returns null.
	 */
	public GameObj allocateGameObj()
	{
		if( numGameObj >= cMaxGameObj )
		{
			Log.i("HungryShark", "Assertion Failure: numGameObj < cMaxGameObj with msg: Ran out of object slots?\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[490]");
		}
		GameObj obj = null;
		for(int i = 0; i < cMaxGameObj; i++)
		{
			obj = gameObjSlots[i];
			if(!obj.allocated)
			{
				obj.allocated = true;
				gameObjList[numGameObj++] = obj;
				obj.allocIndex = i;
				obj.reset();
				return obj;
			}
		}
		
		Log.i("HungryShark", "Assertion Failure: false with msg: Ran out of object slots?\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[504]");
		return null;
	}
	
	/**
	 * Compacts the pool into gameObjList in slot order, frees slots flagged deleted, and sorts
	 * allocated objects into draw buckets. Deletion is deferred to here, so objects deleted during
	 * a frame stay in the list until this runs.
	 */
	private void refreshGameObjList()
	{
		numGameObj = 0;
		for(int i = 0; i < eMaxDrawOrder; i++)
		{
			numDrawObj[i] = 0;
		}
		
		for(int i = 0; i < cMaxGameObj; i++)
		{
			GameObj obj = gameObjSlots[i];
			
			//objects marked as deleted are freed here.
			if(obj.deleted)
			{
				obj.allocated = false;
				obj.deleted = false;
			}
			
			if(obj.allocated)
			{
				gameObjList[numGameObj++] = obj;
				
				int drawBucket = eDrawOrderDefault;
				
				// animSet values not listed fall into eDrawOrderDefault.
				switch(obj.animSet)
				{
				case 0:
					drawBucket = eDrawOrderShark;
					break;
					
				case 2:
					drawBucket = eDrawOrderTuna;
					break;
					
				case 4:
					drawBucket = eDrawOrderSardine;
					break;
					
				case 6:
					drawBucket = eDrawOrderJellyfish;
					break;
					
				case 19:
				case 20:
					drawBucket = eDrawOrderProjectile;
					break;
				}
				
				gameObjDrawList[drawBucket][numDrawObj[drawBucket]++] = obj;
			}
		}
	}
	
	/**
	 * Zeroes every multi-kill ring buffer; a zero time marks an empty slot.
	 */
	public void initMultiKills()
	{
		for(int i = 0; i < eNumMultiKillTypes; i++)
		{
			for(int j = 0; j < multiKillCount[i]; j++)
			{
				multiKillTimes[i][j] = 0;
			}
			multiKillNextIndex[i] = 0;
		}
	}

	public void initAchKills()
	{
		for(int i = 0; i < eNumAchKillTypes; i++)
		{
			for(int j = 0; j < achKillCount[i]; j++)
			{
				achKillTimes[i][j] = 0;
			}
			achKillNextIndex[i] = 0;
		}
	}
	
	/**
	 * Records a kill in the type's ring buffer and reports whether num kills fell within the
	 * limit. For a type with count 3 and limit 5000 ms and kills at 1000, 3000 and 5500, the third
	 * write wraps the index to 0, the oldest time is 1000, and 5500 - 1000 = 4500 <= 5000, so the
	 * result is true and the buffer is cleared.
	 */
	public boolean updateMultiKill( int which )
	{
		int index = multiKillNextIndex[which];
		int[] times = multiKillTimes[which];
		int num = multiKillCount[which];
		int limit = multiKillTimeLimit[which];
		
		multiKillNextIndex[which]++;
		multiKillNextIndex[which] = multiKillNextIndex[which] % num;
		times[index] = gameTime;
		
		int oldest = multiKillNextIndex[which];
		// A zero oldest slot means fewer than num kills have been recorded since the last clear,
		// so the result is false.
		boolean complete = times[oldest] != 0 && (gameTime - times[oldest]) <= limit;
		
		if( complete )
		{
			for( int i = 0; i < num; i++ )
			{
				times[i] = 0;
			}
		}
		
		return complete;
	}

	/**
	 * Ids below eAchBiggestSize or at or above eNumAchs are logged with a stack trace, but the
	 * check still runs.
	 */
	public static boolean isAchComplete(int eAch)
	{
		boolean ret = true;
		if( eAch < eAchBiggestSize || eAch >= eNumAchs )
		{
			Log.i("HungryShark", "Assertion Failure: ach >= eAchBiggestSize && ach < eNumAchs\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[605]");
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		switch( eAch )
		{
		case eAchHighestJump:
			//12m
			if( achievements[eAch] < 786432 ) ret = false;
			break;
			
		case eAchEat500Humans:	
			if( achievements[eAch] < 500 ) ret = false;
			break;
		case eAch1000Eats:	
			if( achievements[eAch] < 1000 ) ret = false;
			break;
		case eAch5000Eats:
			if( achievements[eAch] < 5000 ) ret = false;
			break;
		case eAch10000Eats:	
			if( achievements[eAch] < 10000 ) ret = false;
			break;
			
		case eAchAllBonusMaskPart1:
			// The mask achievement needs exactly 10 bits set in the stored bonus mask.
			if( FixedPoint.getBitCount(achievements[eAch]) != 10 ) ret = false;
			break;
			
		default:
			// Flag-style achievements count as complete once their value is at least 1.
			if( achievements[eAch] < 0 + 1 ) ret = false;
			break;
		}
		return ret;
	}
	
	/**
	 * Same ring-buffer scheme as updateMultiKill, but on success it also unlocks the linked
	 * achievement when it is not yet set and the current FrontEnd.level matches achLevel; for 5
	 * kills within 30 000 ms, the kill at 40 000 completes if the fifth-last was at 10 000 or
	 * later.
	 */
	public void checkAchKill(int which)
	{
		int index = achKillNextIndex[which];
		int[] times = achKillTimes[which];
		int num = achKillCount[which];
		int limit = achKillTimeLimit[which];
		
		achKillNextIndex[which]++;
		achKillNextIndex[which] = achKillNextIndex[which] % num;
		times[index] = gameTime;
		
		int oldest = achKillNextIndex[which];
		boolean complete = (gameTime - times[oldest]) <= limit;
		
		Log.i("HungryShark", "gametime: " + gameTime + " oldestTime: " + times[oldest] + " diff: " + (gameTime - times[oldest]));
		
		if(times[oldest] != 0&&complete)
		{
			for( int i = 0; i < num; i++ )
			{
				times[i] = 0;
			}
			
			int which_ach = achWhichAch[which];
			// The achievement is announced only the first time; once its value is nonzero, later
			// completions just clear the buffer.
			boolean enabledStatus = achievements[which_ach] == 0;
			boolean correctlevel = achLevel[which] == FrontEnd.level;
			//turn on the achievement
			if(enabledStatus&&correctlevel)
			{
				Log.i("HungryShark", "Activated ACHIEVEMENT: " + which_ach + " after killing " + achKillCount[which] + " in " + achKillTimeLimit[which]);
				achievements[which_ach] = 1;
				displayAchs(which_ach);
			}
		}
	}
	
	/**
	 * Adds one to the kill chain, reloads the chain timer and recomputes the multiplier. The chain
	 * cap depends on shark level: below 3 it is 10, below 6 it is 20, otherwise 30, so a level-2
	 * shark can reach at most multiplier 2. Level 9 gets a 4 s chain timer instead of 3 s.
	 */
	public void updateKillChain()
	{
		int old = scoreMultiplier;
		int maxKillChain = 30;
		int chainTime = cfpKillChainTimeLimit;
		
		if(GameObj.sharkLevel < 3)
		{
			maxKillChain = 10;
		}
		else if(GameObj.sharkLevel < 6)
		{
			maxKillChain = 20;
		}
		
		if( GameObj.sharkLevel == 9 )
		{
			chainTime = cfpKillChainTimeLimitMax;
		}
		
		if(playerKillChain < maxKillChain)
		{
			playerKillChain++;
		}
		
		fpPlayerKillChainTimer = chainTime;
		
		// Multiplier thresholds: 30 kills give 8, 20 give 4, 10 give 2; for example chain 25 gives
		// 4.
		if(playerKillChain >= 30)
		{
			scoreMultiplier = 8;
		}
		else if(playerKillChain >= 20)
		{
			scoreMultiplier = 4;
		}
		else if(playerKillChain >= 10)
		{
			scoreMultiplier = 2;
		}
		else
		{
			scoreMultiplier = 1;
		}
		
		if( scoreMultiplier != old )
		{
			int sfxIndex = -1;
			
			if( scoreMultiplier > 1 )
			{
				String msg = null;
				
				switch( scoreMultiplier )
				{
					case 2:	msg = "BINGE BONUS"; 	sfxIndex = 20;	break;
					case 4: msg = "CHOMP FEST"; 	sfxIndex = 23;	break;
					case 8: msg = "MEGA MUNCH"; 	sfxIndex = 24;	break;
				}
				
				GameApp.gameScreen.addEatTextMessageFixed(msg, -1);
				
				// Marks where a streak starts only when leaving multiplier 1, so resetKillChain
				// can measure the streak's score.
				if( old == 1 )
				{
					playerStreakStartScore = playerScore;
				}
			}
			else
			{
				sfxIndex = 22;
			}
			
			if( sfxIndex != -1 )
				SoundBank.sfxPlay(sfxIndex, false, 100, 0);
			
		}
	}
	
	/**
	 * Compares the streak's score with the best one before clearing, so this must run before the
	 * chain values are zeroed.
	 */
	public void resetKillChain()
	{
		//check for a new best streak score. total streak = current score - streak start score
		if( scoreMultiplier > 1 )
		{
			int streakScore = playerScore - playerStreakStartScore;
			if( streakScore > playerBestStreakScore )
			{
				playerBestStreakScore = streakScore;
			}
		}
		
		fpPlayerKillChainTimer = 0;
		playerKillChain = 0;
		scoreMultiplier = 1;
	}
	
	/**
	 * The order matters: state updates move objects, the camera then follows the new player
	 * position, and the list rebuild last frees objects deleted this frame and rebuilds draw
	 * buckets for rendering.
	 */
	public void process()
	{
		gameTime += GameApp.lastFrameTime;
		
		refreshControlTilt();
		updateGameState();
		updateCamera();
		refreshGameObjList();

	}
	
	/**
	 * Produces fpControlTiltX and fpControlTiltY from either the d-pad or the tilt sensor.
	 */
	public void refreshControlTilt()
	{
		if(FrontEnd.dpad_enabled)
		{
			boolean neg_x = false;
			boolean neg_y = false;
			
			if(GameScreen.dpad[0]<0)
			{
				neg_x = true;
			}
			if(GameScreen.dpad[1]<0)
			{
				neg_y = true;
			}
			
			// Squares each axis while keeping its sign, so small presses give fine control: -0.5
			// (-0x8000) on x gives -0.25 (-0x4000). The y result carries the opposite sign to the
			// d-pad's y.
			fpControlTiltX = (int)((long)GameScreen.dpad[0]*GameScreen.dpad[0]>>16);
			fpControlTiltY = -(int)((long)GameScreen.dpad[1]*GameScreen.dpad[1]>>16);
			
			if(neg_x) { fpControlTiltX = -fpControlTiltX;}
			
			if(neg_y) { fpControlTiltY = -fpControlTiltY;}
			
		}
		else
		{
			//set portrait/landscape modes
			if( Application.defaultOrientation == 1 )
			{
				// Sensor values are scaled into 16.16; with orientation 1 the axes map directly,
				// otherwise they are swapped and the new y negated.
				fpControlTiltX = (int)(GameApp.sensorTilt[0]*0x10000);
				fpControlTiltY = (int)(GameApp.sensorTilt[1]*0x10000);
			}
			else
			{
				fpControlTiltX = (int)(GameApp.sensorTilt[1]*0x10000);
				fpControlTiltY = -(int)(GameApp.sensorTilt[0]*0x10000);
			}
	
			// Values whose magnitude is below cfpControlTiltDeadZone are zeroed, checked
			// separately for each sign.
			if( fpControlTiltX > 0 )
			{
				if( fpControlTiltX < cfpControlTiltDeadZone )
				{
					fpControlTiltX = 0;
				}
			}
			else if( fpControlTiltX < 0 )
			{
				if( fpControlTiltX > -cfpControlTiltDeadZone )
				{
					fpControlTiltX = 0;
				}
			}
	
			if( fpControlTiltY > 0 )
			{
				if( fpControlTiltY < cfpControlTiltDeadZone )
				{
					fpControlTiltY = 0;
				}
			}
			else if( fpControlTiltY < 0 )
			{
				if( fpControlTiltY > -cfpControlTiltDeadZone )
				{
					fpControlTiltY = 0;
				}
			}
		}

	}
	
	/**
	 * Sets the player's velocity and rotation for this frame from the control tilt, shark level,
	 * charge, collision and water state. Position is not changed here.
	 */
	public void updatePlayerMovement()
	{
		int dt = GameApp.fp_deltatime;
		
		// Minimum swim speed 2.0 (128 << 10 = 0x20000) in 16.16 per second.
		final int cfpMinSwimSpeed = 128 << 10;
		
		//clamp the frame delta to 0.1 seconds
		if(dt >= 0x00001999) 
		{
			dt = 0x00001999;
		}
		
		// While the charge factor is positive, the target and minimum speeds grow by
		// fpPlayerChargeScale and the diagonal cap and rotation limit are relaxed.
		boolean bSuperChargeActive = GameObj.fpPlayerChargeFactor > 0;
		
		boolean aboveWater = GameLogic.player.fpPos[1] < GameObj.cfpWaterHeight;

		// Column 5 of the shark table gives the base target speed for the current level.
		int fpSharkTargetSpeed = GameObj.sharkTable[GameObj.sharkLevel][5];
		
		int fpSharkMinSpeed = cfpMinSwimSpeed;
		
		if( bSuperChargeActive )
		{
			fpSharkTargetSpeed += fpMul(fpSharkTargetSpeed, GameObj.fpPlayerChargeScale);
			fpSharkMinSpeed += fpMul(fpSharkMinSpeed, GameObj.fpPlayerChargeScale);
		}
		
		// In animation state 7 steering is skipped: above water x velocity is damped by 0.95 and
		// gravity 70.0 added, below water both axes ease toward 0 and fpPlayerDeathFallSpeed.
		if( GameLogic.player.animState == 7 )
		{
			final int cfpDeathDelta = fpMul(0x80000,dt);
			
			//if out of water, damp velocity and apply gravity.
			if( aboveWater )
			{
				GameLogic.player.fpVel[0] = fpMul(GameLogic.player.fpVel[0],cfpBreachDampingX);
				GameLogic.player.fpVel[1] += fpMul(0x460000, dt);
			}
			else
			{
				GameLogic.player.fpVel[0] = GameLogic.moveValueWithDamping(GameLogic.player.fpVel[0], 0, cfpDeathDelta, 524288, 0x00002000);
				GameLogic.player.fpVel[1] = GameLogic.moveValueWithDamping(GameLogic.player.fpVel[1], GameObj.fpPlayerDeathFallSpeed, cfpDeathDelta, 524288, 0x00002000);
			}
			
			// Once the player is fully faded, the fall speed itself eases to 0 at a quarter of the
			// step rate.
			if( GameLogic.player.fpFadeAlpha == 0 )
				GameObj.fpPlayerDeathFallSpeed = GameLogic.moveValue(GameObj.fpPlayerDeathFallSpeed, 0, cfpDeathDelta >> 2);
		}
		else
		{
			// In animation state 6 under water the player just slows to a stop and the method
			// returns, skipping rotation; above water it gets damping and gravity and then
			// continues with normal steering.
			if( GameLogic.player.animState == 6 )
			{
				if( !aboveWater )
				{
					final int cfpDeathDelta = fpMul(0x80000,dt);
					GameLogic.player.fpVel[0] = GameLogic.moveValueWithDamping(GameLogic.player.fpVel[0], 0, cfpDeathDelta, 524288, 0x00002000);
					GameLogic.player.fpVel[1] = GameLogic.moveValueWithDamping(GameLogic.player.fpVel[1], 0, cfpDeathDelta, 524288, 0x00002000);
					return;
				}
				
				GameLogic.player.fpVel[0] = fpMul(GameLogic.player.fpVel[0],cfpBreachDampingX);
				GameLogic.player.fpVel[1] += fpMul(0x460000, dt);
			}
			
			if( GameObj.playerNumShakesRequired > 0 )
			{
				fpSharkTargetSpeed = fpMul(fpSharkTargetSpeed,GameObj.fpPlayerShakeSpeedScale);
			}
			else if( GameObj.fpPlayerPoisonTimeRemaining > 0 )
			{
				fpSharkTargetSpeed = fpSharkTargetSpeed >> 1;
			}
			
			{
				// The target speed may change by at most 32.0 per second, so speed changes from
				// level, shake or poison are ramped.
				final int cfpMaxSpeedChange = 0x200000;
				fpSharkTargetSpeed = GameLogic.moveValue(fpLastDesiredSpeed, fpSharkTargetSpeed, fpMul(cfpMaxSpeedChange,dt));
				fpLastDesiredSpeed = fpSharkTargetSpeed;
			}
			
			// Acceleration is 16 times the target speed, so reaching a target from rest takes
			// about 1/16 s before damping.
			int fpAccel = fpSharkTargetSpeed << 4;
			
			//tilt, scaled by the sensitivity option and clamped
			final int cfpTiltLimit = 8192;
			// Tilt is scaled by 1 + tilt_sensitivity, clamped to plus or minus 0.125 (8192) and
			// shifted left 3, giving a factor in -1.0 to 1.0; a 0.05 tilt with no extra
			// sensitivity gives about 0.4.
			int fpTiltScale = 65536 + FrontEnd.tilt_sensitivity;
			
			int fpDesiredSpeedX = fpMul(fpControlTiltX,fpTiltScale);
			if( fpDesiredSpeedX < -cfpTiltLimit )
				fpDesiredSpeedX = -cfpTiltLimit;
			else if( fpDesiredSpeedX > cfpTiltLimit )
				fpDesiredSpeedX = cfpTiltLimit;
			fpDesiredSpeedX = fpDesiredSpeedX << 3;
			
			int fpDesiredSpeedY = fpMul(fpControlTiltY,fpTiltScale);
			if( fpDesiredSpeedY < -cfpTiltLimit )
				fpDesiredSpeedY = -cfpTiltLimit;
			else if( fpDesiredSpeedY > cfpTiltLimit )
				fpDesiredSpeedY = cfpTiltLimit;
			fpDesiredSpeedY = fpDesiredSpeedY << 3;
			
			//if on dpad
			if( FrontEnd.dpad_enabled )
			{
				// The d-pad replaces the tilt factors with its squared values without the clamp.
				fpDesiredSpeedX = fpControlTiltX;
				fpDesiredSpeedY = fpControlTiltY;
			}

			//scale the tilt by the current desired speed
			int vx = fpMul(fpDesiredSpeedX,fpSharkTargetSpeed);
			// Screen y is inverted here, so positive tilt y steers toward smaller y.
			int vy = fpMul(-fpDesiredSpeedY,fpSharkTargetSpeed);

			//enforce a minimum horizontal speed
			if( vx < 0 )
			{
				// Horizontal speed never drops below the minimum swim speed; vx of exactly 0 is
				// treated as rightward and becomes +fpSharkMinSpeed.
				if( vx > -fpSharkMinSpeed )
					vx = -fpSharkMinSpeed;
			}
			else
			{
				if( vx < fpSharkMinSpeed )
					vx = fpSharkMinSpeed;
			}
			
			// Without charge, |vx| is raised to at least |vy|, which keeps the steering direction
			// within 45 degrees of horizontal.
			if( !bSuperChargeActive )
			{
				int vmin = 0;
				if( vy < 0 )
					vmin = -vy;
				else
					vmin = vy;
				
				if( vx < 0 )
				{
					if( vx >= -vmin )
						vx = -vmin;
				}
				else
				{
					if( vx <= vmin )
						vx = vmin;
				}
			}
			
			int fpCollDamp = 0;
			boolean disableGravity = false;
			
			// A collision reaction blend above 0.75 (49152) suspends gravity while out of the
			// water.
			if(GameLogic.player.fpCollReactBlend > 49152)
			{
				disableGravity = true;
			}
	
			if( GameLogic.player.fpCollReactBlend > 0 )
			{
				// Twice the reaction blend, capped at 1.0, weights the mix between the steering
				// target and the current velocity, so a strong reaction keeps the velocity from
				// the collision.
				fpCollDamp = GameLogic.player.fpCollReactBlend << 1;
				
				if( fpCollDamp > 0x10000 )
					fpCollDamp = 0x10000;
				
				vx = FixedPoint.linearInterpolate(fpCollDamp, vx, GameLogic.player.fpVel[0]);
				vy = FixedPoint.linearInterpolate(fpCollDamp, vy, GameLogic.player.fpVel[1]);
			}
			
			// Per-frame step toward the target velocity; it is quartered while in animation state
			// 3 and while the no-breach timer runs.
			int fpDeltaTiltSpeed = fpMul(fpAccel,dt);
			
			if(GameLogic.player.animState == 3)
			{
				fpDeltaTiltSpeed = fpDeltaTiltSpeed >> 2;
			}
	
			if(aboveWater)
			{
				//if out of water, damp velocity and apply gravity.
				if( !disableGravity )
				{
					if( !GameObj.playerBeached )
					{
						GameLogic.player.fpVel[0] = fpMul(GameLogic.player.fpVel[0],cfpBreachDampingX);
					}
					GameLogic.player.fpVel[1] += fpMul(cfpGravity,dt);
				}
				
				// Above water the steering target becomes the ballistic velocity, so the rotation
				// below follows the jump arc.
				vx = GameLogic.player.fpVel[0];
				vy = GameLogic.player.fpVel[1];
			}
			else
			{
				if(GameObj.fpPlayerNoBreachTimer > 0)
				{
					fpDeltaTiltSpeed = fpDeltaTiltSpeed >> 2;
				}
	
				GameLogic.player.fpVel[0] = GameLogic.moveValueWithDamping(GameLogic.player.fpVel[0], vx, fpDeltaTiltSpeed, 524288, 0x00002000);
				GameLogic.player.fpVel[1] = GameLogic.moveValueWithDamping(GameLogic.player.fpVel[1], vy, fpDeltaTiltSpeed, 524288, 0x00002000);
			}
	
			// In state 2, steering opposite to the facing direction switches to state 3.
			if( GameLogic.player.animState == 2 )
			{
				boolean wantsWest = vx < 0;
				
				if( GameLogic.player.facingLeft != wantsWest )
				{
					GameLogic.player.nextAnimState(3);
				}
			}
			
			//convert the rotation velocity into an angle
			{
				// A separately filtered velocity drives rotation, so the facing angle changes more
				// smoothly than the motion itself.
				GameObj.fpPlayerRotCalcVel[0] = GameLogic.moveValueWithDamping(GameObj.fpPlayerRotCalcVel[0], vx << 0, fpDeltaTiltSpeed, 524288, 0x00002000);
				GameObj.fpPlayerRotCalcVel[1] = GameLogic.moveValueWithDamping(GameObj.fpPlayerRotCalcVel[1], vy, fpDeltaTiltSpeed, 524288, 0x00002000);
					
				int sx = GameObj.fpPlayerRotCalcVel[0];
				int sy = GameObj.fpPlayerRotCalcVel[1];
				
				// Length of the filtered velocity; when it is 0 the direction ratio stays 0.
				int dist = FixedPoint.sqrt_bits(fpMul(sy,sy) + fpMul(sx,sx));
				
				//direction x = sx/dist, between -1 and 1
				int x = 0;
				
				if( dist > 0 )
					x = (int)(((long)sx << 16) / dist);
				
				// Subtracting from 0x00400000 and reflecting leftward motion about 0x00800000
				// folds left and right headings onto the same tilt-from-horizontal value.
				x = 0x00400000 - FixedPoint.asinLut(x);
				
				if( sx < 0 )
				{
					x = 0x00800000 - x;
				}
				
				// The clamp uses last frame's filtered limit, which is then stepped toward the
				// charged or normal limit.
				int fpMaxRot = fpFilteredMaxRot;
				int fpDesiredRot = bSuperChargeActive ? cfpMaxRotCharged : cfpMaxRot;
				int fpTargetRotSpeed = fpMul(cfpMaxRotFilterRate,dt);
				
				fpFilteredMaxRot = GameLogic.moveValueWithDamping(fpFilteredMaxRot, fpDesiredRot, fpTargetRotSpeed, 4194304, 0x00002000);
				
				if( x >= fpMaxRot )
				{
					x = fpMaxRot;
				}

				if( vy > 0 && false )
				{
				}
				
				// The angle is mirrored for downward motion and again when facing right, then
				// wrapped into the 24-bit angle range.
				if( sy > 0 )
				{
					x = -x;
				}
				
				if( !GameLogic.player.facingLeft )
				{
					x = -x;
				}
				
				x = x & 0x00FFFFFF;
				
				if( GameLogic.player.animState == 3 )
				{
					x = 0;
				}
	
				fpDesiredRot = x;
				
				fpTargetRotSpeed = cfpMaxRotFilterRate;
				fpTargetRotSpeed = fpMul(fpTargetRotSpeed,dt);
				
				// Turning is damped within 1048576 of the target so the shark eases into its final
				// angle.
				GameLogic.player.fpRot = GameLogic.moveAngleWithDamping(GameLogic.player.fpRot, fpDesiredRot, fpTargetRotSpeed, 1048576, 0x00002000);
			}
		}
	}
	
	private void updateGameObjects()
	{
		for(int i = 0; i < numGameObj; i++)
		{
			gameObjList[i].process();
		}
	}
	
	/**
	 * Centres the camera on the player plus an eased look-ahead offset, clamps it to the world
	 * camera bounds, publishes it to TiledLevel and repositions the three screen rects around it.
	 */
	private void updateCamera()
	{
		int fpCameraBlend = cfpCameraBlendSpeed;
		
		int fpTrackTime = cfpCameraTrackAheadTime;
		
		if( GameObj.fpPlayerChargeFactor > 0 )
		{
			// While charged, the look-ahead time is divided by 1 + fpPlayerChargeScale, offsetting
			// the higher charged speed so the lead distance grows less.
			fpTrackTime = (int)(((long)fpTrackTime << 16) / (long)((int)(0x10000 + GameObj.fpPlayerChargeScale)));
		}
		
		int fpNewCamX = fpMul(fpTrackTime,player.fpVel[0]);
		int fpNewCamY = fpMul(fpTrackTime,player.fpVel[1]);
		
		fpCameraBlend = fpMul(fpCameraBlend,GameApp.fp_deltatime);
		
		fpCameraOffsetX = GameLogic.moveValueWithDamping(fpCameraOffsetX, fpNewCamX, fpCameraBlend, 524288, 0x00002000);
		fpCameraOffsetY = GameLogic.moveValueWithDamping(fpCameraOffsetY, fpNewCamY, fpCameraBlend, 524288, 0x00002000);
		
		fpCameraPosX = player.fpPos[0];
		fpCameraPosY = player.fpPos[1];
		
		// During the start blend the camera's y and y offset are scaled toward 0, so after the
		// intro the camera eases down from the top of the world.
		if( fpCameraStartPosBlend < 0x10000 )
		{
			fpCameraPosY = fpMul(fpCameraStartPosBlend, player.fpPos[1]);
			
			fpCameraOffsetY = fpMul(fpCameraStartPosBlend, fpCameraOffsetY);
		}
		
		if( lockCameraToStartPos )
		{
			if( player.fpPos[1] > GameObj.cfpWaterHeight )
			{
				lockCameraToStartPos = false;
			}
		}
		else if( fpCameraStartPosBlend < 0x10000 )
		{
			// The blend rises by 1.0 per second, so the camera reaches full tracking about 1 s
			// after the player first passes the water height.
			fpCameraStartPosBlend += fpMul(0x10000,GameApp.fp_deltatime);
			
			if( fpCameraStartPosBlend > 0x10000 )
			{
				fpCameraStartPosBlend = 0x10000;
			}
		}
		
		int fpTargetCamX = fpCameraPosX + fpCameraOffsetX;
		int fpTargetCamY = fpCameraPosY + fpCameraOffsetY;
		
		// Camera clamped to 0 to fpWorldCameraMax on each axis, so it never shows outside the
		// world.
		if( fpTargetCamX < 0 )
		{
			fpTargetCamX = 0;
		}
		else if( fpTargetCamX > TiledLevel.fpWorldCameraMaxX )
		{
			fpTargetCamX = TiledLevel.fpWorldCameraMaxX;
		}
		
		if( fpTargetCamY < 0 )
		{
			fpTargetCamY = 0;
		}
		else if( fpTargetCamY > TiledLevel.fpWorldCameraMaxY )
		{
			fpTargetCamY = TiledLevel.fpWorldCameraMaxY;
		}
		
		TiledLevel.fpGameCameraX = fpTargetCamX;
		TiledLevel.fpGameCameraY = fpTargetCamY;
		
		// Rects are positioned so their centres sit on the camera point.
		rectVisible[0] = fpTargetCamX - (rectVisible[2] >> 1);
		rectVisible[1] = fpTargetCamY - (rectVisible[3] >> 1);
	
		rectCullSpawner[0] = fpTargetCamX - (rectCullSpawner[2] >> 1);
		rectCullSpawner[1] = fpTargetCamY - (rectCullSpawner[3] >> 1);
		
		rectActivateSpawner[0] = fpTargetCamX - (rectActivateSpawner[2] >> 1);
		rectActivateSpawner[1] = fpTargetCamY - (rectActivateSpawner[3] >> 1);
	}
	
	/**
	 * Steps val toward target by delta without overshooting; for example val 10, target 12, delta
	 * 5 returns 12. delta is expected to be non-negative.
	 */
	public static int moveValue(int val, int target, int delta)
	{
		if(target > val)
		{
			if(val + delta < target)
			{
				val = val + delta;
			}
			else
			{
				val = target;
			}
		}
		else
		{
			if(val - delta > target)
			{
				val = val - delta;
			}
			else
			{
				val = target;
			}
		}
		
		return val;
	}
	
	/**
	 * Like moveValue, but within fpRange of the target the step is scaled by distance / fpRange,
	 * never below fpMaxDamp. With range 8.0 and minimum 0.125, a gap of 2.0 quarters the step, and
	 * a gap of 0.5 would give 0.0625 so the step uses 0.125. Equal values are returned unchanged.
	 */
	public static int moveValueWithDamping(int val, int target, int delta, int fpRange, int fpMaxDamp)
	{
		if(target > val)
		{
			if( (target - val) < fpRange )
			{
				int f = (int)(((long)(target - val) << 16) / fpRange);
				
				if( f < fpMaxDamp )
					f = fpMaxDamp;
				else if( f > 0x10000 )
					f = 0x10000;
				
				
				delta = fpMul(delta,f);
			}
			
			
			if(val + delta < target)
			{
				val = val + delta;
			}
			else
			{
				val = target;
			}
		}
		else if( target < val )
		{
			if( ((val - target)) < fpRange )
			{
				int f = (int)(((long)(val - target) << 16) / fpRange);
				
				if( f < fpMaxDamp )
					f = fpMaxDamp;
				else if( f > 0x10000 )
					f = 0x10000;
				
				delta = fpMul(delta,f);
			}
	
			if(val - delta > target)
			{
				val = val - delta;
			}
			else
			{
				val = target;
			}
		}
		
		return val;
	}
	
	/**
	 * Wraps both angles into 0 to 0x00FFFFFF and steps along the shorter way round. From
	 * 0x00F00000 to 0x00100000 the difference folds to +0x00200000, so the angle moves forward
	 * through the wrap rather than back.
	 */
	public static int moveAngle(int currentAngle, int targetAngle, int step)
	{
		final int cfpHalfPI = 0x00800000;
		final int cfpFullPI = 0x01000000;
		int from = currentAngle;
		int to = targetAngle;
		
		from = (cfpFullPI + from) & (cfpFullPI-1);
		to = (cfpFullPI + to) & (cfpFullPI-1);
		
		int a1diff = to - from;
		// Shifting by half a turn, masking and shifting back folds the difference into -0x00800000
		// to 0x007FFFFF.
		a1diff = (a1diff + cfpHalfPI) & (cfpFullPI - 1);
		a1diff = a1diff - cfpHalfPI;
		int zero = 0;
		zero = moveValue(zero, a1diff, step);
		currentAngle = currentAngle + zero;
		currentAngle = currentAngle&(cfpFullPI-1);
		return currentAngle;
	}
	
	/**
	 * Same as moveAngle but eases the step with moveValueWithDamping as the angle nears the
	 * target.
	 */
	public static int moveAngleWithDamping(int from, int to, int step, int fpRange, int fpMaxSlowMul)
	{
		final int cfpHalfPI = 0x00800000;
		final int cfpFullPI = 0x01000000;
		
		from = (cfpFullPI + from) & (cfpFullPI-1);
		to = (cfpFullPI + to) & (cfpFullPI-1);
		
		int a1diff = to - from;
		a1diff = (a1diff + cfpHalfPI) & (cfpFullPI - 1);
		a1diff = a1diff - cfpHalfPI;
		
		int zero = 0;
		zero = moveValueWithDamping(zero, a1diff, step, fpRange, fpMaxSlowMul);
		
		from += zero;
		from = from&(cfpFullPI-1);
		return from;
	}
	
	/**
	 * Does nothing when already in nextState; otherwise resets the state timer and runs the entry
	 * setup for intro, gameplay or game over.
	 */
	public void nextGameState( int nextState )
	{
		if( nextState == gameState )
		{
			return;
		}
		
		gameState = nextState;
		fpGameStateTime = 0;
		
		switch( nextState )
		{
		case eStateIntro:
			GameScreen.fpFullScreenFade = 0x00010000;
			gameSubState = eStateIntroCalibrate;
			
			//start the shark above the water for the drop
			player.fpPos[1] = cfpSharkDropHeightStart;
			
			//put the camera back to the start
			fpCameraStartPosBlend = 0;
			lockCameraToStartPos = true;
			
			calibrateCounter = cCalibrateCountdownValue;
			GameApp.gameScreen.setIntroText( "GET READY", calibrateCounter, true );
			// Picks 0, 1 or 2 for GameScreen.randDeathMsg.
			GameScreen.randDeathMsg = randRange(0,2);
			break;
		case eStateGameplay:
			
			// With cheat 0 on, entering gameplay checks the shark-level achievements straight
			// away.
			if(FrontEnd.instance.isCheatEnabled(0))
			{
				checkSharkLevelAch();
			}
			
			break;
			
		case eStateGameOver:
			GameScreen.fpGameFade = 0;
			gameSubState = eStateGameOverStartFade;
			
			GameApp.gameScreen.setIntroText("", 0, false);
			break;
		}
	}
	
	/**
	 * Advances the state timer by the frame delta and runs the current state; only gameplay runs
	 * the spawner, and only gameplay and game over run player movement.
	 */
	public void updateGameState()
	{
		int dt = GameApp.fp_deltatime;
		fpGameStateTime += dt;
		
		switch( gameState )
		{
		case eStateIntro:
			
			updateGameObjects();
			
			switch( gameSubState )
			{
			case eStateIntroCalibrate:
				//count down until GO!
				if( fpGameStateTime > cfpCalibrateCountdownTime )
				{
					// The timer is reset after each step, so each count lasts a full 0.75 s.
					calibrateCounter--;
					
					fpGameStateTime = 0;
					if( calibrateCounter > 0 )
					{
						GameApp.gameScreen.setIntroText( "GET READY", calibrateCounter, true );
					}
					else
					{
						GameApp.gameScreen.setIntroText( "GO!", 0, false );
							
						gameSubState = eStateIntroFadeIn;
						
						//calibrate on the first GO!
						if( firstTimeCalibrate )
						{
							// Calibrated at GO! so the device's resting angle at that moment
							// becomes the neutral tilt.
							GameApp.calibrateSensor();
							firstTimeCalibrate = false;
						}
					}
				}
				break;
			case eStateIntroFadeIn:
				// Fades from 1.0 at about 1.333 per second, finishing in 0.75 s, then starts the
				// drop.
				GameScreen.fpFullScreenFade -= fpMul(cfpIntroFadeRate,dt);
				
				if( GameScreen.fpFullScreenFade <= 0 )
				{
					GameScreen.fpFullScreenFade = 0;
					GameScreen.fpGameFade = 0;
					
					gameSubState = eStateIntroDropping;
					fpGameStateTime = 0;
					
					GameScreen.water.slowframecount = 0;
				}
				break;
			case eStateIntroDropping:
				// Falls with gravity 70.0 (0x460000) per second capped at 16.0 until the player's
				// y reaches 0, then starts gameplay.
				if( player.fpPos[1] >= 0 )
				{
					nextGameState(eStateGameplay);
				}
				else
				{
					player.fpVel[1] += fpMul(0x460000, dt);
					
					player.fpVel[1] = player.fpVel[1] < cfpSharkMaxFallRate ? player.fpVel[1] : cfpSharkMaxFallRate;
				}
				break;
			}
			
			break;
		case eStateGameplay:
			spawner.process();
			updatePlayerMovement();
			updateGameObjects();
			break;
		case eStateGameOver:
			updatePlayerMovement();
			updateGameObjects();
			
			// The background fade and the player's fade run alongside the sub-states: the fade
			// rises to 0.6 over 4 s, and the player alpha falls by 0.5 per second.
			if( GameScreen.fpGameFade < cfpGameOverFadeLevel )
			{
				GameScreen.fpGameFade = GameLogic.moveValue(GameScreen.fpGameFade, cfpGameOverFadeLevel, fpMul(cfpGameOverFadeRate,dt));
			}
			
			if( player.fpFadeAlpha > 0 )
			{
				player.fpFadeAlpha = GameLogic.moveValue(player.fpFadeAlpha, 0, fpMul(cfpDeadSharkFadeRate,dt));
			}
			
			switch( gameSubState )
			{
			case eStateGameOverStartFade:
			{
				if( fpGameStateTime > (cfpGameOverPauseBeforeShowScore) )
				{
					gameSubState = eStateGameOverShowScore;
					
					//check for a hiscore
					fpGameStateTime = 0;
					// Hiscore table index is FrontEnd.level * 3; the score text is shown once
					// after the 1 s pause.
					boolean isHiscore = GameApp.hiscoreTable.isHiscore(FrontEnd.level * 3 + 0, playerScore);
					GameApp.gameScreen.setGameOverText( playerScore, isHiscore );
				}
			}
			break;
			case eStateGameOverShowScore:
			{
				
				// The menu appears only once the player has fully faded, and the sub-state then
				// moves to eStateGameOverOnMenu, which this switch leaves idle.
				if(player.fpFadeAlpha == 0)
				{
					GameApp.gameScreen.pushGameOverMenu();
					gameSubState = eStateGameOverOnMenu;
				}
			}
			break;
			
			default:
				break;
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Sums playerTotalSpecificEaten over the 25 entries whose typeData column 0 equals eType.
	 */
	public int getKillCountForType( int eType )
	{
		int ret = 0;

		for( int i = 0; i < 25; i++ )
		{
			if( GameObj.typeData[i][0] == eType )
			{
				ret += GameObj.playerTotalSpecificEaten[i];
			}
		}
				
		return ret;
	}
	
	public void updateAchsGameOver()
	{
		//eAchNumPlayed
		achievements[eAchNumPlayed]++;
		//eAchLastScore
		achievements[eAchLastScore] = playerScore;
		//eAchHighScore
		if( achievements[eAchHighScore] < playerScore ) achievements[eAchHighScore] = playerScore;
		
		// Uploads when this game's score beats the stored profile score for the current level,
		// with game time in seconds.
		if( ScreenOnlineProfile.scores[FrontEnd.level] < playerScore ) 
		{
			FrontEnd.silentUploadHiscore(playerScore, gameTime/1000);
		}
		
		//eAchAverageScore
		int total = achievements[eAchAverageScore] * (achievements[eAchNumPlayed]-1) + playerScore;
		// Running average from the previous average: an average of 100 over 3 games plus a score
		// of 200 gives (300 + 200) / 4 = 125, truncated by integer division.
		achievements[eAchAverageScore] = total / achievements[eAchNumPlayed];
		//eAchAverageTime
		achievements[eAchTotalTime] += (gameTime / 1000);
		achievements[eAchAverageTime] = achievements[eAchTotalTime] / achievements[eAchNumPlayed];
		//eAchMaxBonusItems
		if( achievements[eAchMaxBonusItems] < GameObj.playerNumBonusItemsCollected ) achievements[eAchMaxBonusItems] = GameObj.playerNumBonusItemsCollected;
		//eAchTotalEats
		achievements[eAchTotalEats] += GameObj.playerTotalEaten;
		//eAchMaxStreak
		if( achievements[eAchMaxStreak] < playerBestStreakScore ) achievements[eAchMaxStreak] = playerBestStreakScore;
		//eAchMaxShark
		int sharkSize = GameObj.sharkTable[GameObj.sharkLevel][7];
		// Column 7 of the shark table gives the size stored for eAchMaxShark, which getAchString
		// shows as hundredths of a metre.
		if( sharkSize > achievements[eAchMaxShark] ) achievements[eAchMaxShark] = sharkSize;
	}
	
	/**
	 * -1 means nothing to show; otherwise the titled message and sound play and options are saved
	 * so the achievement persists.
	 */
	void displayAchs( int achs )
	{
		if( achs != -1 )
		{
			GameApp.gameScreen.addAchTextMessage( achTitles[achs], achs );
			SoundBank.sfxPlay(45, false, 100, 0);
			
			GameApp.saveOptions();
		}
	}
	
	/**
	 * At shark level 9 sets the biggest-size achievement; on level 0 within 10 minutes of game
	 * time it also sets the top-size-in-10 one and announces that instead.
	 */
	void checkSharkLevelAch()
	{
		int achs = -1;
		
		if( GameObj.sharkLevel == 9 )
		{
			achievements[eAchBiggestSize] = 1;
			Log.i("HungryShark", "eAchBiggestSize true!");
			achs = eAchBiggestSize;
			
			if( FrontEnd.level == 0 && gameTime < 60 * 10 * 1000 )
			{
				achs = eAchTopSizeIn10;
				achievements[eAchTopSizeIn10] = 1;
			}
		}
		
		displayAchs( achs );
	}
	
	
	/**
	 * Records a new highest jump only while the stored value is below 12.0, so the value stops
	 * updating once the achievement is reached.
	 */
	void checkHighestJumpAch()
	{
		if( fpHighestJump > achievements[eAchHighestJump] )
		{
			//12m
			if( achievements[eAchHighestJump] < 786432 )
			{
				achievements[eAchHighestJump] = fpHighestJump;
				Log.i("HungryShark", "eAchHighestJump: " + FixedPoint.toString_fp(fpHighestJump));
				
				int achs = eAchHighestJump;
				
				//8m
				if( fpHighestJump >= 524288 )
				{
					// Shows whole metres, shifting the magnitude and restoring the sign so
					// negative values truncate toward zero; 9.5 m shows as 9m.
					GameApp.gameScreen.addEatTextMessageFixed("Highest Jump: " + (int)(fpHighestJump < 0 ? -(-fpHighestJump >> 16) : fpHighestJump >> 16)+"m", 0xFF00FF00);
				}
				
				if( fpHighestJump >= 786432 )
				{
					displayAchs( achs );
				}
			}
		}
	}
	
	/**
	 * Updates eat counters and eat-based achievements after something is eaten. achs keeps only
	 * the last one set, so when several unlock in one call only that one is announced, though all
	 * are recorded.
	 */
	void checkSomethingEatenAchs( boolean bPerson )
	{
		int achs = -1;
		
		if( getKillCountForType( 3 ) >= 25 && achievements[eAchEat25HumansSG] == 0 )
		{
			achievements[eAchEat25HumansSG] = 1;
			Log.i("HungryShark", "eAchEat25HumansSG: " + achievements[eAchEat25HumansSG]);
			
			achs = eAchEat25HumansSG;
		}
		
		if( bPerson )
		{
			// The human counter stops at 501, and the milestone is announced only on the call that
			// makes it exactly 500.
			if( achievements[eAchEat500Humans] <= 500 )
			{
				achievements[eAchEat500Humans]++;
				if( achievements[eAchEat500Humans] == 500 )
				{
					Log.i("HungryShark", "eAchEat500Humans: " + achievements[eAchEat500Humans]);

					achs = eAchEat500Humans;
				}
			}
		}
		
		// The three eat counters rise together and stop once past 10000; each milestone fires on
		// the exact call that reaches it.
		if( achievements[eAch10000Eats] <= 10000 )
		{
			achievements[eAch1000Eats]++;
			achievements[eAch5000Eats]++;
			achievements[eAch10000Eats]++;
		}
		if( achievements[eAch1000Eats] == 1000 )
		{
			achs = eAch1000Eats;
		}
		else if( achievements[eAch5000Eats] == 5000 )
		{
			achs = eAch5000Eats;
		}
		else if( achievements[eAch10000Eats] == 10000 )
		{
			achs = eAch10000Eats;
		}

		// Sub, bird and mine achievements count only on level 0.
		if( FrontEnd.level == 0 )
		{
			if( achievements[eAchFiveSubsSG] == 0 && getKillCountForType( 5 ) >= 5 )
			{
				achievements[eAchFiveSubsSG] = 1;
				Log.i("HungryShark", "eAchFiveSubsSG: true");
				
				achs = eAchFiveSubsSG;
			}
		
			if( achievements[eAchEat100BirdsSG] == 0 && GameObj.playerTotalSpecificEaten[10] >= 100 )
			{
				achievements[eAchEat100BirdsSG] = 1;
				Log.i("HungryShark", "eAchEat100BirdsSG: true");
				
				achs = eAchEat100BirdsSG;
			}

			if( achievements[eAchCleared20MinesSG] == 0 && GameObj.playerTotalSpecificEaten[11] >= 20 )
			{
				achievements[eAchCleared20MinesSG] = 1;
				
				achs = eAchCleared20MinesSG;
			}
		}
		
		displayAchs( achs );
	}

	/**
	 * Distance thresholds are strict: totalDistSwam must exceed 10000 or 100000.
	 */
	void checkDistanceAchs()
	{
		int achs = -1;
		
		if( achievements[eAchSwam10000SG] == 0 && totalDistSwam > 10000 )
		{
			achievements[eAchSwam10000SG] = 1;
			Log.i("HungryShark", "eAchSwam10000SG: true");
			
			achs = eAchSwam10000SG;
		}
		
		if( achievements[eAchSwam100000SG] == 0 && totalDistSwam > 100000 )
		{
			achievements[eAchSwam100000SG] = 1;
			Log.i("HungryShark", "eAchSwam100000SG: true");
			
			achs = eAchSwam100000SG;
		}
		
		if( achs != -1 )
		{
			displayAchs( achs );
		}
	}
	
	/**
	 * On level 0, checks the per-game all-bonus count and ORs this game's bonus bitmask into the
	 * stored mask, announcing when the combined mask first reaches 10 bits.
	 */
	void checkBonusAchs()
	{
		int achs = -1;

		if( FrontEnd.level == 0 )
		{
			if( achievements[eAchAllBonusPart1SG] == 0 && GameObj.playerNumBonusItemsCollected == 10 )
			{
				achievements[eAchAllBonusPart1SG] = 1;
				Log.i("HungryShark", "eAchAllBonusPart1SG: true");
				
				achs = eAchAllBonusPart1SG;
			}
			
			int numBonusCollected = FixedPoint.getBitCount(achievements[eAchAllBonusMaskPart1]);
			
			if( numBonusCollected < 10 )
			{
				Log.i("HungryShark", "eAchAllBonusMask, this game: " + FixedPoint.maskToString( GameObj.playerWhichBonusItemsCollected, 16 ) );
				// OR keeps bonuses from earlier games, so the set fills across many games.
				achievements[eAchAllBonusMaskPart1] |= GameObj.playerWhichBonusItemsCollected;
				
				Log.i("HungryShark", "eAchAllBonusMask, total: " + FixedPoint.maskToString( achievements[eAchAllBonusMaskPart1], 16 ) + " total count: " + FixedPoint.getBitCount(achievements[eAchAllBonusMaskPart1]));
				numBonusCollected = FixedPoint.getBitCount(achievements[eAchAllBonusMaskPart1]);
				
				//if we have 10 of the first mask, we got a tick
				if( numBonusCollected == 10 )
				{		
					achs = eAchAllBonusMaskPart1;
				}
			}
		}

		displayAchs( achs );
	}
	
	public static String getAchString(int ach)
	{
		String s = "";
		
		switch( ach )
		{
		case eAchTotalTime:
		case eAchAverageTime:
			s = formatTimeSeconds(achievements[ach]);
			break;
		case eAchMaxShark:
		{
			int n = achievements[ach];
			// eAchMaxShark holds hundredths: 1234 splits into 12 and 34 and shows as 12.34m.
			int m = (n % 100);
			n = (n - m) / 100;
			s = (n) + "." + GameApp.formatNumber(m, 2, '0') + "m";
		}
			break;

		default:
			s = formatNumber(achievements[ach]);
			break;
		}
		
		return s;
	}
	
	/**
	 * Returns the first name whose bound is at least the score; 12 falls above 10 and within 15,
	 * giving the third name, and scores above 99 get the last name.
	 */
	public static String getRankingName(int rankingScore)
	{
		String ret;
		
		if( rankingScore <= rankingScores[0] )
		{
			ret = "BLIND SHARK";
		}
		else if( rankingScore <= rankingScores[1] )
		{
			ret = "DUMB SHARK";
		}
		else if( rankingScore <= rankingScores[2] )
		{
			ret = "PYGMY SHARK";
		}
		else if( rankingScore <= rankingScores[3] )
		{
			ret = "DWARF CATSHARK";
		}
		else if( rankingScore <= rankingScores[4] )
		{
			ret = "LITTLE GULPER";
		}
		else if( rankingScore <= rankingScores[5] )
		{
			ret = "SILKY SHARK";
		}
		else if( rankingScore <= rankingScores[6] )
		{
			ret = "GULPER SHARK";
		}
		else if( rankingScore <= rankingScores[7] )
		{
			ret = "FAT CATSHARK";
		}
		else if( rankingScore <= rankingScores[8] )
		{
			ret = "VELVET BELLY SHARK";
		}
		else if( rankingScore <= rankingScores[9] )
		{
			ret = "HAMMERHEAD SHARK";
		}
		else if( rankingScore <= rankingScores[10] )
		{
			ret = "LEMON SHARK";
		}
		else if( rankingScore <= rankingScores[11] )
		{
			ret = "BULL SHARK";
		}
		else if( rankingScore <= rankingScores[12] )
		{
			ret = "LEOPARD SHARK";
		}
		else if( rankingScore <= rankingScores[13] )
		{
			ret = "TIGER SHARK";
		}
		else if( rankingScore <= rankingScores[14] )
		{
			ret = "DRAGON SHARK";
		}
		else if( rankingScore <= rankingScores[15] )
		{
			ret = "BASKING SHARK";
		}
		else if( rankingScore <= rankingScores[16] )
		{
			ret = "KEMPTRON SHARK";
		}
		else if( rankingScore <= rankingScores[17] )
		{
			ret = "GREAT WHITE";
		}
		else
		{
			ret = "MEGALODON";
		}
		
		return ret;
	}
	
	public static int getCurrentRankingScore()
	{
		return achievements[GameLogic.eAchHighScore];
	}
	
	public static String getCurrentRankingName()
	{
		return getRankingName(getCurrentRankingScore());
	}
	
	/**
	 * Groups digits by thousands with commas, zero-padding inner groups: 1234567 gives 1,234,567
	 * and 1005 gives 1,005. Negative input skips the loop and returns an empty string.
	 */
	public static String formatNumber(int n)
	{
		String ret = "";
		
		if( n == 0 ) return "0";
		
		while( n > 0 )
		{
			int m = n % 1000;
			
			if( n >= 1000 )
			{
				ret = "," + GameApp.formatNumber(m, 3, '0') + ret;
			}
			else
			{
				ret = m + ret;
			}
			
			n = (n - m) / 1000;
		}
		
		return ret;
	}
	
	/**
	 * Seconds to h:mm:ss; 3725 gives 1:02:05.
	 */
	public static String formatTimeSeconds(int n)
	{
		int s = (n % 60);
		n = (n - s) / 60;
		
		int m = (n % 60);
		n = (n - m) / 60;
		
		int h = n;
		
		return h + ":" + GameApp.formatNumber(m, 2, '0') + ":" + GameApp.formatNumber(s, 2, '0');
	}
	
	/**
	 * Save ids are allocIndex values, with -1 for no object; getGameObjFromSaveID maps them back
	 * to pool slots.
	 */
	public int getGameObjSaveID( GameObj obj )
	{
		return obj == null ? -1 : obj.allocIndex;
	}
	
	public GameObj getGameObjFromSaveID(int saveType)
	{
		GameObj type;
		
		if( saveType == -1 )
		{
			type = null;
		}
		else
		{
			type = gameObjSlots[saveType];
			if( type == null )
			{
				Log.i("HungryShark", "Assertion Failure: obj != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[1583]");
				try
				{
					throw new Exception();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			if( type.allocIndex != saveType )
			{
				Log.i("HungryShark", "Assertion Failure: obj.allocIndex == id\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[1584]");
				try
				{
					throw new Exception();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		return type;
	}
	
	/**
	 * The write order here must match loadState exactly. Errors while writing are logged and
	 * swallowed, so a failed save leaves a partial stream.
	 */
	public void saveState( DataOutputStream outputStream )
	{
		if( outputStream == null )
		{
			Log.i("HungryShark", "Assertion Failure: outputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[1590]");
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			Log.i("HungryShark", "SAVE: save gamelogic");
	
			outputStream.writeInt( gameTime );
			outputStream.writeInt( playerScore );
			outputStream.writeInt( playerKillChain );
			outputStream.writeInt( fpPlayerKillChainTimer );
			outputStream.writeInt( playerStreakStartScore );
			outputStream.writeInt( playerBestStreakScore );
			outputStream.writeInt( gameState );
			outputStream.writeInt( gameSubState );
			outputStream.writeInt( fpGameStateTime );
			outputStream.writeInt( fpCameraOffsetX );
			outputStream.writeInt( fpCameraOffsetY );
			outputStream.writeInt( fpCameraPosX );
			outputStream.writeInt( fpCameraPosY );
			outputStream.writeInt( fpFilteredMaxRot );
			outputStream.writeInt( fpCameraStartPosBlend );
			outputStream.writeInt( fpLastDesiredSpeed );
			outputStream.writeInt( fpHighestJump );
			outputStream.writeInt( fpTotalDistSwam );
			outputStream.writeInt( totalDistSwam );
			
			GameApp.outputStreamWriteIntArray( outputStream, rectVisible );
			GameApp.outputStreamWriteIntArray( outputStream, rectCullSpawner );
			GameApp.outputStreamWriteIntArray( outputStream, rectActivateSpawner );
			
			for( int i = 0; i < eNumMultiKillTypes; i++ )
			{
				GameApp.outputStreamWriteIntArray( outputStream, multiKillTimes[i] );
			}
			
			GameApp.outputStreamWriteIntArray( outputStream, multiKillNextIndex );
			
			outputStream.writeInt( scoreMultiplier );
			
			GameApp.outputStreamWriteIntArray( outputStream, npcNumActive );
			GameApp.outputStreamWriteIntArray( outputStream, npcNumKilled );
			
			for( int i = 0; i < eNumAchKillTypes; i++ )
			{
				GameApp.outputStreamWriteIntArray( outputStream, achKillTimes[i] );
			}
			
			GameApp.outputStreamWriteIntArray( outputStream, achKillNextIndex );
			
			spawner.saveState(outputStream);
			
			// Frees deleted objects first so only live objects are written and gameObjList is
			// compact.
			refreshGameObjList();
			
			GameObj.saveStaticVars(outputStream);
			
			Log.i("HungryShark", "SAVE: saving gameobj, num " + numGameObj );
			
			//allocated object list
			outputStream.writeInt(numGameObj);
			
			//save indexes to refer to individually
			for( int i = 0; i < numGameObj; i++ )
			{
				// Renumbers live objects 0 to n-1, so references saved by objects match the slots
				// that sequential allocation in loadState will give them.
				gameObjList[i].allocIndex = i;
			}
			
			//for each object
			for( int i = 0; i < numGameObj; i++ )
			{
				gameObjList[i].saveState(outputStream);
			}
			Log.i("HungryShark", "SAVE: finished?");
			
		}
		catch( Exception ex )
		{
			Log.i("HungryShark", "GameLogic.saveState exception");
			
		}
	}
	
	/**
	 * Must run on a freshly reset session holding only the player. Reads fields in saveState's
	 * order, allocates the saved number of objects so slots match saved ids, then loads each
	 * object; any error is rethrown as a RuntimeException.
	 */
	public void loadState( DataInputStream inputStream )
	{
		if( inputStream == null )
		{
			Log.i("HungryShark", "Assertion Failure: inputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[1663]");
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			Log.i("HungryShark", "LOAD: load gamelogic");
	
			gameTime = inputStream.readInt();
			playerScore = inputStream.readInt();
			playerKillChain = inputStream.readInt();
			fpPlayerKillChainTimer = inputStream.readInt();
			playerStreakStartScore = inputStream.readInt();
			playerBestStreakScore = inputStream.readInt();
			gameState = inputStream.readInt();
			gameSubState = inputStream.readInt();
			fpGameStateTime = inputStream.readInt();
			fpCameraOffsetX = inputStream.readInt();
			fpCameraOffsetY = inputStream.readInt();
			fpCameraPosX = inputStream.readInt();
			fpCameraPosY = inputStream.readInt();
			fpFilteredMaxRot = inputStream.readInt();
			fpCameraStartPosBlend = inputStream.readInt();
			fpLastDesiredSpeed = inputStream.readInt();
			fpHighestJump = inputStream.readInt();
			fpTotalDistSwam = inputStream.readInt();
			totalDistSwam = inputStream.readInt();
			
			GameApp.inputStreamReadIntArray( inputStream, rectVisible );
			GameApp.inputStreamReadIntArray( inputStream, rectCullSpawner );
			GameApp.inputStreamReadIntArray( inputStream, rectActivateSpawner );
			
			for( int i = 0; i < eNumMultiKillTypes; i++ )
			{
				GameApp.inputStreamReadIntArray( inputStream, multiKillTimes[i] );
				
			}
			
			GameApp.inputStreamReadIntArray( inputStream, multiKillNextIndex );
			
			scoreMultiplier = inputStream.readInt();
			
			GameApp.inputStreamReadIntArray( inputStream, npcNumActive );
			GameApp.inputStreamReadIntArray( inputStream, npcNumKilled );
			
			for( int i = 0; i < eNumAchKillTypes; i++ )
			{
				GameApp.inputStreamReadIntArray( inputStream, achKillTimes[i] );
			}
			
			GameApp.inputStreamReadIntArray( inputStream, achKillNextIndex );
			
			spawner.loadState(inputStream);
			
			GameObj.loadStaticVars(inputStream);
				
			// Only the player may be allocated here; the count read next includes it, hence the
			// minus one.
			if( this.numGameObj != 1 )
			{
				Log.i("HungryShark", "Assertion Failure: numGameObj == 1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[1710]");
				try
				{
					throw new Exception();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			
			//allocated object list, -1 because one will already be allocated. (The player)
			int numToAllocate = inputStream.readInt() - 1;
			
			Log.i("HungryShark", "LOAD: creating " + numToAllocate + " game objects");
			
			//allocate all gameobjs first so that saveID references to game objects are valid.
			for( int i = 0; i < numToAllocate; i++ )
			{
				// With only slot 0 taken, these allocations fill slots 1 to n-1 in order, giving
				// every object allocIndex equal to its list index.
				allocateGameObj();
			}
			
			if( this.numGameObj != numToAllocate+1 )
			{
				Log.i("HungryShark", "Assertion Failure: numGameObj == (numObj+1)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[1718]");
				try
				{
					throw new Exception();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			
			// All objects exist before any loads its state, so references between objects resolve
			// to allocated slots.
			for( int i = 0; i < numGameObj; i++ )
			{
				GameObj bjRet = gameObjList[i];
				if( bjRet.allocIndex != i )
				{
					Log.i("HungryShark", "Assertion Failure: obj.allocIndex == i\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameLogic.java[1723]");
					try
					{
						throw new Exception();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				
				bjRet.loadState(inputStream);
			}
			
			// Rebuilds the draw buckets, clears the fade and snaps the camera so the first frame
			// after loading draws correctly.
			refreshGameObjList();
			
			GameScreen.fpFullScreenFade = 0;
			updateCamera();
			GameApp.gameScreen.setIntroText("", 0, false);

			Log.i("HungryShark", "LOAD: finished?");
		}
		catch( Exception ex )
		{
			Log.i("HungryShark", "GameLogic.loadState exception");
			throw new RuntimeException( ex );
		}
	}
	
	
	/**
	 * Gravity 70.0 per second squared while above water; the intro drop and state-6 and state-7
	 * branches use the same value written as 0x460000.
	 */
	public static final int cfpGravity = 70 << 16;
	/**
	 * Kill chain timer length in seconds, 3 normally and 4 at shark level 9.
	 */
	public static final int cfpKillChainTimeLimit = FixedPoint.stringToFP("3");
	public static final int cfpKillChainTimeLimitMax = FixedPoint.stringToFP("4");
	
	/**
	 * Chain length thresholds and multipliers matching the literals in updateKillChain.
	 */
	public static final int cKillChainLevel1 = 10;
	public static final int cKillChainMultiplier1 = 2;
	public static final int cKillChainLevel2 = 20;
	public static final int cKillChainMultiplier2 = 4;
	public static final int cKillChainLevel3 = 30;
	public static final int cKillChainMultiplier3 = 8;
	
	/**
	 * 0.5 per second, so each 1.0 of player alpha fades in cfpDeadSharkFadeTime (2.0 s).
	 */
	public static final int cfpDeadSharkFadeRate = 32768;
	public static final int cfpDeadSharkFadeTime = 131072;
	
	/**
	 * Per-frame damping of x velocity above water; 0.95 is about 62259 in 16.16, applied once per
	 * call rather than scaled by dt.
	 */
	private static final int cfpBreachDampingX = FixedPoint.stringToFP("0.95");
}
