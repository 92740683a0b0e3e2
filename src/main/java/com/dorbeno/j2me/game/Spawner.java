/*
 * Runs a fixed pool of level spawners that create game objects when their spot enters an
 * activation rectangle, and also drives shoal centres, background bubble effects and surface
 * birds. Each tick process updates the spawners (all of them, or a rotating batch of 100 when
 * there are more), then the shoals, the bubbles and the birds. spawnObject builds a group and
 * raises the spawner's active count; notifyObjectDeleted and notifyObjectCulled lower it or record
 * sleepers, which sets the respawn timer or the dead state. The static game reference must be set
 * before addSpawner, process or spawnObject run. saveState and loadState use one shared field
 * order.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.FixedPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Each spawner is a row of ints indexed by the eSpawner* constants, and each shoal a row indexed
 * by the eShoal* constants, so state is kept in plain arrays rather than objects.
 */
class Spawner
{
	/* spawner attributes: */
	public static final int eSpawnerType = 0;
	public static final int eSpawnerPosX = 1;
	public static final int eSpawnerPosY = 2;
	public static final int eSpawnerState = 3;	// 0 = invalid, 1 = active, 2 = waiting, 3 = dead
	public static final int eSpawnerNumActive = 4;
	public static final int eSpawnerNumSleeping = 5;
	public static final int eSpawnerTimer = 6;
	public static final int eSpawnerLastUpdateTimeMillis = 7;
	public static final int eSpawnerNumSpawned = 8;
	public static final int eSpawnerDetachedParent = 9;
	/**
	 * Row width of spawners; the constructor and loadState both size and copy rows with it.
	 */
	public static final int eSpawnerNumAttributes = 10;
	
	public static final int eSpawnerStateInvalid = 0;
	public static final int eSpawnerStateActive = 1;
	public static final int eSpawnerStateWaiting = 2;
	public static final int eSpawnerStateDead = 3;

	/* spawnData: */
	public static final int eSpawnMainAnimSet = 0;
	public static final int eSpawnParentAnimSet = 1;
	public static final int eSpawnGroupSizeMin = 2;
	public static final int eSpawnGroupSizeMax = 3;
	public static final int eSpawnRandomRadius = 4;
	public static final int eSpawnShoalType = 5;
	public static final int eSpawnStartLevel = 6;
	/**
	 * A respawn time of -1 makes notifyObjectDeleted mark the spawner dead once its last object
	 * goes. Any other value is loaded into eSpawnerTimer and counted down while the spawner waits.
	 */
	public static final int eSpawnRespawnTime = 7;
	
	/* shoalData: */
	public static final int eShoalSpawnerID = 0;
	/**
	 * A shoal slot is free when its eShoalSpawnerID entry is -1; reset, initShoal and updateShoals
	 * all rely on that marker.
	 */
	public static final int eShoalType = 1;
	public static final int eShoalPosX = 2;
	public static final int eShoalPosY = 3;
	public static final int eShoalInitNumActive = 4;
	public static final int eShoalScale = 5;	// fp value
	public static final int eShoalTime = 6;
	public static final int eShoalNumAttributes = 7;
	
	/**
	 * Shoal types index shoalTypeTable rows. eShoalNone makes spawnObject skip shoal creation.
	 */
	public static final int eShoalNone = 0;
	public static final int eShoalSimple = 1;
	public static final int eShoalSimpleLongRange = 2;
	public static final int eShoalSimpleHorizontal = 3;
	public static final int eShoalSwarm = 4;
	
	/* shoal definitions */
	public static final int eShoalDefRangeX = 0;
	public static final int eShoalDefRangeY = 1;
	public static final int eShoalDefRadiusX = 2;
	public static final int eShoalDefRadiusY = 3;
	public static final int eShoalDefSpeedX = 4;
	public static final int eShoalDefSpeedY = 5;
	public static final int eShoalDefRotRate = 6;
	public static final int eShoalDefRadiusRate = 7;
	public static final int eShoalDefFlags = 8;
	public static final int eShoalDefNumAttributes = 9;
	
	/* spawn objects: */
	public static final int eSpawnObjPlayer = 0;
	/**
	 * Spawn object ids are also row indices into spawnTable, so the table must keep one row per id
	 * in this order. Id 0 fails the range check in spawnObject.
	 */
	public static final int eSpawnObjPelican = 1;
	public static final int eSpawnObjBarracuda = 2;
	public static final int eSpawnObjTropical = 3;
	public static final int eSpawnObjBlowfish = 4;
	public static final int eSpawnObjAnglerfish = 5;
	public static final int eSpawnObjBlobfish = 6;
	public static final int eSpawnObjCrab = 7;
	public static final int eSpawnObjSwimmerMale = 8;
	public static final int eSpawnObjSwimmerFemale = 9;
	public static final int eSpawnObjKnifeScuba = 10;
	public static final int eSpawnObjSmallSub = 11;
	public static final int eSpawnObjBigSub = 12;
	public static final int eSpawnObjSardineGroup = 13;
	public static final int eSpawnObjTunaGroup = 14;
	public static final int eSpawnObjSailfishGroup = 15;
	public static final int eSpawnObjJellyfishGroup = 16;
	public static final int eSpawnObjKnifeScubaGroup = 17;
	public static final int eSpawnObjTouristInDinghy = 18;
	public static final int eSpawnObjFishermanOnBoat = 19;
	public static final int eSpawnObjSharkHunterOnBoat = 20;
	public static final int eSpawnObjPenguinGroup = 21;
	public static final int eSpawnObjMine = 22;
	public static final int eSpawnObjGiantCrab = 23;
	public static final int eSpawnObjBonusAmphora = 24;
	public static final int eSpawnObjBonusCarTyre = 25;
	public static final int eSpawnObjBonusMoonOnAStick = 26;
	public static final int eSpawnObjBonusNumberPlate = 27;
	public static final int eSpawnObjBonusRoadCone = 28;
	public static final int eSpawnObjBonusShoppingTrolley = 29;
	public static final int eSpawnObjBonusSpaceHelmet = 30;
	public static final int eSpawnObjBonusTrike = 31;
	public static final int eSpawnObjBonusBoot = 32;
	public static final int eSpawnObjBonusCrystalSkull = 33;
	public static final int eSpawnObjBuoy = 34;
	/**
	 * Matches the 35 rows of spawnTable and bounds the id check in spawnObject.
	 */
	public static final int eNumSpawnObj = 35;

	/**
	 * Fixed size of the spawners array; addSpawner logs once more spawners than this are added.
	 */
	public static final int cMaxSpawners = 450;

	/* birds: */
	public static final int cfpFlyingBirdHeight = 262144; 
	/**
	 * Bird timer ranges, drawn with randRange each time the bird spawner switches between active
	 * and inactive.
	 */
	public static final int cfpBirdSpawnActiveTimeMin = 196608;
	public static final int cfpBirdSpawnActiveTimeMax = 262144;
	public static final int cfpBirdSpawnInactiveTimeMin = 1048576;
	public static final int cfpBirdSpawnInactiveTimeMax = 1310720;
	public static final int cFlyingBirdRandomPerc = 10;
	public static final int cMaxBirds = 4;

	/* fisherman constants: */
	public static final int cfpFishermanBoatOffsetX = FixedPoint.stringToFP("-4.5");
	/**
	 * Boat offsets are applied to the water level to place a boat; rider offsets are applied
	 * relative to the boat, or added to the rider's spawn x.
	 */
	public static final int cfpFishermanBoatOffsetY = FixedPoint.stringToFP("-2");
	public static final int cfpFishingBoatWaterOffset = FixedPoint.stringToFP("-5");
	public static final int cfpHunterBoatOffsetX = FixedPoint.stringToFP("-6");
	public static final int cfpHunterBoatOffsetY = FixedPoint.stringToFP("-1");
	public static final int cfpHuntingBoatWaterOffset = FixedPoint.stringToFP("-5");
	
	public static final int cfpBubbleSpawnRate = FixedPoint.stringToFP("2");
	/**
	 * Reciprocal of the rate in 16.16 fixed point: 0x100000000 is 1.0 shifted up a further 16
	 * bits, so a rate of 2.0 (131072) gives 32768, i.e. 0.5 between bubbles.
	 */
	public static final int cfpBubbleSpawnDuration = (int)(0x0000000100000000L / cfpBubbleSpawnRate);
	public static final int cfpBubbleSpawnPredictXTime = FixedPoint.stringToFP("2");

	/**
	 * Batch size for process; with more spawners than this, each call updates only this many.
	 */
	public static final int cMaxSpawnerUpdate = 100;
	public static final int cMaxShoals = 8;
	
	/**
	 * One row per spawner slot; only rows 0 to numSpawners-1 are updated.
	 */
	public int spawners[][];
	public int numSpawners;
	/**
	 * Where the next rotating batch in process starts; it always stays below numSpawners.
	 */
	public int nextUpdateIndex;
	/**
	 * Shoal slots, each tied to one spawner through eShoalSpawnerID.
	 */
	public int shoals[][];	 
	/**
	 * Fixed-point countdown until the next bubble effect.
	 */
	public int fpBubbleSpawnTimer;
	/**
	 * Birds alive now, raised in updateBirdSpawning and lowered by notifyBirdDeleted; it caps
	 * birds at cMaxBirds.
	 */
	public int numActiveBirds;
	public boolean birdSpawnerActive;
	/**
	 * Counts down the current active or inactive bird window; on expiry birdSpawnerActive flips.
	 */
	public int fpBirdSpawnTimer;
	
	/**
	 * Shared game logic used for object allocation, game time and view rectangles; it must be set
	 * before spawning.
	 */
	public static GameLogic game = null;
	
	/* spawn table: 
	      spawnData[]:
			   mainAnimSet, parentAnimSet, groupSize(min), groupSize(max), radius, shoalType, startLevel, respawnTime
	      spawnerType is also the index into this array */
	public static int[][] spawnTable = 
	{
			/* animSet */	/* parentAnimSet */		/* groupSizeMin */		/* groupSizeMax */		/* spawnRadius */	/* shoalType */	/* level */	/* respawnTime */
			{ -1,	-1,			0,						0,						0,						0,					0,				0 },
			{ 10,	-1,			1,						1,						0,						0,					0,				0 },
			{ 3,	-1,			1,						1,						524288,					0,					0,				FixedPoint.stringToFP("90") },
			{ 8,	-1,			1,						1,						524288,					0,					0,				FixedPoint.stringToFP("85") },
			{ 7,	-1,			1,						1,						524288,					0,					1,				FixedPoint.stringToFP("75") },
			{ 9,	-1,			1,						1,						524288,					0,					0,				FixedPoint.stringToFP("90") },
			{ 17,	-1,			1,						1,						524288,					0,					0,				FixedPoint.stringToFP("130") },
			{ -1,	-1,			1,						1,						0,						0,					0,				0,	},
			{ 1,	-1,			1,						1,						524288,					0,					0,				FixedPoint.stringToFP("110") },
			
			{ 12,	-1,			1,						1,						524288,					0,					0,				FixedPoint.stringToFP("110") },	
			{ 13,	-1,			1,						1,						524288,					0,					2,				FixedPoint.stringToFP("75") },	
			
			{ 18,	-1,			1,						1,						524288,					0,					9,				FixedPoint.stringToFP("80") },
			{ 18,	-1,			1,						1,						524288,					0,					9,				FixedPoint.stringToFP("80") },
			
			{ 4,	-1,			10,						20,						524288,					4,					0,				FixedPoint.stringToFP("80") },
			{ 2,	-1,			3,						8,						524288,					1,					0,				FixedPoint.stringToFP("110") },
			{ 5,	-1,			1,						3,						524288,					2,					2,				FixedPoint.stringToFP("80") },
			{ 6,	-1,			1,						5,						524288,					3,					0,				1310720 },
			{ 13,	-1,			2,						2,						524288,					3,					2,				1966080 },
			{ -1,	-1,			1,						1,						0,						0,					0,				0,	},
			{ 16,	15,			1,						1,						0,						0,					3,				FixedPoint.stringToFP("100") },
			{ 21, 	22,			1,						1,						0,						0,					5,				FixedPoint.stringToFP("80") },
			{ 14,	-1,			2,						3,						524288,					1,					0,				FixedPoint.stringToFP("115") },
			{ 11,	-1,			1,						1,						131072,					0,					0,				-1 },
			{ -1,	-1,			1,						1,						0,						0,					0,				0 },

			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			{ 23,	-1,			1,						1,						0,						0,					0,				-1 },
			
			{ 24,	-1,			1,						1,						0,						0,					0,				-1 },	
	};

	/* shoal types: */
	public static int[][] shoalTypeTable = 
	{ 
	/* rangeX, rangeY, radiusX, radiusY, speedX, speedY, rotRate, radiusRate, flags */
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },	// eShoalNone
	{ 1310720, 262144, 	786432, 589824, 	FixedPoint.stringToFP("30"), FixedPoint.stringToFP("23"), 	2097152, 	458752, 	0 },	// eShoalSimple
	{ 3932160, 262144, 	393216, 262144, 	FixedPoint.stringToFP("20"), FixedPoint.stringToFP("13"), 	0, 			0, 			0 },	// eShoalSimpleLongRange
	{ 1310720, 0, 		786432, 589824, 	FixedPoint.stringToFP("60"), 0, 							0, 			0, 			0 },	// eShoalSimpleHorizontal
	{ 655360, 131072, 	131072, 98304, 		FixedPoint.stringToFP("60"), FixedPoint.stringToFP("49"), 	8388608,	4915200, 	0 },	// eShoalSwarm
	};

	/**
	 * Allocates the spawner and shoal tables once at full size, then resets counters and timers.
	 */
	public Spawner()
	{
		spawners = new int[cMaxSpawners][eSpawnerNumAttributes];
		shoals = new int[cMaxShoals][eShoalNumAttributes];
		reset();
	}
	
	/**
	 * Spawner rows are not cleared here; setting numSpawners to 0 is enough, because addSpawner
	 * fills every field of each row it reuses.
	 */
	public void reset()
	{
		numSpawners = 0;
		nextUpdateIndex = 0;
		for (int i = 0; i < cMaxShoals; i++) shoals[i][eShoalSpawnerID] = -1;	// clear the shoal data

		/* timers: */
		fpBubbleSpawnTimer = cfpBubbleSpawnDuration;
		numActiveBirds = 0;
		birdSpawnerActive = false;
		// Starting at the longest inactive time delays the first bird window after a reset.
		fpBirdSpawnTimer = cfpBirdSpawnInactiveTimeMax;
	}

	/**
	 * With 250 spawners and nextUpdateIndex 200, one call updates 200..249 and then 0..49, leaving
	 * nextUpdateIndex at 50. A skipped spawner loses no time, since updateSpawner measures elapsed
	 * game time from its own last update.
	 */
	public void process()
	{
		int update_group;
		int i;
		if (numSpawners <= cMaxSpawnerUpdate)	/* less than the batch size */
		{
			for (i = 0; i < numSpawners; i++)	updateSpawner(i);
		}
		else
		{
			i = nextUpdateIndex;
			for (update_group = 0; update_group < cMaxSpawnerUpdate; update_group++)
			{
				updateSpawner(i);
				i++;
				if (i >= numSpawners) i = 0;
			}
			nextUpdateIndex = i;
		}
		updateShoals();
		updateBubbleSpawning();
		updateBirdSpawning();
	}
	
	/**
	 * Creates the group for one spawner near (posX, posY) and adds its size to the spawner's
	 * active count. Parents such as boats are allocated too but are not counted.
	 */
	public void spawnObject(int id, int posX, int posY, int spawner)
	{
		// The check only logs and prints a stack trace; execution continues afterwards.
		if (id <= 0 || id >= eNumSpawnObj)
		{
			Log.i("HungryShark", "Assertion Failure: (id > 0) && (id < eNumSpawnObj)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[329]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		int[] spawnData = spawnTable[id];
		int mainAnimSet = spawnData[eSpawnMainAnimSet];
		int parentAnimSet = spawnData[eSpawnParentAnimSet];
		int groupSizeMin = spawnData[eSpawnGroupSizeMin];
		int groupSizeMax = spawnData[eSpawnGroupSizeMax];
		int spawnRadius = spawnData[eSpawnRandomRadius];
		int shoalType = spawnData[eSpawnShoalType];

		// Rows with a negative anim set (ids 0, 7, 18 and 23) spawn nothing and leave the counts
		// unchanged.
		if (mainAnimSet >= 0)
		{
			int numSpawn = 1;
			
			// Culled members are brought back with the same count they had. A new random group
			// size is drawn only when none are sleeping, and only that size is stored in
			// eSpawnerNumSpawned.
			if (spawners[spawner][eSpawnerNumSleeping] > 0)	/* respawn the culled ones */
			{
				numSpawn = spawners[spawner][eSpawnerNumSleeping];
				spawners[spawner][eSpawnerNumSleeping] = 0;
			}
			else if (groupSizeMax > 1)
			{
				numSpawn = GameLogic.randRange(groupSizeMin, groupSizeMax);
				spawners[spawner][eSpawnerNumSpawned] = numSpawn;
			}
			if (numSpawn <= 0)
			{
				Log.i("HungryShark", "Assertion Failure: numSpawn > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[360]");
				try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
			}
			
			int shoalID = -1;
			int pendingRotPhase = 0;
			int rotStep = 0;
			if (shoalType != Spawner.eShoalNone)
			{
				shoalID = initShoal(spawner, numSpawn);
				// Spreads the members' rotation phases evenly over the 0x1000000 angle range that
				// updateShoal masks to. For 4 members the step is 4194304, giving phases 0,
				// 4194304, 8388608 and 12582912.
				rotStep = 16777216 / numSpawn;
			}
			for (int i = 0; i < numSpawn; i++)
			{
				GameObj obj = game.allocateGameObj();
				// Picks a random point within spawnRadius of the spawner at a random angle.
				int radius = GameLogic.randRange(0, spawnRadius);
				int angle = GameLogic.randAngle();
				/* fixed point multiply of the radius by cos / sin of the angle */
				int xPos = posX + (((FixedPoint.sinLut(4194304 + angle) ^ radius) & 0x8000000) != 0
						? -(int)((long)-radius * FixedPoint.sinLut(4194304 + angle) >> 16)
						: (int)((long)radius * FixedPoint.sinLut(4194304 + angle) >> 16));
				int yPos = posY + (((FixedPoint.sinLut(angle) ^ radius) & 0x8000000) != 0
						? -(int)((long)-radius * FixedPoint.sinLut(angle) >> 16)
						: (int)((long)radius * FixedPoint.sinLut(angle) >> 16));
				
				// A point inside solid tiles falls back to the spawner position itself.
				if (GameScreen.tiledLevel.isSolidWorldSpace(xPos, yPos))
				{
					xPos = posX; yPos = posY;
				}
				// A point inside the visible rectangle also falls back, so the offset does not
				// place a spawn in view.
				if (GameObj.collTestPointVsRect(xPos, yPos, game.rectVisible))
				{
					xPos = posX; yPos = posY;
				}
				
				/* objects without these type flags are not spawned above the water */
				int flags = GameObj.typeData[mainAnimSet][9];
				// Smaller y is higher up, so a y at or above the water height is reset to the
				// spawner's own y for types with neither flag bit 0 nor bit 3.
				if (((flags & 9) == 0) &&
					(yPos <= GameObj.cfpWaterHeight))	yPos = posY;
				/* buoys are placed at the surface */
				if (id == eSpawnObjBuoy)	yPos = GameObj.cfpWaterHeight - 262144;
				obj.initNewObj(mainAnimSet, xPos, yPos, spawner, shoalID);
				if (shoalID != -1) 
				{
					obj.fpShoalRadiusPhase = GameLogic.randAngle();
					obj.fpShoalRotPhase = pendingRotPhase;
					pendingRotPhase += rotStep;
				}
				
				if (obj.objType == 9)	/* need to set the type */
				{
					// Bonus ids follow eSpawnObjBonusAmphora in order, so the item index is their
					// distance from it: eSpawnObjBonusTrike (31) gives 7.
					int bonus_item = id - Spawner.eSpawnObjBonusAmphora;
					obj.initBonusItem(bonus_item);
				}
				
				// The parent is created at the rider's spot with spawner -1, so it does not count
				// toward this spawner's active number.
				if (parentAnimSet >= 0)
				{
					if (spawners[spawner][eSpawnerDetachedParent] == 0)
					{
						GameObj parent = game.allocateGameObj();
						parent.initNewObj(parentAnimSet, xPos, yPos, -1, shoalID);
						
						// Only parent sets 15 and 22 are placed on the water and linked here; any
						// other parent stays where initNewObj put it.
						switch (parentAnimSet)
						{
							case 15:
							case 22:
							{
								int waterHeight = Water.cfpWaterLevel;
								// The boat sits at its water offset, and the rider is moved by the
								// boat-specific x offset and placed relative to the boat's y.
								if (mainAnimSet == 16)
								{
									parent.fpPos[1] = Spawner.cfpFishingBoatWaterOffset + waterHeight;
									obj.fpPos[0] += Spawner.cfpFishermanBoatOffsetX;
									obj.fpPos[1] = parent.fpPos[1] + Spawner.cfpFishermanBoatOffsetY;
								}
								else if (mainAnimSet == 21)
								{
									parent.fpPos[1] = Spawner.cfpHuntingBoatWaterOffset + waterHeight;
									obj.fpPos[0] += Spawner.cfpHunterBoatOffsetX;
									obj.fpPos[1] = parent.fpPos[1] + Spawner.cfpHunterBoatOffsetY;
								}
								obj.attachToParent(parent);
								break;
							}
						}
					}
					else	/* detached: spawn the rider in the water beside its boat */
					{
						// In the detached case the rider treads water with zero velocity and its
						// boat is created beside it but not attached. The two are linked only
						// through detachedParent and detachedChild.
						switch (mainAnimSet)
						{
							case 16:
							case 21:
							{
								obj.fpPos[1] = GameObj.cfpWaterHeight + GameObj.cfpFishermanTreadWaterOffsetY;
								obj.fpVel[0] = 0;
								obj.fpVel[1] = 0;
								obj.nextAnimState(2);
								GameObj parent = game.allocateGameObj();
								
								parent.initNewObj(parentAnimSet, xPos, yPos, -1, shoalID);
								int waterHeight = Water.cfpWaterLevel;
								
								// The pair is pulled 524288 apart in x. A rider left of the player
								// moves further left; otherwise the boat moves right.
								if (xPos < GameLogic.player.fpPos[0])	obj.fpPos[0] -= 524288;
								else	parent.fpPos[0] += 524288;
																		
								if (mainAnimSet == 16)
									parent.fpPos[1] = Spawner.cfpFishingBoatWaterOffset + waterHeight;
								else if (mainAnimSet == 21)
									parent.fpPos[1] = Spawner.cfpHuntingBoatWaterOffset + waterHeight;
								obj.detachedParent = parent;
								parent.detachedChild = obj;
								break;
							}
						}
					}		
				}
			}
			// The count includes respawned sleepers, and it drives notifyObjectDeleted and the
			// shoal scale.
			spawners[spawner][eSpawnerNumActive] += numSpawn;
		}
	}
	
	/**
	 * Appends a spawner in the waiting state with a zero timer, so it can spawn on its first
	 * update inside the activation rectangle. Last update time is set to now, so the first
	 * deltaTime is zero.
	 */
	public void addSpawner(int id, int posX, int posY)
	{
		int n = numSpawners++;
		// The count is raised before this check, which only logs; the row write below still uses
		// index n.
		if (numSpawners > cMaxSpawners)
		{
			Log.i("HungryShark", "Assertion Failure: numSpawners <= cMaxSpawners with msg: Too many spawners, limit 450\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[512]");
		}

		spawners[n][eSpawnerType] = id;
		spawners[n][eSpawnerPosX] = posX;
		spawners[n][eSpawnerPosY] = posY;
		spawners[n][eSpawnerState] = eSpawnerStateWaiting;
		spawners[n][eSpawnerNumActive] = 0;
		spawners[n][eSpawnerNumSleeping] = 0;
		spawners[n][eSpawnerTimer] = 0;	/* zero the timer */
		spawners[n][eSpawnerLastUpdateTimeMillis] = game.gameTime;
		spawners[n][eSpawnerNumSpawned] = 0;
		spawners[n][eSpawnerDetachedParent] = 0;
	}
	
	/**
	 * Advances one spawner's state machine. A waiting spawner counts its timer down, then
	 * activates and spawns once its spot is in the activation rectangle. An active one returns to
	 * waiting once its spot leaves the cull rectangle.
	 */
	private void updateSpawner(int n)
	{
		if (n < 0 || n >= cMaxSpawners)
		{
			Log.i("HungryShark", "Assertion Failure: (n>=0) && (n<cMaxSpawners)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[529]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		int[] spawner = spawners[n];
		// Elapsed game time since this spawner's last update, scaled by 66 into the units of the
		// respawn timer; 5 ticks give 330.
		int deltaTime = (game.gameTime - spawner[eSpawnerLastUpdateTimeMillis]) * 66;
		spawner[eSpawnerLastUpdateTimeMillis] = game.gameTime;
		
		int spawnerType = spawner[eSpawnerType];
		// Type 0 rows, including those past numSpawners, are ignored.
		if (spawnerType != 0)
		{
			int state = spawner[eSpawnerState];
			if (state != eSpawnerStateDead)
			{
				int[] spawnData = spawnTable[spawnerType];
				
				int level = spawnData[eSpawnStartLevel];
				// Gates spawners by level. Ids 11 and 12 have start level 9, so they stay waiting
				// until sharkLevel reaches 9.
				if (GameObj.sharkLevel >= level)	/* only allow valid levels */
				{
					int posX = spawner[eSpawnerPosX];
					int posY = spawner[eSpawnerPosY];

					if (state == eSpawnerStateActive)
					{
						/* don't do anything when active - wait until it's culled */
						if (!GameObj.collTestPointVsRect(posX, posY, game.rectCullSpawner))
						{
							spawner[eSpawnerState] = eSpawnerStateWaiting;
						}
					}
					else if (state == eSpawnerStateWaiting)
					{
						int timer = spawner[eSpawnerTimer];
						if (timer > 0)
						{
							// The timer is clamped at zero. Activation is checked only on a later
							// update, once the timer already reads zero.
							if (timer - deltaTime < 0)	timer = 0;
							else	timer -= deltaTime;
							spawner[eSpawnerTimer] = timer;
						}
						else if (GameObj.collTestPointVsRect(posX, posY, game.rectActivateSpawner))
						{
							// The spawner turns active even when it spawns nothing, because
							// objects are still alive or its spot is visible. It must then leave
							// the cull rectangle and return before it can try again.
							if (spawner[eSpawnerNumActive] == 0 && !GameObj.collTestPointVsRect(posX, posY, game.rectVisible))
								spawnObject(spawnerType, posX, posY, n);
							spawner[eSpawnerState] = eSpawnerStateActive;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Called when an object of spawner n is removed. Once no objects remain and none are sleeping,
	 * it either loads the respawn timer or marks the spawner dead, and it clears the
	 * detached-parent flag.
	 */
	public void notifyObjectDeleted(int n)
	{
		if (n < 0 || n >= cMaxSpawners)
		{
			Log.i("HungryShark", "Assertion Failure: (n>=0) && (n<cMaxSpawners)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[594]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		int[] spawner = spawners[n];
		if (spawner[eSpawnerNumActive] <= 0)
		{
			Log.i("HungryShark", "Assertion Failure: s[eSpawnerNumActive] > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[597]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		spawner[eSpawnerNumActive]--;
		
		// With sleepers pending, the timer is not reset, so the culled group can come back on the
		// next activation.
		if (spawner[eSpawnerNumActive] <= 0 && spawner[eSpawnerNumSleeping] == 0)
		{
			int[] spawnData = spawnTable[spawner[eSpawnerType]];
			int fpRespawnTime = spawnData[eSpawnRespawnTime];
			if (fpRespawnTime == -1)	/* dead */
				spawner[eSpawnerState] = eSpawnerStateDead;
			else
				spawner[eSpawnerTimer] = fpRespawnTime;
			spawner[eSpawnerDetachedParent] = 0;
		}
	}
	
	/**
	 * Only adds one sleeper; the active count is not changed here. The next spawnObject for this
	 * spawner recreates that many objects.
	 */
	public void notifyObjectCulled(int n)
	{
		if (n < 0 || n >= cMaxSpawners)
		{
			Log.i("HungryShark", "Assertion Failure: (n>=0) && (n<cMaxSpawners)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[616]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		int[] spawner = spawners[n];
		spawner[eSpawnerNumSleeping]++;
	}
	
	/**
	 * Called when a bird goes; the decrement frees room for updateBirdSpawning to add another.
	 */
	public void notifyBirdDeleted()
	{
		if (numActiveBirds <= 0)
		{
			Log.i("HungryShark", "Assertion Failure: numActiveBirds > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[623]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		numActiveBirds--;
	}
	
	public int getSpawnerState(int n)
	{
		if (n < 0 || n >= cMaxSpawners)
		{
			Log.i("HungryShark", "Assertion Failure: (n>=0) && (n<cMaxSpawners)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[629]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		return spawners[n][eSpawnerState];
	}
	
	/**
	 * Claims the first free shoal slot for the spawner and returns its index, or -1 when all 8 are
	 * taken. In that case spawnObject gives its members no shoal phases.
	 */
	private int initShoal(int spawnerID, int numSpawn)
	{
		if (spawnerID < 0 || spawnerID >= cMaxSpawners)
		{
			Log.i("HungryShark", "Assertion Failure: (spawnerID>=0) && (spawnerID<cMaxSpawners)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[637]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		if (numSpawn <= 0)
		{
			Log.i("HungryShark", "Assertion Failure: numSpawn > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[638]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		for (int i = 0; i < cMaxShoals; i++)
		{
			int[] shoal = shoals[i];
			if (shoal[eShoalSpawnerID] == -1)	/* free slot */
			{
				shoal[eShoalSpawnerID] = spawnerID;
				int spawnerType = spawners[spawnerID][eSpawnerType];
				shoal[eShoalType] = spawnTable[spawnerType][eSpawnShoalType];
				shoal[eShoalInitNumActive] = numSpawn;
				shoal[eShoalTime] = 0;
				// updateShoal is called so the centre is placed before any member uses it. The
				// scale is set to 1.0 afterwards because the new members are only added to
				// eSpawnerNumActive later, in spawnObject.
				updateShoal(i);
				shoal[eShoalScale] = 65536;
				return i;
			}
		}
		
		return -1;	/* no slots */
	}
	
	/**
	 * A shoal slot is freed as soon as its spawner has no active objects. Otherwise the slot's
	 * centre, time and scale advance.
	 */
	private void updateShoals()
	{
		for (int i = 0; i < cMaxShoals; i++)
		{
			int[] shoal = shoals[i];
			int spawnerID = shoal[eShoalSpawnerID];
			if (spawnerID != -1)	/* valid entry */
			{
				if (spawnerID >= cMaxSpawners)
				{
					Log.i("HungryShark", "Assertion Failure: spawnerID <cMaxSpawners\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[668]");
					try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
				}
				if (spawners[spawnerID][eSpawnerNumActive] <= 0)	/* shoal has disbanded */
					shoal[eShoalSpawnerID] = -1;
				else
				{
					updateShoal(i);
				}
			}
		}
	}
	
	/**
	 * The centre swings around the spawner position by range times sin(speed times time) on each
	 * axis. Time advances by the frame delta after being read, so the first call uses time 0.
	 * eShoalSimpleHorizontal has speed and range 0 on y, so its centre stays at the spawner's y.
	 */
	private void updateShoal(int n)
	{
		if (n < 0 || n >= cMaxShoals)
		{
			Log.i("HungryShark", "Assertion Failure: (n>=0) && (n<cMaxShoals)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[685]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		int[] shoal = shoals[n];
		int spawnerID = shoal[eShoalSpawnerID];
		if (spawnerID == -1)
		{
			Log.i("HungryShark", "Assertion Failure: spawnerID != -1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[688]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
	
		int[] spawner = spawners[spawnerID];
		int time = shoal[eShoalTime];
		int[] data = shoalTypeTable[shoal[eShoalType]];

		/* oscillate around the spawner position: sin(speed * time) * range */
		int xOffset = FixedPoint.sinLut(((((data[eShoalDefSpeedX] ^ time) & 0x8000000) != 0)
				? -(int)((long)-data[eShoalDefSpeedX] * time >> 16)
				: (int)((long)data[eShoalDefSpeedX] * time >> 16)) & 0xffffff);
		int yOffset = FixedPoint.sinLut(((((data[eShoalDefSpeedY] ^ time) & 0x8000000) != 0)
				? -(int)((long)-data[eShoalDefSpeedY] * time >> 16)
				: (int)((long)data[eShoalDefSpeedY] * time >> 16)) & 0xffffff);

		shoal[eShoalPosX] = ((((data[eShoalDefRangeX] ^ xOffset) & 0x8000000) != 0)
				? -(int)((long)-xOffset * data[eShoalDefRangeX] >> 16)
				: (int)((long)xOffset * data[eShoalDefRangeX] >> 16)) + spawner[eSpawnerPosX];
		shoal[eShoalPosY] = ((((data[eShoalDefRangeY] ^ yOffset) & 0x8000000) != 0)
				? -(int)((long)-yOffset * data[eShoalDefRangeY] >> 16)
				: (int)((long)yOffset * data[eShoalDefRangeY] >> 16)) + spawner[eSpawnerPosY];
		
		shoal[eShoalTime] += GameApp.fp_deltatime;
		// Scale is the share of the group still active in 16.16: 3 of 8 left gives (3 << 16) / 8 =
		// 24576.
		shoal[eShoalScale] = (int)(((long)spawner[eSpawnerNumActive] << 16) / shoal[eShoalInitNumActive]);
	}
	
	/**
	 * Each time the timer runs out, one bubble effect appears at a random x along the bottom edge
	 * of the visible rectangle. Its x is shifted by the player's x velocity times
	 * cfpBubbleSpawnPredictXTime, moving it in the direction the player is heading.
	 */
	private void updateBubbleSpawning()
	{
		/* bubble spawning */
		fpBubbleSpawnTimer -= GameApp.fp_deltatime;
		if (fpBubbleSpawnTimer <= 0)
		{
			fpBubbleSpawnTimer = cfpBubbleSpawnDuration;
			
			/* randomly distribute along the bottom of the visible rect, offset by the player velocity */
			int[] rect = game.rectVisible;
			int ix0 = rect[0];
			int ix1 = ix0 + rect[2];
			int offset = GameLogic.randRange(ix0, ix1);
			int fpYPos = rect[1] + rect[3];
			int fpXPos = offset + ((((GameLogic.player.fpVel[0] ^ cfpBubbleSpawnPredictXTime) & 0x8000000) != 0)
					? -(int)((long)-GameLogic.player.fpVel[0] * cfpBubbleSpawnPredictXTime >> 16)
					: (int)((long)GameLogic.player.fpVel[0] * cfpBubbleSpawnPredictXTime >> 16));
			GameScreen.effects.create(0, 1, fpXPos, fpYPos);
		}
	}
	
	/**
	 * Alternates between active and inactive windows of random length drawn from the matching
	 * ranges. During an active window it adds one bird per call up to cMaxBirds, but only while
	 * the visible rectangle reaches the water level.
	 */
	private void updateBirdSpawning()
	{
		fpBirdSpawnTimer -= GameApp.fp_deltatime;
		if (fpBirdSpawnTimer <= 0)
		{
			if (birdSpawnerActive)
			{
				birdSpawnerActive = false;
				int min = cfpBirdSpawnInactiveTimeMin, max = cfpBirdSpawnInactiveTimeMax;
				fpBirdSpawnTimer = GameLogic.randRange(min, max);
			}
			else
			{
				birdSpawnerActive = true;
				int min = cfpBirdSpawnActiveTimeMin, max = cfpBirdSpawnActiveTimeMax;
				fpBirdSpawnTimer = GameLogic.randRange(min, max);
			}
		}
		
		if (birdSpawnerActive && numActiveBirds < cMaxBirds)
		{
			if (game.rectVisible[1] <= Water.cfpWaterLevel)	/* only when the surface is in view */
			{
				GameObj obj = game.allocateGameObj();
				int offset = GameLogic.randRange(0, game.rectVisible[2]);
				int fpXPos = game.rectVisible[0] + offset;
				
				/* spawn on sides of screen */
				if (GameLogic.player.fpVel[0] < 0) fpXPos -= game.rectVisible[2];
				else	fpXPos += game.rectVisible[2];
				
				int fpYPos = Water.cfpWaterLevel - 163840;
				obj.initNewObj(10, fpXPos, fpYPos, -1, -1);
				
				// About cFlyingBirdRandomPerc percent of birds start higher up and go straight
				// into the fly-away state with no vertical velocity.
				if (GameLogic.randRange(0, 100) < cFlyingBirdRandomPerc)	/* random flying up high bird */
				{
					obj.fpPos[1] -= cfpFlyingBirdHeight;
					obj.aiGotoStateFlyAway();
					obj.fpVel[1] = 0;
				}
				numActiveBirds++;
			}
		}
	}
	
	/**
	 * Parents with anim set 18 fire a torpedo (set 20) and those with set 21 throw dynamite (set
	 * 19), both starting at the parent's position. Any other anim set creates nothing.
	 */
	public void spawnProjectile(GameObj parent)
	{
		if (parent == null)
		{
			Log.i("HungryShark", "Assertion Failure: parent != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[789]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		GameObj obj;
		switch (parent.animSet)
		{
			case 18:
			{	
				obj = game.allocateGameObj();
				obj.initNewObj(20, parent.fpPos[0], parent.fpPos[1], -1, -1);
				obj.initTorpedo(parent);
				break;
			}
			case 21:
			{
				obj = game.allocateGameObj();
				obj.initNewObj(19, parent.fpPos[0], parent.fpPos[1], -1, -1);
				obj.initDynamite(parent);
				break;
			}
		}		
	}
	
	/**
	 * Writes all 450 spawner rows, numSpawners, nextUpdateIndex, the 8 shoal rows, the bubble
	 * timer, the bird count, the bird timer and the active flag as an int. loadState reads in
	 * exactly this order.
	 */
	public void saveState(DataOutputStream outputStream)
	{
		if (outputStream == null)
		{
			Log.i("HungryShark", "Assertion Failure: outputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[815]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}

		try
		{
			Log.i("HungryShark", "SAVE: save spawners");
			int i;
			for (i = 0; i < cMaxSpawners; i++)	GameApp.outputStreamWriteIntArray(outputStream, spawners[i]);
			outputStream.writeInt(numSpawners);
			outputStream.writeInt(nextUpdateIndex);
			
			for (i = 0; i < cMaxShoals; i++)	GameApp.outputStreamWriteIntArray(outputStream, shoals[i]);
			outputStream.writeInt(fpBubbleSpawnTimer);
			
			outputStream.writeInt(numActiveBirds);
			outputStream.writeInt(fpBirdSpawnTimer);
			outputStream.writeInt((birdSpawnerActive ? 1 : 0));
		}
		catch (Exception e)
		{
			Log.i("HungryShark", "Spawner.saveState exception");
		}
	}
	
	/**
	 * Reads everything into temporary arrays and values first. If a read throws, the current state
	 * stays as it was instead of being half overwritten.
	 */
	public void loadState(DataInputStream inputStream)
	{
		if (inputStream == null)
		{
			Log.i("HungryShark", "Assertion Failure: inputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Spawner.java[841]");
			try { throw new Exception(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		try
		{
			Log.i("HungryShark", "LOAD: load spawners");
			int i;
			int[][] loadedSpawners = new int[cMaxSpawners][eSpawnerNumAttributes];
			for (i = 0; i < cMaxSpawners; i++)	GameApp.inputStreamReadIntArray(inputStream, loadedSpawners[i]);
			int loadedNumSpawners = inputStream.readInt();
			int loadedNextUpdateIndex = inputStream.readInt();
			
			int[][] loadedShoals = new int[cMaxShoals][eShoalNumAttributes];
			for (i = 0; i < cMaxShoals; i++)	GameApp.inputStreamReadIntArray(inputStream, loadedShoals[i]);
			int loadedBubbleSpawnTimer = inputStream.readInt();
			
			int loadedNumActiveBirds = inputStream.readInt();
			int loadedBirdSpawnTimer = inputStream.readInt();
			boolean loadedBirdSpawnerActive = (inputStream.readInt() != 0 ? true : false);
			
			/* all data read: commit the loaded state */
			for (i = 0; i < cMaxSpawners; i++)	System.arraycopy(loadedSpawners[i], 0, spawners[i], 0, eSpawnerNumAttributes);
			numSpawners = loadedNumSpawners;
			nextUpdateIndex = loadedNextUpdateIndex;
			for (i = 0; i < cMaxShoals; i++)	System.arraycopy(loadedShoals[i], 0, shoals[i], 0, eShoalNumAttributes);
			fpBubbleSpawnTimer = loadedBubbleSpawnTimer;
			numActiveBirds = loadedNumActiveBirds;
			fpBirdSpawnTimer = loadedBirdSpawnTimer;
			birdSpawnerActive = loadedBirdSpawnerActive;
		}
		catch (Exception e)
		{
			Log.i("HungryShark", "Spawner.loadState.exception");
		}
	}
}
