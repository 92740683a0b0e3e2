package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

// Game Object - holds state of game object

class GameObj {
	// Statics
	public static GameLogic	game													= null;

	/**
	 * Constants here are 16.16 fixed point, where 65536 is 1.0, so the literals 131072 and 163840
	 * below read as 2.0 and 2.5.
	 */
	public static final int	cfpWaterHeight											= FixedPoint.stringToFP("2.0");
	public static final int	cfpMouthDeathLimitX										= FixedPoint.stringToFP("1");
	public static final int	cfpMouthDeathLimitY										= FixedPoint.stringToFP("0");
	public static final int	cfpMouthDeathSuckInRate									= FixedPoint.stringToFP("8");
	public static final int	cfpSwallowStartTime										= FixedPoint.stringToFP("0.25");
	public static final int	cfpSwallowRate											= FixedPoint.stringToFP("6");
	public static final int	cfpSwallowMaxRange										= FixedPoint.stringToFP("4");

	public static int		fpSharkLevelFrac										= 0;
	public static int		playerShakeCount;												// how many shakes done so far in this instance of struggle
	public static int		playerNumShakesRequired;										// how many shakes required for current instance of struggle, 0 = escaped
	public static int		fpPlayerDeathFallSpeed;

	public static int[]		fpPlayerMouthPos										= new int[2];

	// Static timings
	public static final int	cfpDefaultPostDeathTime									= FixedPoint.stringToFP("3");
	public static final int	cfpSubPostDeathTime										= FixedPoint.stringToFP("5");
	public static final int	cfpSharkDrownSpeed										= FixedPoint.stringToFP("2");
	public static final int	cfpPostDeathFadeTime									= FixedPoint.stringToFP("1");
	/**
	 * Reciprocal of the fade time in 16.16: (1<<32)/t is 1.0/t, so a time of 2.0 (131072) gives
	 * 32768, a fade of 0.5 alpha per second.
	 */
	public static final int	cfpDeathFadeRate										= (int) ((1L << 32) / GameObj.cfpDeathFadeTime);
	public static final int	cfpFishermanTreadWaterOffsetY							= FixedPoint.stringToFP("1");

	public static int[][]	bloodTable												= {
																							{}, // none
																							{6, 10, 1638400},		// low
																							{7, 11, 2621440},		// medium
																							{8, 12, 3932160},		// high
																							{9, 12, 3932160},		// high death
																							{22, 23, 2621440}		// like med, different effect
																					};

	// Data

	boolean					hidden;
	public int				animSet, animState; // animset is index into AnimData
	public AnimSprite		animSprite												= null;
	public int[]			fpPos													= new int[2], fpVel = new int[2];
	public boolean			facingLeft;
	public int				fpScale, fpAnimScaleRate, fpFadeAlpha;
	public int				fpInitSpeed, fpMoveSpeed, fpEvadeSpeed, fpPuffTimer;
	public int				fpAnimStateTime;												// time in current anim state (starts
																							// at 0)
	public int				fpAIMiscTimer;													// used for timing during AI states
	public int				fpEvadeTimer;													// timer used to indicate how long
																							// to run when
																							// evading
	public int				fpAIMaxChaseRange;												// used to set range at which AI runs
																							// away from player
	public int				fpAIWanderPhaseY, fpAIWanderRangeX, fpAIWanderRangeY;
	public int				aiState, aiMiscData;
	public GameObj			aiTargetObj;
	public int[]			fpAIHomePos												= new int[2];
	public int				specialSwimAnim;
	public int				loopCounter, loopCounterType;									// lets animations play only a number
																							// of times. type switches between
																							// anims: 0 = normal swim, 1 = alternate
	public int				spawner, numGibsSpawned;
	public int				objType;





	public void playAnim(int _animState, boolean _loop, boolean _pingPong) {
		final int animIndex = AnimData.findAnim(animSet, _animState); // grab index of anim within given animset
		if (animIndex != -1) {
			animSprite.startAnim(AnimData.animSets[animSet][animIndex], animIndex, _loop, _pingPong, 1 << 16);
		}
	}





	/**
	 * Bit 0x10 of playFlags marks a finished one-shot anim.
	 */
	public boolean checkAnimFinished() {
		if ((animSprite.playFlags & 0x10) != 0)
		{
			return(true);
		}

		return(false);
	}





	/**
	 * Bit 8 of playFlags marks a completed loop.
	 */
	public boolean checkAnimLooped() {
		if ((animSprite.playFlags & 8) != 0)
		{
			return(true);
		}

		return(false);
	}





	public void nextAnimState(int newAnimState) {
		final int currentAnimState = this.animState;

		// Re-requesting the current state is ignored, so the anim is not restarted and
		// fpAnimStateTime is not reset.
		if (newAnimState == currentAnimState)
		{
			return;
		}

		animState = newAnimState;
		fpAnimStateTime = 0;

		switch (newAnimState) {
		case 1:
			playAnim(1, true, true);
			break;

		case 2:
		{
			if (animSet == 6) {
				// Random rate between 0.25 (16384) and about 0.333 (21845).
				fpAnimScaleRate = GameLogic.randRange(16384, 21845);
			}

			if (animSet == 14)
			{
				loopCounter = 2;
				loopCounterType = 0;
			}

			boolean pingPong = false;

			// Type flag bit 0x10 turns off ping-pong for the swim anim.
			int flags = typeData[animSet][9];

			if ((flags & 0x10) == 0)
			{
				pingPong = true;
			}

			// -1 means no special swim anim, so anim 2 is used. An active puff timer overrides
			// both with anim 18.
			int swimAnim = ((specialSwimAnim == -1) ? 2 : specialSwimAnim);

			if (fpPuffTimer > 0)
			{
				swimAnim = 18;
			}

			playAnim(swimAnim, true, pingPong);
		}
		break;

		case 3:
		{
			switch (animSet) {
			case 2:
			case 3:
			case 5:
				fpAnimScaleRate = 2 * 65536;
				break;

			default:
				break;
			}

			int playAnim = 3;

			if (fpPuffTimer > 0) {
				playAnim = 19;
				fpAnimScaleRate = 2 * 65536;
			}

			playAnim(playAnim, false, false);
		}
		break;

		case 4:
			if (objType == 1)
			{
				fpAnimScaleRate = 2 * 65536;
			}

			playAnim(4, false, false);
			break;

		case 5:
			playAnim(5, true, true);
			break;

		case 6:
			playAnim(6, false, false);
			break;

		case 7:
			playAnim(7, (objType == 3), false);

			if (objType == 1) {
				// Start the player sinking with vibration and sound, once per entry into state 7.
				fpPlayerDeathFallSpeed = cfpSharkDrownSpeed;
				FrontEnd.vibrate(200);
				SoundBank.sfxPlay(42, false, 100, 0);
			}
			break;

		case 8:
			playAnim(10, false, false);
			break;

		case 9:
			playerShakeCount = 0;
			playAnim(11, true, true);
			// Shake speed goes from 1.0 to 2.0 as the shark level fraction goes from 0 to 1.
			fpAnimScaleRate = FixedPoint.linearInterpolate(fpSharkLevelFrac, 65536, 131072);
			break;

		case 10:
			fpAnimScaleRate = 65536;
			playAnim(9, false, false);
			break;

		case 11:
			fpAnimScaleRate = GameLogic.randRange(2 * 65536, 3 * 65536);
			playAnim(
					8, 
					true, 
					false
					);

			break;

		case 12:
			playAnim(12, true, false);
			break;

		case 13:
			fpAnimScaleRate = (3 * 65536) / 2;
			playAnim(9, false, false);
			break;

		case 14:
		case 15:
		case 16:
		{
			fpAnimScaleRate = 65536;
			playAnim(9, false, false);

			if (newAnimState == 16) {
				aiMiscData = 1;
			}

		}
		break;

		case 17:
		{
			int anim = 14;

			if ((objType == 5) && (spawner == -1)) {
				anim = 15;
			}

			playAnim(anim, true, false);
		}
		break;

		default:
			break;
		}

	}





	public void updateAnimState() {
		// Time is added before the switch, so timed checks below see this frame's total.
		fpAnimStateTime += GameApp.fp_deltatime;

		switch (animState) {
		case 2:
			// animSet 14 alternates two swims, anim 2 twice and then anim 13 five times, counted
			// in completed loops.
			if ((animSet == 14) && checkAnimLooped()) {
				loopCounter--;

				if (loopCounter <= 0) {
					if (loopCounterType == 0)
					{
						playAnim(
								13, 
								true, 
								false
								);

						loopCounterType = 1;
						loopCounter = 5;
					} else {
						playAnim(2, true, false);
						loopCounterType = 0;
						loopCounter = 2;
					}
				}
			}

			// spawn splashes for fisherman
			if (objType == 3) {
				// Within 2.0 units of the water surface there is a chance of roughly 25 in 100
				// each frame of a splash 2.0 units to one side.
				final int dist = (fpPos[1] - cfpWaterHeight < 0) ? -(fpPos[1] - cfpWaterHeight) : fpPos[1] - cfpWaterHeight;

				if (dist < 131072) {
					final int rand = GameLogic.randRange(0, 100);

					if (rand < 25) {
						int offset = 0;

						if (GameLogic.randBoolean())
						{
							offset = 131072;
						} else
						{
							offset = -131072;
						}

						doSplashFX(5, fpPos[0] + offset);
					}
				}
			}
			return;

		case 3:
			if (checkAnimFinished())
			{

				// The turn anim has just finished, so the facing flips now.
				facingLeft = !facingLeft;
				fpAnimScaleRate = 65536;

				// turn into immediate lunge
				if ((objType == 3) && (aiState == 4)) {
					nextAnimState(12);
				} else {
					nextAnimState(2);
				}

			}
			return;

		case 4:
			if (checkAnimFinished()) {
				if (playerNumShakesRequired > 0) {
					// keep the shake count across the restart of the struggle
					fpAnimScaleRate = 65536;
					// Entering state 9 zeroes playerShakeCount, so the count is saved here and
					// written back after the restart.
					final int shakeCount = playerShakeCount;
					biteKill();
					nextAnimState(9);
					playerShakeCount = shakeCount;
				} else {
					biteKill();
				}
			}
			return;

		case 6:
			if (checkAnimFinished()) {
				nextAnimState(2);
			}
			return;

		case 7:
		{
			if (objType == 1)
			{
				if ((GameObj.game.gameState == 2) && checkAnimFinished()) {
					GameObj.game.nextGameState(3);
				}
				return;
			}

			final int deathType = GameObj.typeData[animSet][7];

			// special case for player sucked into mouth
			if (deathType == 3) {
				// During a mouth death, fpAIHomePos holds this object's offset from the player's
				// mouth, not a home position.
				final int posDeltaX = fpAIHomePos[0];
				final int posDeltaY = fpAIHomePos[1];
				// fixed-point multiplies
				final int suckRate = ((cfpMouthDeathSuckInRate ^ GameApp.fp_deltatime) & 0x8000000) != 0
						? -(int) ((long) -cfpMouthDeathSuckInRate * GameApp.fp_deltatime >> 16)
						: (int) ((long) cfpMouthDeathSuckInRate * GameApp.fp_deltatime >> 16);

				// Mouth and swallow ranges scale with the player's size. Because the Y limit is 0,
				// the Y offset is always pulled back to zero.
				final int fpShakeScale = GameLogic.player.fpScale;
				int mouthRangeX, mouthRangeY;

				mouthRangeX = ((cfpMouthDeathLimitX ^ fpShakeScale) & 0x8000000) != 0
						? -(int) ((long) -cfpMouthDeathLimitX * fpShakeScale >> 16)
						: (int) ((long) cfpMouthDeathLimitX * fpShakeScale >> 16);
				mouthRangeY = ((cfpMouthDeathLimitY ^ fpShakeScale) & 0x8000000) != 0
						? -(int) ((long) -cfpMouthDeathLimitY * fpShakeScale >> 16)
						: (int) ((long) cfpMouthDeathLimitY * fpShakeScale >> 16);

				// limit player position (caused by shaking)
				if (posDeltaX < -mouthRangeX) {
					fpAIHomePos[0] = GameLogic.moveValue(posDeltaX, -mouthRangeX, suckRate);
				} else if (posDeltaX > mouthRangeX) {
					fpAIHomePos[0] = GameLogic.moveValue(posDeltaX, mouthRangeX, suckRate);
				}

				if (posDeltaY < -mouthRangeY) {
					fpAIHomePos[1] = GameLogic.moveValue(posDeltaY, -mouthRangeY, suckRate);
				} else if (posDeltaY > mouthRangeY) {
					fpAIHomePos[1] = GameLogic.moveValue(posDeltaY, mouthRangeY, suckRate);
				}

				if (fpAnimStateTime > cfpSwallowStartTime) {
					int swallowRate = ((cfpSwallowRate ^ fpShakeScale) & 0x8000000) != 0
							? -(int) ((long) -cfpSwallowRate * fpShakeScale >> 16)
							: (int) ((long) cfpSwallowRate * fpShakeScale >> 16);

					final int maxSwallowRange = ((cfpSwallowMaxRange ^ fpShakeScale) & 0x8000000) != 0
							? -(int) ((long) -cfpSwallowMaxRange * fpShakeScale >> 16)
							: (int) ((long) cfpSwallowMaxRange * fpShakeScale >> 16);

					// The swallow drift runs opposite the player's horizontal velocity. A player
					// moving left pushes the offset positive.
					final int fpHeadDir = (GameLogic.player.fpVel[0] < 0) ? swallowRate : -swallowRate;
					fpAIHomePos[0] += ((GameApp.fp_deltatime ^ fpHeadDir) & 0x8000000) != 0
							? -(int) ((long) -fpHeadDir * GameApp.fp_deltatime >> 16)
							: (int) ((long) fpHeadDir * GameApp.fp_deltatime >> 16);
				}

				// Position is rebuilt every frame from the mouth position, so fpPos set elsewhere
				// has no lasting effect here.
				fpPos[0] = fpPlayerMouthPos[0] + fpAIHomePos[0];
				fpPos[1] = fpPlayerMouthPos[1] + fpAIHomePos[1];

				// hide once the shark turns with the prey in its mouth
				if (GameLogic.player.animState == 3)
				{
					hidden = true;
				}

			}

			if (deathType == 4) {
				if (checkAnimFinished()) {
					nextAnimState(17);
					fpVel[0] = (facingLeft) ? 65536 : -65536;
					fpVel[1] = 65536 * 2;

					// This half moves 7 units ahead. The second half spawns at fpPos - offsetDirX,
					// which is the original position, and flies the other way.
					int offsetDirX = (facingLeft) ? (7 * 65536) : -(7 * 65536);
					fpPos[0] += offsetDirX;
					// create second half, same dir
					final GameObj splitFish = GameObj.game.allocateGameObj();
					splitFish.initNewObj(18, fpPos[0] - offsetDirX, fpPos[1], -1, -1);
					splitFish.aiGotoStateDie();
					splitFish.nextAnimState(17);
					splitFish.fpVel[0] = -fpVel[0];
					splitFish.fpVel[1] = 3 * 65536;
					splitFish.facingLeft = facingLeft;
				}

				return;
			}

			// normal death

			spawnRandomBlood();
			final int playerState = GameLogic.player.animState;
			final boolean adjustPlayerState = ((playerState == 4) || (playerState == 9));

			// While the player is still biting or shaking this victim and shakes remain, the body
			// stays put. On the last remaining shake a mouth death fades out instead.
			if ((playerNumShakesRequired > playerShakeCount) && adjustPlayerState) {
				if ((playerNumShakesRequired - playerShakeCount) == 1) {
					if ((GameLogic.player.animState == 9) && (deathType == 3) && (animSet != 13))
					{
						fpFadeAlpha -= ((cfpDeathFadeRate ^ GameApp.fp_deltatime) & 0x8000000) != 0
								? -(int) ((long) -cfpDeathFadeRate * GameApp.fp_deltatime >> 16)
								: (int) ((long) cfpDeathFadeRate * GameApp.fp_deltatime >> 16);

						// Clamp at zero so the per-frame subtraction cannot leave a negative
						// alpha.
						fpFadeAlpha = fpFadeAlpha > 0 ? fpFadeAlpha : 0;
					}
				}
			} else {
				if (animSet == 13) {
					nextAnimState(17);
					fpVel[0] = 0;
					fpVel[1] = -(4 * 65536);
					GameScreen.effects.create(13, 1, fpPos[0], fpPos[1]);
					GameScreen.effects.create(14, 2, fpPos[0], fpPos[1]);
				} else
				{
					requestDelete();
				}
			}
			return;
		}

		case 8:
			break;

		case 9:
			if (checkAnimLooped()) {
				playerShakeCount++;

				// On every third shake (counts 2, 5, 8...), when more than one shake would still
				// remain, the requirement drops by one and the bite replays. For example, with 6
				// required, count 2 lowers it to 5 and enters state 4.
				if ((playerShakeCount % 3 == 2) && (playerNumShakesRequired > playerShakeCount + 1)) {
					playerNumShakesRequired--;
					nextAnimState(4);
				}

				if (playerShakeCount >= playerNumShakesRequired) {
					playerNumShakesRequired = 0;
					fpAnimScaleRate = 65536;
					nextAnimState(2);
				}

			}

			return;

		case 10:
			if (checkAnimFinished()) {
				// Puff lasts 3.0 after the puff-up anim finishes.
				fpPuffTimer = (3 * 65536);
				nextAnimState(2);
			}
			return;

		case 12:
			// spawn splashes for fisherman
			if (objType == 3) {
				final int dist = (fpPos[1] - cfpWaterHeight < 0) ? -(fpPos[1] - cfpWaterHeight) : fpPos[1] - cfpWaterHeight;

				if (dist < 131072) {
					final int rand = GameLogic.randRange(0, 100);

					if (rand < 25) {
						final int rand2 = GameLogic.randBoolean() ? 131072 : -131072;
						doSplashFX(5, fpPos[0] + rand2);
					}
				}
			}
			return;

		case 13:
			if (checkAnimFinished()) {
				checkAttackCollisionVsShark();
				VecMath.norm2d(fpVel, fpVel);

				// Rescale the normalised velocity to length 4.0 (262144).
				fpVel[0] = ((fpVel[0] ^ 0x40000) & 0x8000000) != 0 ? -(int) (-fpVel[0] * 262144L >> 16)
						: (int) (fpVel[0] * 262144L >> 16);
				fpVel[1] = ((fpVel[1] ^ 0x40000) & 0x8000000) != 0 ? -(int) (-fpVel[1] * 262144L >> 16)
						: (int) (fpVel[1] * 262144L >> 16);
				nextAnimState(2);
			}
			return;

		case 14:
			if (checkAnimFinished()) {
				checkAttackCollisionVsShark();
				nextAnimState(2);
			}
			return;

		case 15:
			if (checkAnimFinished())
			{
				nextAnimState(2);
			}
			return;

		case 16:
			// fire projectile part way through the anim
			if ((aiMiscData == 1) && (fpAnimStateTime > 49152)) {
				aiMiscData = 0;
				GameLogic.spawner.spawnProjectile(this);
			}

			if (checkAnimFinished()) {
				nextAnimState(1);
			}
			return;

		case 17:
		{
			if (objType == 5) {
				if (GameLogic.randBoolean())
				{
					GameScreen.effects.create(2, 1, fpPos[0], fpPos[1]);
				}

				if (fpAnimStateTime > cfpSubPostDeathTime) {
					requestDelete();
				} else {
					final int deathFadeTime = cfpSubPostDeathTime - fpAnimStateTime;

					if (deathFadeTime < cfpPostDeathFadeTime) {
						// Alpha falls only during the last cfpPostDeathFadeTime before deletion.
						// For example, 0.5 remaining of a 1.0 fade gives 32768, which is half
						// alpha.
						fpFadeAlpha = (int) (((long) deathFadeTime << 16) / cfpPostDeathFadeTime);
					}
				}

			} else {
				if (GameLogic.randBoolean())
				{
					GameScreen.effects.create(1, 1, fpPos[0], fpPos[1]);
				}

				if (fpAnimStateTime > cfpDefaultPostDeathTime) {
					requestDelete();
				} else {
					final int deathFadeTime = cfpDefaultPostDeathTime - fpAnimStateTime;

					if (deathFadeTime < cfpPostDeathFadeTime) {
						fpFadeAlpha = (int) (((long) deathFadeTime << 16) / cfpPostDeathFadeTime);
					}

				}
			}

		}
		break;

		default:
			return;
		}

		// Only states 8 and 17 break out of the switch to reach here. Every other state returns
		// early.
		if (checkAnimFinished()) {
			// transition back to treading water
			fpPos[1] = (cfpWaterHeight + cfpFishermanTreadWaterOffsetY);
			fpVel[0] = 0;
			fpVel[1] = 0;
			nextAnimState(2);

			doSplashFX(2, fpPos[0]); // spawn splash

		}
	}





	public void spawnRandomBlood() {
		// Blood level 0 in typeData means no blood. Other values index bloodTable.
		if (typeData[animSet][8] == 0)
		{
			return;
		}

		final int[] bloodData = bloodTable[typeData[animSet][8]];
		final int rand = GameLogic.randRange(0, 100);

		if (rand < bloodData[2])
		{
			GameScreen.effects.create(GameLogic.randBoolean() ? bloodData[0] : bloodData[1], 1, fpPos[0], fpPos[1]);

			// At most two gibs per fisherman, each with roughly a one-in-ten chance.
			if ((objType == 3) && (numGibsSpawned < 2)) {
				if (GameLogic.randRange(0, 100) >= 90) {
					numGibsSpawned++;
					GameScreen.effects.create(15, 1, fpPos[0], fpPos[1]);
				}
			}

			if (GameLogic.randBoolean())
			{
				GameScreen.effects.create(1, 1, fpPos[0], fpPos[1]);
			}

			// Extra effect only during the first 1.0 of the death state.
			if ((animSet == 13) && (animState == 7) && (fpAnimStateTime < 65536))
			{
				GameScreen.effects.create(1, 4, fpPos[0], fpPos[1]);
			}

		}
	}





	// state change code

	public void aiGotoStateNone() {
		aiState = 0;
	}





	public void aiGotoStateIdle() {
		aiState = 1;

		switch (animSet) {
		case 10:
		case 11:
		case 15:
		case 22:
		case 24:
			// Wanderers remember their spawn point as home and get a random vertical wander phase.
			fpAIHomePos[0] = fpPos[0];
			fpAIHomePos[1] = fpPos[1];
			fpAIWanderPhaseY = GameLogic.randAngle();

			if (animSet == 10) {
				facingLeft = GameLogic.randBoolean();
			}

			if (animSet == 22) {
				// Home depth is fixed at 2.5 below water height regardless of spawn Y.
				fpAIHomePos[1] = (cfpWaterHeight - 163840);
			} else if (animSet == 15) {
				fpAIHomePos[1] = (cfpWaterHeight - (65536 * 2));
			}
			break;

		default:
			break;
		}

	}





	public void aiInitStateWander(int homePosX, int homePosY, int wanderRangeX, int wanderRangeY) {
		aiState = 2;
		fpAIHomePos[0] = homePosX;
		fpAIHomePos[1] = homePosY;
		fpAIWanderRangeX = wanderRangeX;
		fpAIWanderRangeY = wanderRangeY;
		fpMoveSpeed = fpInitSpeed;
		fpAnimScaleRate = (65536);
	}





	public void aiGotoStateWander() {
		aiState = 2;
		fpMoveSpeed = fpInitSpeed;
		fpAnimScaleRate = (65536);
	}





	public void aiGotoStateChase(GameObj targetObj) {
		aiState = 3;
		aiTargetObj = targetObj;

		if (objType == 5) {
			// Type 5 chases with a 3.0 timer.
			fpAIMiscTimer = 3 * 65536;
			aiMiscData = 0;

		}
	}





	public void aiGotoStateEvade(GameObj targetObj, int maxChaseRange) {
		aiState = 4;
		aiTargetObj = targetObj;
		fpAIMaxChaseRange = maxChaseRange;
		fpMoveSpeed = fpEvadeSpeed;

		int nextAnimState = 2;

		if (objType == 3) {
			fpAnimScaleRate = (65536);
			nextAnimState = 12;
		} else {
			fpAnimScaleRate = (2 * 65536);
		}

		// Evade runs for 1.0. Fishermen lunge at normal speed, while others swim at double anim
		// rate.
		fpEvadeTimer = 1 * 65536;

		if (animState != nextAnimState) {
			nextAnimState(nextAnimState);
		}
	}
}
