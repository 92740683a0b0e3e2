package com.dorbeno.j2me.game;

import android.util.Log;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

class GameObj
{
	public static GameLogic game = null;

	// Object extras
	public static final int cfpWaterHeight = FixedPoint.stringToFP("2.0");
	public static final int cfpSafeWaterHeight = cfpWaterHeight + 131072; // + 2.0
	public static final int cfpTenThousand = FixedPoint.stringToFP("10000");

	// Surface normals used for collision reactions
	static final int[][] fpSolidNormal = {{65536, 0}, {-65536, 0}, {0, -65536}, {0, 65536}};

	public int objType;
	public int fpHealth;
	public int fpScale;

	public AnimSprite animSprite = null;
	public int animSet;
	public int animState; 
	public boolean facingLeft;
	public int fpRot;

	public int fpMoveSpeed;
	public int fpInitSpeed;
	public int fpEvadeSpeed;
	public static int fpSharkLevelFrac; 		// Player

	public int[] fpPos = new int[2]; 	// 16:16 fixed point
	public int[] fpVel = new int[2]; 	// 16:16 fixed point
	public int[] fpExtents = new int[4];
	public int[] fpBasicExtents = new int[4];
	public int[] fpAIHomePos = new int[2];

	public int spawner; 				// Spawner index (-1 if none)
	public int shoal; 					// Shoal index
	public int specialSwimAnim;

	public int bonusFrame; 				// Bonus Item frame
	public boolean deleted = false; 	// Has this object been marked for deletion

	public int compoundObjType;
	public GameObj aiTargetObj;
	public int fpFireDelay;
	public int fpAIWanderPhaseX;
	public int fpAIWanderPhaseY;
	public int fpCollReactBlend;
	public int tempCollIgnoreFrames;
	public GameObj detachedChild;
	public GameObj detachedParent;

	public static int sharkLevel; 				// Current shark (player) level

	// Static temp vars
	public static int[] tempPos = new int[2];

	public static int fpBeachedTextLockTimer;
	public static boolean playerBeached;

	public static int fpPlayerNoBreachTimer; 	// Makes the player stay under water
	public static int fpPlayerChargeFactor;

	private void updateMovement()
	{
		int dt = GameApp.fp_deltatime;
		if (dt >= 6553)
		{
			// basic hack to prevent us from escaping the area on lag spikes
			// (0.1 seconds)
			dt = 6553;
		}

		// Update the position
		tempPos[0] = fpPos[0];
		tempPos[1] = fpPos[1];
		// Moves by vel * dt in 16:16 fixed point, keeping the 64-bit product before the shift. For
		// example, vel 2.0 (131072) and dt 6553 give 13106, about 0.2 units this frame.
		fpPos[0] += (((fpVel[0] ^ dt) & 0x8000000) != 0) ? -(int) ((long) -fpVel[0] * dt >> 16)
		        : (int) ((long) fpVel[0] * dt >> 16);
		fpPos[1] += (((fpVel[1] ^ dt) & 0x8000000) != 0) ? -(int) ((long) -fpVel[1] * dt >> 16)
		        : (int) ((long) fpVel[1] * dt >> 16);

		// Fades the collision-reaction blend by 1.0 per second, so a blend of 1.0 reaches zero
		// after one second and then stays clamped there.
		fpCollReactBlend -= (((0x10000 ^ dt) & 0x8000000) != 0) ? -(int) (-dt * 65536L >> 16)
		        : (int) (dt * 65536L >> 16);
		if (fpCollReactBlend < 0) fpCollReactBlend = 0;

		// Water surface handling
		boolean typeCanGoAboveWater = (typeData[animSet][9] & 8) != 0;
		boolean canGoAboveWater = typeCanGoAboveWater;
		if (objType != 1)
			if (animState == 7) canGoAboveWater = true;

		if (objType == 1)
		{
			// Above a 0.75 blend the no-breach timer is cleared, so the player may leave the water
			// straight after a strong collision reaction.
			if (fpCollReactBlend > (1 << 16) * 3 / 4) fpPlayerNoBreachTimer = 0;
			if (fpPlayerNoBreachTimer > 0)
			{
				fpPlayerNoBreachTimer -= dt;
				fpPlayerNoBreachTimer = (fpPlayerNoBreachTimer > 0) ? fpPlayerNoBreachTimer : 0;
			}
			else
			{
				if (tempPos[1] >= cfpWaterHeight)
				{
					// Was in water -> out of water
					canGoAboveWater = true;
					if (fpPos[1] < cfpWaterHeight)
					{
						// Upward speed over 10 units per second gives splash 0, slower gives
						// splash 1. The same 10-unit threshold picks splash 2 or 3 on re-entry.
						if (fpVel[1] < -10 * 65536)
						{
							doSplashFX(0, fpPos[0]);
						}
						else
						{
							doSplashFX(1, fpPos[0]);
						}
					}
				}
				else  // (tempPos[1] < cfpWaterHeight)
				{
					// Was in the air -> back into the water
					canGoAboveWater = true;
					if (fpPos[1] >= cfpWaterHeight)
					{
						// After re-entering, the player is held under water for 0.5 seconds.
						fpPlayerNoBreachTimer = (1 << 16) / 2;
						if (fpVel[1] > 10 * 65536)
						{
							doSplashFX(2, fpPos[0]);
						}
						else
						{
							doSplashFX(3, fpPos[0]);
						}

						// Check highest jump test
						game.checkHighestJumpAch();
					}
				}
			}

			if (game.gameState == 2)
			{
				// Y grows downward, so a positive value means the player is above the surface.
				int currJumpHeight = cfpWaterHeight - fpPos[1];
				if (currJumpHeight > 0 && currJumpHeight > game.fpHighestJump)
				{
					Log.i("HungryShark", "Highest Jump: " + FixedPoint.toString_fp(fpPos[1]) + " jump: " + FixedPoint.toString_fp(currJumpHeight));
					game.fpHighestJump = currJumpHeight; 
				}
				
				// Every full 10000 units swum adds to the total and triggers the distance check.
				// The remainder is kept, and an exact 10000 carries over to the next frame.
				int len = FixedPoint.sqrt_bits(VecMath.distsq2d(fpPos, tempPos));
				game.fpTotalDistSwam += len;
				if (game.fpTotalDistSwam > cfpTenThousand)
				{
					game.fpTotalDistSwam -= cfpTenThousand;
					game.totalDistSwam += 10000;
					game.checkDistanceAchs();
				}
			}
		}

		// If an object has not been setup for going above the water surface,
		// clamp to water level
		boolean objSplash = false;
		if (fpPos[1] < cfpWaterHeight && !canGoAboveWater)
		{
			fpPos[1] = cfpWaterHeight;
			fpVel[1] = 0;
			if (objType == 1)
			{
				// A player pinned at the surface without charging is kept under for 0.25 seconds.
				if (fpPlayerChargeFactor == 0) fpPlayerNoBreachTimer = (1 << 16) / 4;
			}
			else if (tempPos[1] > cfpWaterHeight)
			{
				objSplash = true;
			}
		}

		// An attached child follows its parent
		if (compoundObjType == 2)
		{
			// The child is placed at its stored offset from the parent. It is also moved
			// vertically by sin(parent rotation) times its X offset, so it bobs as the parent
			// turns.
			int fpSin = FixedPoint.sinLut(aiTargetObj.fpRot);
			int fpTempTargetY = (((fpSin ^ fpAIHomePos[0]) & 0x8000000) != 0)
			        ? -(int) ((long) -fpSin * fpAIHomePos[0] >> 16)
			        : (int) ((long) fpSin * fpAIHomePos[0] >> 16);
			fpPos[0] = fpAIHomePos[0] + aiTargetObj.fpPos[0];
			fpPos[1] = fpAIHomePos[1] + aiTargetObj.fpPos[1] + fpTempTargetY;
		}

		// Now handle the tile collision
		boolean collided = false;
		// Tile collision runs only for unlinked objects that cannot go above water. Projectiles
		// always collide, and the player skips it in state 7 or while beached.
		boolean doColl = !typeCanGoAboveWater && compoundObjType == 0;
		if (objType == 8) doColl = true;
		if (objType == 1 && animState == 7) doColl = false;
		if (objType == 1 && playerBeached) doColl = false;
		boolean bigCollision = (typeData[animSet][9] & 0x40) != 0;
		if (doColl)
		{
			TiledLevel tiledLevel = GameScreen.tiledLevel;
			if (bigCollision)
			{
				// Large objects test with a quarter of their basic extents' width and height.
				if (!tiledLevel.canMoveTo(tempPos, fpPos, fpBasicExtents[2] >> 2, fpBasicExtents[3] >> 2))
				{
					collided = true;
					// Beached means the player hit a tile while the previous position was above
					// the water.
					boolean beached = tempPos[1] < cfpWaterHeight && objType == 1;
					if (beached)
					{
						if (fpBeachedTextLockTimer == 0)
						{
							GameApp.gameScreen.addEatTextMessageFixed("BEACHED!", 0xFFFF4040);
							// The lock holds the message back while the timer is nonzero, so it is
							// not added every frame.
							fpBeachedTextLockTimer = 65536;
						}

						collReactBeached(tempPos);
					}
					else
					{
						collReact(TiledLevel.collResultNormal, tempPos);
					}
				}
			}
			else
			{
				if (!tiledLevel.canMoveTo(tempPos, fpPos))
				{
					collided = true;
					collReact(TiledLevel.collResultNormal, tempPos);
				}
			}
		}

		if (objSplash)
		{
			// The splash reaction uses the upward normal (0, -1) at the pre-move position.
			int[] fpCollPos = tempPos;
			collReact(fpSolidNormal[2], fpCollPos);
		}

		// Ignore frames count down only on frames with no collision.
		if (!collided && tempCollIgnoreFrames > 0) tempCollIgnoreFrames--;

		// Extents are refreshed from the final position before the shark checks use them.
		getExtents(fpExtents);
		updateBasicExtents();

		// Type-specific collision checks against the shark
		if (objType == 4)
		{
			checkBoatCollisionVsShark();
		}
		else if (objType == 7)
		{
			checkMineCollisionVsShark();
		}
		else if (objType == 5)
		{
			checkSubCollisionVsShark();
		}
		else if (objType == 8)
		{
			// Special case for projectile - always delete if collided with
			// something
			if (collided)
			{
				GameScreen.effects.create(5, 1, fpPos[0], fpPos[1]);
				requestDelete();
				return;
			}
			else
			{
				checkProjectileCollisionVsShark();
			}
		}
		else if (animSet == 5)
		{
			checkSailfishCollisionVsShark();
		}

		if (objType == 1)
		{
			refreshMouthPos();
		}
	}

	private void updateCulling()
	{
		// The player, parents and objects with a detached child are never culled here.
		if (objType != 1 && compoundObjType != 1 && detachedChild == null)
		{
			boolean tooFar = false;

			if (spawner == -1)
			{
				if (!collTestPointVsRect(fpPos[0], fpPos[1], game.rectCullSpawner))
				{
					tooFar = true;
				}
			}
			else
			{
				// Spawned objects are culled only when their spawner is not in state 1 and they
				// lie outside the cull rectangle.
				if (GameLogic.spawner.getSpawnerState(spawner) != 1 &&
				        !collTestRect(game.rectCullSpawner))
				{
					tooFar = true;
				}
			}

			if (tooFar)
			{
				if (spawner != -1 && animState != 17)
				{
					// Tell the spawner its object was culled
					GameLogic.spawner.notifyObjectCulled(spawner);
				}

				// Culling either half of a pair deletes the other half too. The assertion above
				// only logs, and execution goes on either way.
				if (compoundObjType == 2)
				{
					if (aiTargetObj == null)
					{
						Log.i("HungryShark",
						        "Assertion Failure: aiTargetObj != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1328]");
						try
						{
							throw new Exception();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					aiTargetObj.requestDelete();
				}
				else if (detachedParent != null)
				{
					detachedParent.detachedChild = null;
					detachedParent.requestDelete();
				}

				requestDelete();
			}
		}
	}

	public void initPlayer()
	{
		objType = 1;

		resetPlayer();

		// Cheat 0 starts the player at the top shark level.
		if (FrontEnd.instance.isCheatEnabled(0))
		{
			setSharkLevel(sharkTable.length - 1, false, false);
		}
		else
		{
			setSharkLevel(0, false, false);
		}
		animSet = 0;
		animState = 0;
	}

	public void initFakePlayer()
	{
		objType = 1;
		animSet = 0;
		animState = 0;
	}

	public void initNewObj(int _animSet, int posX, int posY, int _spawner, int _shoal)
	{
		if (_animSet <= 0 || animSet >= 25)
		{
			Log.i("HungryShark",
			        "Assertion Failure: (_animSet > 0) && (animSet < AnimData.eNumAnimSets)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1370]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		animSet = _animSet;
		int[] cData = typeData[animSet];

		// The per-set active count goes up here, before the type data is read.
		game.npcNumActive[animSet]++;

		checkStartAmbientLoop();

		objType = cData[0];
		int minSpeed = cData[1];
		int maxSpeed = cData[2];
		int evadeSpeed = cData[3];
		int aiRangeX = cData[4];
		int aiRangeY = cData[5];

		int bitmask = cData[9];

		// Clamp the AI range within the water
		// This ensures the object does not bob or 'swim' on its wander above
		// the water line
		if ((posY - aiRangeY) < cfpSafeWaterHeight && ((bitmask & 0x09) == 0))
		{
			if (posY < cfpSafeWaterHeight)
			{
				aiRangeY = 0;
			}
			else
			{
				aiRangeY = posY - cfpSafeWaterHeight;
			}
		}

		animState = 0;

		spawner = _spawner;
		shoal = _shoal;
		fpPos[0] = posX;
		fpPos[1] = posY;
		if ((bitmask & 0x01) != 0)
		{
			// On the surface
			fpPos[1] = cfpWaterHeight;
		}

		fpScale = GameLogic.randRange(cData[10], cData[11]);
		fpHealth = 100 * 65536;

		if (animSet == 8)
		{
			int s = GameLogic.randRange(0, 2);
			if (s == 0) specialSwimAnim = 2;
			else if (s == 1) specialSwimAnim = 16;
			else specialSwimAnim = 17;
		}

		switch (animSet)
		{
		// These sets start in state 1 and idle, and get no wander speed.
		case 10:
		case 11:
		case 15:
		case 16:
		case 21:
		case 22:
		case 23:
		case 24:

			nextAnimState(1);
			aiGotoStateIdle();
			break;

		case 19:
		case 20:

			nextAnimState(1);
			break;

		default:
			{
				int moveSpeed = GameLogic.randRange(minSpeed, maxSpeed);
				fpMoveSpeed = moveSpeed;
				fpInitSpeed = moveSpeed;
				fpEvadeSpeed = evadeSpeed;
				nextAnimState(2);
				fpAIWanderPhaseX = GameLogic.randAngle();
				fpAIWanderPhaseY = GameLogic.randAngle();
				aiInitStateWander(posX, posY, aiRangeX, aiRangeY);

				if (animSet == 18)
				{
					// delay firing after we're created
					fpFireDelay = 1 * 65536 * 2;
				}
			}
			break;
		}

		getExtents(fpExtents);
		initBasicExtents();
	}
	
	public void initDynamite(GameObj parent)
	{
		// Starts 1 unit ahead of the parent on its facing side and 2 units above it. It is thrown
		// upward and forward at 7 to 8 units per second.
		fpPos[0] = parent.facingLeft ?
				parent.fpPos[0] - (1 * 65536)
		    :
		    parent.fpPos[0] + (1 * 65536); 
		fpPos[1] = parent.fpPos[1] - (2 * 65536);

		// 7 - 8
		fpVel[0] = GameLogic.randRange(7 * 65536, 
				8 * 65536);
		
		// -7 - -8
		fpVel[1] = GameLogic.randRange(-7 * 65536, 
				-(8 * 65536));
		
		if (parent.facingLeft)
		{
			fpVel[0] = -fpVel[0];
		}
		
		fpRot = 0;
		aiGotoStateProjectileFly();
	}

	public void initTorpedo(GameObj parent)
	{
		// Aim at the player
		tempPos[0] = GameLogic.player.fpPos[0] - fpPos[0];
		tempPos[1] = GameLogic.player.fpPos[1] - fpPos[1];
		VecMath.norm2d(tempPos, tempPos);
		// Speed is the unit direction times 16.0 (0x100000).
		fpVel[0] = (((tempPos[0] ^ 0x100000) & 0x8000000) != 0) ? -(int) (-tempPos[0] * 1048576L >> 16)
		        : (int) (tempPos[0] * 1048576L >> 16);
		fpVel[1] = (((tempPos[1] ^ 0x100000) & 0x8000000) != 0) ? -(int) (-tempPos[1] * 1048576L >> 16)
		        : (int) (tempPos[1] * 1048576L >> 16);
		pointInDirection(fpVel[0], fpVel[1], 64 * 65536, false, false);
		aiGotoStateProjectileFly();
	}

	public void initBonusItem(int id)
	{
		if (id < 0 || id >= 10)
		{
			Log.i("HungryShark",
			        "Assertion Failure: (id >=0) && (id < eNumBonusItems)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1491]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		bonusFrame = id;
		// animSprite must already exist. The item shows frame id, paused.
		animSprite.pause(true);
		animSprite.setFrame(id);
	}

	public static void setSharkLevel(int n, boolean displayMessage, boolean updateHealthBarSize)
	{
		int numSharkLevels = sharkTable.length;
		if (n < 0 || n >= numSharkLevels)
		{
			Log.i("HungryShark",
			        "Assertion Failure: (n>=0) && (n<numSharkLevels)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1501]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// At least two levels are needed. With one, the divisor below is zero and Java throws
		// ArithmeticException.
		if (numSharkLevels <= 1)
		{
			Log.i("HungryShark",
			        "Assertion Failure: numSharkLevels > 1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1502]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		sharkLevel = n;

		// level 2 / 5 -> 65536 * 2 / 4
		fpSharkLevelFrac = (65536 * n) / (numSharkLevels - 1);

		// Health is the level's table value in whole units, and the health bar shows half of it as
		// a percentage.
		GameLogic.player.fpHealth = (65536 * sharkTable[n][4]);
		GameLogic.player.fpScale = sharkTable[sharkLevel][1];

		if (displayMessage)
		{
			GameApp.gameScreen.addEatTextMessageFixed(
			    (n == numSharkLevels - 1) ? "MAX LEVEL!" : "LEVEL UP!",
			    0xFFFFFFFF);

			SoundBank.sfxPlay(17, false, 100, 0);
			// Basic extents are rebuilt for the new scale only when the message is shown.
			GameLogic.player.initBasicExtents();
		}

		if (updateHealthBarSize)
		{
			refreshHealthBarSize();
		}

		game.checkSharkLevelAch();
	}

	public static void refreshHealthBarSize()
	{
		GameApp.gameScreen.setHealthBarSizePerc(sharkTable[sharkLevel][4] >> 1);
	}

	public void attachToParent(GameObj parent)
	{
		if (parent == null)
		{
			Log.i("HungryShark",
			        "Assertion Failure: parent != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1532]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (parent.deleted)
		{
			Log.i("HungryShark",
			        "Assertion Failure: !parent.deleted\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1533]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Link this object (child) and the parent to each other
		this.aiTargetObj = parent;
		this.compoundObjType = 2;
		parent.aiTargetObj = this;
		parent.compoundObjType = 1;
		// The offset is fixed at attach time. The child gets compoundObjType 2, the parent gets 1,
		// and each points to the other.
		fpAIHomePos[0] = fpPos[0] - parent.fpPos[0];
		fpAIHomePos[1] = fpPos[1] - parent.fpPos[1];
	}

	public void detachParentAndChild()
	{
		// Ensure we have attached objects
		if (compoundObjType == 0)
		{
			Log.i("HungryShark",
			        "Assertion Failure: compoundObjType != eCompoundNone\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1551]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (aiTargetObj == null)
		{
			Log.i("HungryShark",
			        "Assertion Failure: aiTargetObj != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1552]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (aiTargetObj.compoundObjType == 0)
		{
			Log.i("HungryShark",
			        "Assertion Failure: aiTargetObj.compoundObjType != eCompoundNone\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1553]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (aiTargetObj.aiTargetObj != this)
		{
			Log.i("HungryShark",
			        "Assertion Failure: aiTargetObj.aiTargetObj == this\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1554]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Work out which object is the child and which the parent
		GameObj objChild, objParent;
		if (compoundObjType == 2)
		{
			objChild = this;
			objParent = objChild.aiTargetObj;
		}
		else
		{
			if (compoundObjType != 1)
			{
				Log.i("HungryShark",
				        "Assertion Failure: compoundObjType == eCompoundParent\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[1564]");
				try
				{
					throw new Exception();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			objParent = this;
			objChild = objParent.aiTargetObj;
		}

		// Detach the child from the parent
		objChild.fpPos[0] = (objParent.fpPos[0] + objChild.fpAIHomePos[0]);
		objChild.fpPos[1] = (objParent.fpPos[1] + objChild.fpAIHomePos[1]);
		objChild.aiTargetObj = null;
		objParent.aiTargetObj = null;
		objChild.compoundObjType = 0;
		objParent.compoundObjType = 0;
		objChild.detachedParent = objParent;
		objParent.detachedChild = objChild;

		// Update the state of the detached child's spawner
		if (objChild.spawner != -1)
		{
			// Field 9 of the child's spawner is set to 1 once the child is detached.
			GameLogic.spawner.spawners[objChild.spawner][9] = 1;
		}
	}

}
