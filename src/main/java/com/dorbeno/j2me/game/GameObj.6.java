package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.GfxUtils;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;

/**
 * Statics here hold player-only state shared by every instance. Values prefixed fp are 16.16 fixed
 * point (0x10000 = 1.0).
 */
class GameObj {

	// stats
	public static final int cfpChargeDrainRate = FixedPoint.stringToFP("0.3");
	
	public static final int cfpChargeRestoreRate = FixedPoint
			.stringToFP("0.1");

	public static final int cfpSmallSharkChargeScale = FixedPoint
			.stringToFP("0.5");

	public static final int cfpWaterHeight = FixedPoint.stringToFP("2.0");

	public static final int cfpPlayerPoisonTime = FixedPoint
			.stringToFP("2.5");
	/**
	 * Per-time poison drain in 16.16 fixed point, so the whole cfpJellyfishPoisonAmount is lost
	 * over cfpPlayerPoisonTime. cfpJellyfishPoisonAmount must be initialised earlier in class
	 * order; otherwise Java reads it as 0 here.
	 */
	public static final int cfpPlayerPoisonRate = (int) (((long) GameObj.cfpJellyfishPoisonAmount << 16) / GameObj.cfpPlayerPoisonTime);
	
	public static final int cfpPlayerDamageTintTime = FixedPoint
			.stringToFP("1");

	
	// AI specifics
	public static final int cfpSharkBiteRange = FixedPoint.stringToFP("4");

	public static final int cfpSharkBitePredictTime = FixedPoint.stringToFP("0.2");

	public static final int cfpDefaultSeeSharkRangeX = FixedPoint.stringToFP("12.5");

	public static final int cfpDefaultSeeSharkRangeY = FixedPoint.stringToFP("8.0");

	public static final int cfpDefaultEvadeSharkRange = FixedPoint
			.stringToFP("25");

	public static final int cfpSwarmSeeSharkRangeX = FixedPoint.stringToFP("6");

	public static final int cfpSwarmSeeSharkRangeY = FixedPoint.stringToFP("6");

	public static final int cfpSwarmEvadeSharkRange = FixedPoint.stringToFP("12");

	public static final int cfpBlowfishSeeSharkRangeY = FixedPoint.stringToFP("4");

	public static final int cfpDiverSeeSharkRangeX = FixedPoint.stringToFP("4");

	public static final int cfpDiverSeeSharkRangeY = FixedPoint.stringToFP("4");

	// fixed-point elements
	public int fpHealth;
	public int fpScale;
	public int[] fpPos = new int[2];
	public int[] fpVel = new int[2];
	public int[] fpExtents = new int[4];
	public int fpEvadeDisableTimer;

	// general elements
	public int objType;
	public int animSet;
	public int animState;
	public int aiState;
	public boolean facingLeft;
	public int tintColor;
	public int fpAnimScaleRate;

	// resources
	public static GameLogic game = null;


	// player state
	public static int sharkLevel;
	public static int fpSharkLevelFrac;
	public static int fpPlayerChargeLevel;
	public static int fpPlayerChargeTime;
	public static int fpPlayerChargeFactor;
	public static int fpPlayerChargeScale;
	public static boolean playerChargeLock;
	public static boolean playerBeached;
	public static int fpBeachedTextLockTimer;
	public static int[] fpPlayerMouthPos = new int[2];
	public static int[] fpPlayerLastGoodPos = new int[2];
	public static int fpPlayerPoisonTimeRemaining;
	public static int fpPlayerDamageTintTimeRemaining;
	public static int playerNumShakesRequired;
	
	// temporary collider structs
	public static int[] tempRect = new int[4];
	public static int[] tempRect2 = new int[4];

	public boolean deleted = false;

	private void updatePlayer() {
		final int dt = GameApp.fp_deltatime;

		if (game.gameState != 2) {
			// Halves health and drops the fraction, rounding toward zero for negative values. For
			// example, fpHealth 150.0 shows as 75.
			int health = (fpHealth >> 1);
			GameApp.gameScreen.setHealthBarPerc((health < 0) ? -((-health) >> 16) : (health >> 16));
		} else {
			// beaching

			if (fpPos[1] >= cfpWaterHeight) {
				if (playerBeached == true) {
					// put the player back at the last good position
					playerBeached = false;
					fpPos[0] = fpPlayerLastGoodPos[0];
					fpPos[1] = fpPlayerLastGoodPos[1];
				} else {
					// remember the last good position
					fpPlayerLastGoodPos[0] = fpPos[0];
					fpPlayerLastGoodPos[1] = fpPos[1];
				}
			}

			checkPlayerBite();

			// handle splashing
			final int fpDiff = cfpWaterHeight - fpPos[1];
			// Splashes only within 1.0 on one side and 0.5 on the other side of the water height,
			// and only when horizontal speed exceeds 10.0 (0xa0000).
			if (fpDiff < 0x8000
					&& fpDiff > -0x10000
					&& Math.abs(fpVel[0]) > 0xa0000) {
				doSplashFX(6, fpPos[0]);
			}

			/* Charging and Boosting */

			boolean boosting = false;
			if(FrontEnd.dpad_enabled)			
				boosting = GameScreen.dpad_boost;
			else
				boosting = BaseScreen.keysDown(2048);
			
			// set only when the boost is (re)started this frame
			boolean chargePress = false;
			if (boosting == false) {
				playerChargeLock = false;
			} else if (!playerChargeLock) {
				// startCharge runs only when the previous boost has fully expired, so its sound
				// and vibration fire once per boost, not on every frame the button is held.
				if (fpPlayerChargeTime == 0) {
					startCharge();
				}
				// Holding the button refreshes this 0.1 tail every frame. The countdown below runs
				// only after release, so boosting ends 0.1 after the button is let go.
				fpPlayerChargeTime = 6553; // 0.1
				chargePress = true;
			}

			if (fpPlayerChargeTime > 0) {
				if (GameLogic.randBoolean()) {
					GameScreen.effects.create(1, 1, fpPos[0],
							fpPos[1]);
				}

				fpPlayerChargeFactor = fpPlayerChargeLevel;
				fpPlayerChargeFactor = FixedPoint.linearInterpolate(
						fpSharkLevelFrac, cfpSmallSharkChargeScale,
						0x10000);				
				// Adds 0.25 to the charge factor and clamps to 1.0 above 0.75. For example, a
				// factor of 0.5 (0x8000) gives 0.75 (0xc000).
				fpPlayerChargeScale = fpPlayerChargeFactor > (0xc000) ? 0x10000
						: (fpPlayerChargeFactor + 0x4000);

				// drain boost bar
				fpPlayerChargeLevel -= ((cfpChargeDrainRate ^ dt) & 0x8000000) != 0
						? -(int) (((long) -cfpChargeDrainRate * dt) >> 16)
						: (int) (((long) cfpChargeDrainRate * dt) >> 16);

				// An empty bar sets the lock. Boosting and refilling then stay off until the
				// button is released, which clears the lock.
				if (fpPlayerChargeLevel <= 0) {
					fpPlayerChargeLevel = 0;
					playerChargeLock = true;
					fpPlayerChargeTime = 0;
				}

				// count down the remaining boost once it is no longer pressed
				if (!chargePress) {
					fpPlayerChargeTime -= dt;
					if (fpPlayerChargeTime < 0) {
						stopCharge();
					}
				}
			} else {
				fpPlayerChargeFactor = 0;
				fpPlayerChargeScale = 0;

				// slowly renew boost bar
				if (fpPlayerChargeLevel < 0x10000 && !playerChargeLock) {
					if (FrontEnd.instance.isCheatEnabled(0)) {
						final int fpRestoreRate = cfpChargeRestoreRate * 2;
						fpPlayerChargeLevel += ((fpRestoreRate ^ dt) & 0x8000000) != 0
								? -(int) (((long) -fpRestoreRate * dt) >> 16)
								: (int) (((long) fpRestoreRate * dt) >> 16);
					} else {
						fpPlayerChargeLevel += ((cfpChargeRestoreRate ^ dt) & 0x8000000) != 0
								? -(int) (((long) -cfpChargeRestoreRate * dt) >> 16)
								: (int) (((long) cfpChargeRestoreRate * dt) >> 16);
					}
					if (fpPlayerChargeLevel > 0x10000) {
						fpPlayerChargeLevel = 0x10000;
					}
				}
			}

			/***** POISON and REGEN ******/
			int fpHealthModifier = sharkTable[sharkLevel][6];
			if (fpPlayerPoisonTimeRemaining > 0) {
				fpHealthModifier = fpHealthModifier + cfpPlayerPoisonRate;
				fpPlayerPoisonTimeRemaining = fpPlayerPoisonTimeRemaining
						- dt < 0 ? 0 : fpPlayerPoisonTimeRemaining - dt;
			}
			fpHealth = fpHealth - (((fpHealthModifier ^ dt) & 0x8000000) != 0
					? -(int) (((long) -fpHealthModifier * dt) >> 16)
					: (int) (((long) fpHealthModifier * dt) >> 16));

			if (fpHealth <= 0) {
				fpHealth = 0;
				// Guards against restarting state 7 on every frame spent at zero health.
				if (animState != 7) {
					nextAnimState(7);
				}
			}

			int health = (fpHealth >> 1);
			GameApp.gameScreen.setHealthBarPerc((health < 0) ? -((-health) >> 16) : (health >> 16));

			if (fpPlayerPoisonTimeRemaining > 0) {
				// The poison tint pulses between white and green as the remaining poison time runs
				// down. The absolute value keeps the blend factor non-negative.
				int fpVal = (int) (((long) fpPlayerPoisonTimeRemaining << 16) / cfpPlayerPoisonTime);
				fpVal <<= 2;
				fpVal = FixedPoint.sinLut((fpVal << 8) & 16777215);
				fpVal = fpVal < 0 ? -fpVal : fpVal;
				tintColor = GfxUtils.lerpColour(fpVal, 0xffffff,
						0x0080ff80);
			} else if (fpPlayerDamageTintTimeRemaining > 0) {
				// The damage tint fades out over cfpPlayerDamageTintTime. Poison tint takes
				// priority, and this timer does not count down while poisoned.
				int fpVal = (int) (((long) fpPlayerDamageTintTimeRemaining << 16) / cfpPlayerDamageTintTime);
				tintColor = GfxUtils.lerpColour(fpVal, 0xffffff,
						0x00ff6060);
				fpPlayerDamageTintTimeRemaining = fpPlayerDamageTintTimeRemaining
						- dt < 0 ? 0 : fpPlayerDamageTintTimeRemaining - dt;
			} else {
				tintColor = 0x00ffffff;
			}

			// reset numshakes required if it got interrupted
			if (playerNumShakesRequired > 0 && animState != 4
					&& animState != 9) {
				playerNumShakesRequired = 0;
			}

			// status update
			GameApp.gameScreen.setScoreText(game.playerScore);
			// Converts the 0..1.0 level to whole percent. For example, 0.5 (32768) * 100 >> 16 =
			// 50.
			int percent = fpPlayerChargeLevel*100;
			GameApp.gameScreen.setBoostBarPerc((percent < 0) ? -((-percent) >> 16) : (percent >> 16));

			// killchain
			game.fpPlayerKillChainTimer -= dt;
			if (game.fpPlayerKillChainTimer <= 0) {
				game.resetKillChain();
			}

			fpBeachedTextLockTimer = fpBeachedTextLockTimer - dt < 0 ? 0
					: fpBeachedTextLockTimer - dt;

			updatePlayerHeartbeatSound();
		}

	}

	public void startCharge() {
		// Must only be called on the player (objType 1). A mismatch is logged with a stack trace,
		// but execution continues.
		if (objType != 1) {
			Log.i("HungryShark",
					"Assertion Failure: objType == eTypePlayer\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[2935]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fpPlayerChargeTime = 6553; // 0.1
		fpPlayerChargeFactor = fpPlayerChargeLevel;

		SoundBank.sfxPlay(32, false, 100, 0);
		FrontEnd.vibrate(50);
	}

	public void stopCharge() {
		if (objType != 1) {
			Log.i("HungryShark",
					"Assertion Failure: objType == eTypePlayer\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[2944]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fpPlayerChargeTime = 0;
		fpPlayerChargeFactor = 0;
		// Locks boosting until the button is released.
		playerChargeLock = true;
	}

	/**
	 * Check for collisions between the player's mouth and bite-able stuff. Also
	 * do additional setup if the player actually chooses to bite something.
	 */
	private void checkPlayerBite() {
		// return immediately if not in the appropriate animation state
		if (!(animState == 2 || animState == 3)) {
			// Bites are only checked in animation states 2 and 3.
			return;
		}

		// setup mouth collision test
		int biteRange;
		if (fpScale == 0x10000) {
			biteRange = cfpSharkBiteRange;
		} else {
			// apply scale
			biteRange = ((cfpSharkBiteRange ^ fpScale) & 0x8000000) != 0
					? -(int) (((long) -cfpSharkBiteRange * fpScale) >> 16)
					: (int) (((long) cfpSharkBiteRange * fpScale) >> 16);
		}

		// The bite box is a square biteRange on a side. It is centred on the mouth, pushed 0.2
		// ahead along the velocity. For example, velocity 10.0 moves it 2.0 forward.
		tempRect[0] = fpPlayerMouthPos[0]
				+ (((cfpSharkBitePredictTime ^ fpVel[0]) & 0x8000000) != 0
						? -(int) (((long) -cfpSharkBitePredictTime * fpVel[0]) >> 16)
						: (int) (((long) cfpSharkBitePredictTime * fpVel[0]) >> 16))
				- (biteRange >> 1);
		tempRect[1] = fpPlayerMouthPos[1]
				+ (((cfpSharkBitePredictTime ^ fpVel[1]) & 0x8000000) != 0
						? -(int) (((long) -cfpSharkBitePredictTime * fpVel[1]) >> 16)
						: (int) (((long) cfpSharkBitePredictTime * fpVel[1]) >> 16))
				- (biteRange >> 1);
		tempRect[2] = biteRange;
		tempRect[3] = biteRange;

		// check versus other objects
		boolean biteAnim = false;
		GameObj thisEnemy;

		for (int i = 0; i < game.numGameObj; i++) {
			thisEnemy = game.gameObjList[i];
			if (thisEnemy.deleted || thisEnemy.canBeBitten() == false)
				continue;

			// Enemy extents are pushed ahead by the same 0.2 of their own velocity, so both boxes
			// are compared at the predicted moment.
			tempRect2[0] = thisEnemy.fpExtents[0]
					+ (((cfpSharkBitePredictTime ^ thisEnemy.fpVel[0]) & 0x8000000) != 0
							? -(int) (((long) -cfpSharkBitePredictTime * thisEnemy.fpVel[0]) >> 16)
							: (int) (((long) cfpSharkBitePredictTime * thisEnemy.fpVel[0]) >> 16));
			tempRect2[1] = thisEnemy.fpExtents[1]
					+ (((cfpSharkBitePredictTime ^ thisEnemy.fpVel[1]) & 0x8000000) != 0
							? -(int) (((long) -cfpSharkBitePredictTime * thisEnemy.fpVel[1]) >> 16)
							: (int) (((long) cfpSharkBitePredictTime * thisEnemy.fpVel[1]) >> 16));
			tempRect2[2] = thisEnemy.fpExtents[2];
			tempRect2[3] = thisEnemy.fpExtents[3];

			// The first overlapping target is enough; the rest are not tested.
			if (collTestRectVsRect(tempRect, tempRect2)) {
				biteAnim = true;
				break;
			}
		}

		if (biteAnim) {
			// From state 3 the shark turns around before entering the bite state.
			if (animState == 3) {
				facingLeft = !facingLeft;
				fpAnimScaleRate = 0x10000;
			}
			nextAnimState(4);
		}
	}

	// evaluate whether to enter evade state
	private void checkEvade() {

		if (this == GameLogic.player) {
			Log.i("HungryShark",
					"Assertion Failure: this != game.player\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[2999]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// While the disable timer is positive, it counts down and no evade check happens this
		// frame.
		if (fpEvadeDisableTimer > 0) {
			fpEvadeDisableTimer = fpEvadeDisableTimer - GameApp.fp_deltatime < 0 ? 0
					: fpEvadeDisableTimer - GameApp.fp_deltatime;
		} else {

			if (animSet != 4 && animSet != 6) {
				switch (objType) {
				case 3:
				case 5:
				case 2:
					int fpSeeSharkRangeX, fpSeeSharkRangeY, fpEvadeSharkRange;
					switch (animSet) {
					case 1:
					case 2:
					case 4:
					case 12:
						fpSeeSharkRangeX = cfpSwarmSeeSharkRangeX;
						fpSeeSharkRangeY = cfpSwarmSeeSharkRangeY;
						fpEvadeSharkRange = cfpSwarmEvadeSharkRange;
						break;
					case 5:
						// this set never reacts to the shark
						return;
					case 7:
						fpSeeSharkRangeX = cfpBlowfishSeeSharkRangeY;
						fpSeeSharkRangeY = cfpBlowfishSeeSharkRangeY;
						fpEvadeSharkRange = cfpDefaultEvadeSharkRange;
						break;
					case 13:
						fpSeeSharkRangeX = cfpDiverSeeSharkRangeX;
						fpSeeSharkRangeY = cfpDiverSeeSharkRangeY;
						fpEvadeSharkRange = cfpDefaultEvadeSharkRange;
						break;
					case 18:
						fpSeeSharkRangeX = 983040; // 15.0
						fpSeeSharkRangeY = 983040; // 15.0
						fpEvadeSharkRange = cfpDefaultEvadeSharkRange;
						break;
					default:
						fpSeeSharkRangeX = cfpDefaultSeeSharkRangeX;
						fpSeeSharkRangeY = cfpDefaultSeeSharkRangeY;
						fpEvadeSharkRange = cfpDefaultEvadeSharkRange;
						break;
					}

					// Detection is an axis-aligned box around the player, not a radius.
					if (Math.abs(this.fpPos[0]
							- GameLogic.player.fpPos[0]) <= fpSeeSharkRangeX
							&& Math.abs(this.fpPos[1]
									- GameLogic.player.fpPos[1]) <= fpSeeSharkRangeY) {

						if (animSet == 7) {
							// attack if player is on the correct side
							if ((this.fpPos[0] - GameLogic.player.fpPos[0] > 0) == facingLeft) {
								aiGotoStatePuff();
							}
						} else if (animSet == 9) {
							// lunge attack if facing player
							if (dotFacingPoint(GameLogic.player.fpPos) > 0xc000) {
								aiGotoStateLunge();
							}
						} else if (animSet == 13) {
							// attack if facing player
							if (dotFacingPoint(GameLogic.player.fpPos) > 0xc000) {
								aiGotoStateSimpleAttack();
							}
						} else if (animSet == 18) {
							
							if(aiState == 2){
								aiGotoStateChase(GameLogic.player);
							}				
							
						} else {
							aiGotoStateEvade(GameLogic.player,
									fpEvadeSharkRange);
						}
					}
					break;
				}
			}
		}
	}

	/** Apply damage to player. */
	public void inflictDamage(int points) {
		if (objType != 1) {
			Log.i("HungryShark",
					"Assertion Failure: objType == eTypePlayer\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3110]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		game.resetKillChain();

		// points must stay below 32768, or the shift to 16.16 overflows.
		fpHealth -= points < 0 ? -(-points << 16) : points << 16; // FIX_ONE*points;
		fpAnimScaleRate = 0x10000;

		if (fpHealth <= 0) {
			fpHealth = 0;
			// On death the boost is stopped and locked.
			stopCharge();

			nextAnimState(7);
		} else {
			nextAnimState(6);

			// A hit while poisoned leaves the poison tint in place.
			if (fpPlayerPoisonTimeRemaining == 0) {
				fpPlayerDamageTintTimeRemaining = cfpPlayerDamageTintTime;
			}
			if (points >= 30) {
				FrontEnd.vibrate(200);
			} else {
				FrontEnd.vibrate(100);
			}
		}
	}

	/**
	 * Boost points and health.
	 * 
	 * @param points
	 *            How many points to award.
	 * @param health
	 *            How many health to give.
	 */
	public void awardPointsAndHealth(int points, int health) {
		// award health
		int fpHealthCap;
		fpHealthCap = sharkTable[sharkLevel][4];
		// Column 4 of the shark table holds the health cap in whole units.
		fpHealthCap = fpHealthCap < 0 ? -(-fpHealthCap << 16) : fpHealthCap << 16; // FIX_ONE*fpHealthCap;

		fpHealth += health < 0 ? -(-health << 16) : health << 16; // FIX_ONE*health;

		// cap health points
		if (fpHealth > fpHealthCap) {
			fpHealth = fpHealthCap;
		}

		// award points; check and update shark level as needed
		game.playerScore += points;

		int maxSharkLevel = 9;
		// Column 0 holds the score threshold for each level. Levels run 0..9, and a single call
		// raises the level by at most one, even if the score passes several thresholds.
		if (sharkLevel < maxSharkLevel
				&& game.playerScore >= sharkTable[sharkLevel + 1][0]) {
			setSharkLevel(sharkLevel + 1, true, true);
		}

	}
}
