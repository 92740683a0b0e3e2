package com.dorbeno.j2me.game;

import android.util.Log;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

class GameObj
{
	// Public physics data
	public int[] fpPos = new int[2];						// Game coord
	public int[] fpVel = new int[2];						// Game units/sec
	
	// AI data
	public static GameLogic game = null;
	public int fpEvadeTimer;
	public int fpEvadeDisableTimer;
	public int fpAIWanderPhaseY;
	public static int[] fpPlayerMouthPos = new int[2];
	public static int playerTotalEaten = 0;
	public static int[] playerTotalSpecificEaten = new int[25];
	
	public boolean facingLeft;
	
	public int[] fpAIHomePos = new int[2];
	public int fpAIMaxChaseRange;
	public int fpAIMiscTimer;
	
	public static final int cfpWaterHeight = FixedPoint.stringToFP("2.0");
	public static final int cfpSafeWaterHeight = cfpWaterHeight + 131072;
	public static final int cfpDefaultEvadeSharkRange = FixedPoint.stringToFP("25");
	public static final int cfpBirdSeeSharkRangeX = FixedPoint.stringToFP("15");
	public static final int cfpBirdSeeSharkRangeY = FixedPoint.stringToFP("3");
	
	public static final int cfpBoatBobbingRangeY = FixedPoint.stringToFP("0.25");
	public static final int cfpBoatBobbingRangeRot = FixedPoint.stringToFP("2.0");
	public static final int cfpBoatBobbingRate = FixedPoint.stringToFP("100");
	public static final int cfpBuoyBobbingRangeY = FixedPoint.stringToFP("0.5");
	public static final int cfpBuoyBobbingRangeRot = FixedPoint.stringToFP("4.0");
	public static final int cfpBuoyBobbingRate = FixedPoint.stringToFP("100");
	public static final int cfpBoatMaxJoltRange = FixedPoint.stringToFP("1.0");
	public static final int cfpBoatJoltTime = FixedPoint.stringToFP("1.0");
	public static final int cfpFishermanFallSpeedX = FixedPoint.stringToFP("6.0");

    public static final int cfpMineBobbingRangeY = FixedPoint.stringToFP("0.5");
    public static final int cfpMineBobbingRate = FixedPoint.stringToFP("100");
    public static final int cfpPelicanBobbingRangeY = FixedPoint.stringToFP("0.2");
    public static final int cfpPelicanBobbingRate = FixedPoint.stringToFP("100");
    public static final int cfpPelicanFlySpeedXMin = FixedPoint.stringToFP("5");
    public static final int cfpPelicanFlySpeedXMax = FixedPoint.stringToFP("6");
    public static final int cfpPelicanFlySpeedYMin = FixedPoint.stringToFP("4");
    public static final int cfpPelicanFlySpeedYMax = FixedPoint.stringToFP("5");
	public int fpJoltPhase;
	public int fpJoltScale;
	
	public GameObj aiTargetObj;
	public int aiState;
	public int fpPuffTimer;
	public int fpAnimScaleRate;
	
	// Rendering state
	public int animState;
	public int animSet;
	public int fpRot;
	
	// Combat state
	public int spawner;
	public int fpFireDelay;
	public GameObj detachedChild;
	public GameObj detachedParent;
	
	// Type data
	public int compoundObjType;
	public int objType;
	public int fpMoveSpeed;
	public int fpInitSpeed;
	public int shoal;
	public int aiMiscData;       // Each instance has its own misc data for writing to.
	
	public void aiGotoStateDie()
	{
		// State 5 is set below for animated deaths, so an object already dying is not scored or
		// counted again.
		if( aiState != 5 )
		{
			playerTotalEaten++;
			// animSet indexes a 25-entry array and must stay below 25.
			playerTotalSpecificEaten[animSet]++;

			game.checkSomethingEatenAchs(objType == 3);

			int[] table = typeData[animSet];

			int points = getPointsForKill();
			if( points > 0 )
			{

				game.player.awardPointsAndHealth(points, table[16]);
				game.updateKillChain();
			}
			
			if( objType == 3 )
			{
				// Trigger a splash fx if a fish is killed very close to the water surface.
				if( (fpPos[1] - cfpWaterHeight < 0 ? 
						-(fpPos[1] - cfpWaterHeight) : fpPos[1] - cfpWaterHeight)  
							< 131072 )
				{
					doSplashFX(4, fpPos[0]);
				}
			}
			
			// Unlinks this object from its parent in both directions, so the parent no longer
			// points at a dying child.
			if( detachedParent != null )
			{
				detachedParent.detachedChild = null;
				detachedParent = null;
			}
			
			// Type field 7 indicates death method:
			int dieType = table[7];
			if( dieType == 0 )
			{
				if( table[8] != 0 )
				{
					GameScreen.effects.create(6, 1, fpPos[0], fpPos[1]);
				}
				if( objType == 9 )
				{
					collectBonus();
				}
				
				requestDelete();
			}
			else
			{
				fpAnimScaleRate = 65536;
				aiState = 5;
				nextAnimState(7);
				
				if( dieType == 2 )
				{
					// Fall to bottom
					fpVel[0] = 0;
					fpVel[1] = 131072;
				}
				else if( dieType == 3 )
				{
					// Stick to player
					fpAIHomePos[0] = fpPos[0] - fpPlayerMouthPos[0];
					fpAIHomePos[1] = fpPos[1] - fpPlayerMouthPos[1];
					fpVel[0] = 0;
					fpVel[1] = 0;
				}
				else if( dieType == 4 )
				{
					fpVel[0] = 0;
					fpVel[1] = 131072;
					GameScreen.effects.create(5, 1, fpPos[0], fpPos[1]);
				}
			}
		}
	}
	
	public void aiGotoStateFallOutOfBoat()
	{
		aiState = 6;
		nextAnimState(8);
		fpVel[0] = -cfpFishermanFallSpeedX;
	}
	
	public void aiGotoStatePuff()
	{
		aiState = 7;
		nextAnimState(10);
		// Puffed fish move at half their initial speed, so 4.0 becomes 2.0.
		fpMoveSpeed = fpInitSpeed >> 1;
	}
	
	public void aiGotoStateLunge()
	{
		aiState = 9;
		nextAnimState(13);
		fpMoveSpeed = 2097152;
		VecMath.norm2d(fpVel, fpVel);
		// Sets the speed to half of fpMoveSpeed, 16.0 units/sec, along the current heading. A
		// heading of (1.0, 0) becomes (16.0, 0).
		fpVel[0] = ((fpVel[0] ^ (fpMoveSpeed >> 1)) & 0x8000000) != 0 ? (int)-(-((long)fpVel[0] * (long)(fpMoveSpeed >> 1)) >> 16) : (int)(((long)fpVel[0] * (long)(fpMoveSpeed >> 1)) >> 16);
		fpVel[1] = ((fpVel[1] ^ (fpMoveSpeed >> 1)) & 0x8000000) != 0 ? (int)-(-((long)fpVel[1] * (long)(fpMoveSpeed >> 1)) >> 16) : (int)(((long)fpVel[1] * (long)(fpMoveSpeed >> 1)) >> 16);
	}
	
	
	public void aiGotoStateSimpleAttack()
	{
		aiState = 10;
		nextAnimState(14);
	}
	
	
	/**
	 * Gets things flying off in a straight line.
	 */
	public void aiGotoStateFlyAway()
	{
		aiState = 8;
		nextAnimState(11);
		int speedX = GameLogic.randRange(cfpPelicanFlySpeedXMin, cfpPelicanFlySpeedXMax);
		int speedY = GameLogic.randRange(cfpPelicanFlySpeedYMin, cfpPelicanFlySpeedYMax);
		fpVel[0] = facingLeft ? speedX : -speedX;
		fpVel[1] = -speedY;
	}
	
	/**
	 * Switches to the projectile fly state.
	 */
	public void aiGotoStateProjectileFly()
	{
		aiState = 11;
	}
	
	
	/**
	 * AI. General entry point that updates the AI of an object according
	 * to its current AI state.
	 */
	private void updateAIState()
	{
        // The player takes its own path, and its fpFireDelay is never counted down here.
        switch( objType )
		{
		case 1:
			updatePlayer();
			break;
		default:
			if( fpFireDelay > 0 )
			{
				// Clamped at 0 because a delay of exactly 0 is what lets a cannon or turret fire.
				fpFireDelay = (fpFireDelay -= GameApp.fp_deltatime) > 0 ? fpFireDelay : 0;
			}
			
			switch( aiState )
			{
			case 1:	// Idle
				switch( animSet )
				{
				case 10:
				{
					// Pelican swim motion
					int biasYPos = FixedPoint.sinLut(fpAIWanderPhaseY);
					// Fixed-point multiply done in long so the 16.16 product does not overflow
					// before the >> 16.
					biasYPos = (((biasYPos) ^ (cfpPelicanBobbingRangeY)) & 0x8000000) != 0 ? (int)-(-((long)(biasYPos) * (long)(cfpPelicanBobbingRangeY)) >> 16) : (int)(((long)(biasYPos) * (long)(cfpPelicanBobbingRangeY)) >> 16);
					fpPos[1] = fpAIHomePos[1] + biasYPos;
					fpAIWanderPhaseY += (((cfpPelicanBobbingRate) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0 ? (int)-(-((long)(cfpPelicanBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16) : (int)(((long)(cfpPelicanBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16);
					// The phase wraps at 24 bits. A rate of 100 adds 6553600 per second, so one
					// bob takes about 16777216 / 6553600 ≈ 2.56 s.
					fpAIWanderPhaseY &= 0xffffff;
					
					// See shark. If close enough, fly off.
					int seeRangeX = cfpBirdSeeSharkRangeX;
					int seeRangeY = cfpBirdSeeSharkRangeY;
					int disX = fpPos[0] - game.player.fpPos[0];
					int disY = fpPos[1] - game.player.fpPos[1];
					disX = disX < 0 ? -disX : disX;
					// The bird flies off only when the shark is inside a 15 by 3 box around it.
					if( disX < seeRangeX )
					{
						disY = disY < 0 ? -disY : disY;
						if( disY < seeRangeY )
						{
							aiGotoStateFlyAway();
						}
					}
					break;
				}
				case 11:
				{
					// Mine bobbing motion
					int biasYPos = FixedPoint.sinLut(fpAIWanderPhaseY);
					biasYPos = (((biasYPos) ^ cfpMineBobbingRangeY) & 0x8000000) != 0 ? (int)-(-((long)(biasYPos) * (long)(cfpMineBobbingRangeY)) >> 16) : (int)(((long)(biasYPos) * (long)(cfpMineBobbingRangeY)) >> 16);
					fpPos[1] = fpAIHomePos[1] + biasYPos;
					fpAIWanderPhaseY += (((cfpMineBobbingRate) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0 ? (int)-(-((long)(cfpMineBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16) : (int)(((long)(cfpMineBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16);
					fpAIWanderPhaseY &= 0xffffff;
					break;
				}

				case 22:
				case 15:
					// Boat bobbing motion
					int boatBobbing = FixedPoint.sinLut(fpAIWanderPhaseY);
					boatBobbing = (((boatBobbing) ^ (cfpBoatBobbingRangeY)) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(cfpBoatBobbingRangeY)) >> 16) : (int)(((long)(boatBobbing) * (long)(cfpBoatBobbingRangeY)) >> 16);
					fpPos[1] = fpAIHomePos[1] + boatBobbing;
								
					// Adding 0x400000, a quarter of the 24-bit phase range, lets the tilt run a
					// quarter cycle ahead of the vertical bob.
					boatBobbing = FixedPoint.sinLut((fpAIWanderPhaseY + 4194304) & 0xffffff);
					boatBobbing = (((boatBobbing) ^ (cfpBoatBobbingRangeRot)) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(cfpBoatBobbingRangeRot)) >> 16) : (int)(((long)(boatBobbing) * (long)(cfpBoatBobbingRangeRot)) >> 16);
					fpRot = -boatBobbing;
					// Rotation is kept in the 24-bit angle range 0 to 0xffffff, and negating it
					// first would otherwise leave it negative.
					fpRot &= 0xffffff;
					fpAIWanderPhaseY += (((cfpBoatBobbingRate) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0 ? (int)-(-((long)(cfpBoatBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16) : (int)(((long)(cfpBoatBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16);
					fpAIWanderPhaseY &= 0xffffff;

					if( fpJoltPhase > 0 )
					{
						// Maps fpJoltPhase 1.0 down to 0 onto sine phases 0 to 0x800000, half of
						// the 24-bit cycle, so each jolt lifts the boat once and settles back. At
						// phase 0.5, 32768 << 7 = 0x400000 gives the peak.
						boatBobbing = FixedPoint.sinLut((65536 - fpJoltPhase) << 7);	// 0 - 0x800000
						// The jolt height is cfpBoatMaxJoltRange scaled by fpJoltScale. It is
						// subtracted because y grows downward, so the jolt lifts the boat.
						boatBobbing = (((boatBobbing) ^ (((((fpJoltScale) ^ (cfpBoatMaxJoltRange)) & 0x8000000) != 0) ? (int)-(-((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16) : (int)(((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16))) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(((((fpJoltScale) ^ (cfpBoatMaxJoltRange)) & 0x8000000) != 0) ? (int)-(-((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16) : (int)(((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16))) >> 16) : (int)(((long)(boatBobbing) * (long)(((((fpJoltScale) ^ (cfpBoatMaxJoltRange)) & 0x8000000) != 0) ? (int)-(-((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16) : (int)(((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16))) >> 16);
						fpPos[1] -= boatBobbing;
						
						// With cfpBoatJoltTime at 1.0 the phase falls by fp_deltatime each frame,
						// so a jolt starting at 1.0 lasts one second.
						fpJoltPhase -= (((cfpBoatJoltTime) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0 ? (int)-(-((long)(cfpBoatJoltTime) * (long)(GameApp.fp_deltatime)) >> 16) : (int)(((long)(cfpBoatJoltTime) * (long)(GameApp.fp_deltatime)) >> 16);
						fpJoltPhase = fpJoltPhase > 0 ? fpJoltPhase : 0;
					}
					break;
					
				case 24:
					// Buoy bobbing motion
					boatBobbing = FixedPoint.sinLut(fpAIWanderPhaseY);
					boatBobbing = (((boatBobbing) ^ (cfpBuoyBobbingRangeY)) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(cfpBuoyBobbingRangeY)) >> 16) : (int)(((long)(boatBobbing) * (long)(cfpBuoyBobbingRangeY)) >> 16);
					fpPos[1] = fpAIHomePos[1] + boatBobbing;
								
					boatBobbing = FixedPoint.sinLut((fpAIWanderPhaseY + 4194304) & 0xffffff);
					boatBobbing = (((boatBobbing) ^ (cfpBuoyBobbingRangeRot)) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(cfpBuoyBobbingRangeRot)) >> 16) : (int)(((long)(boatBobbing) * (long)(cfpBuoyBobbingRangeRot)) >> 16);
					fpRot = -boatBobbing;
					fpRot &= 0xffffff;
					fpAIWanderPhaseY += (((cfpBuoyBobbingRate) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0 ? (int)-(-((long)(cfpBuoyBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16) : (int)(((long)(cfpBuoyBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16);
					fpAIWanderPhaseY &= 0xffffff;
					break;
					
				case 21:
					if( compoundObjType == 2 )
					{
						// Cannon: fires periodically and otherwise turns to face the player
						if( fpFireDelay == 0 )
						{
							// A cannon fires at most once every 2.0 seconds.
							fpFireDelay = 131072;
							nextAnimState(16);
						}
						else
						{
							if( animState == 1 )
							{
								facingLeft = game.player.fpPos[0] < fpPos[0];
							}
						}
					}
					break;
				}
				break;
			case 2: // Move
				if( shoal != -1 )
				{
					updateShoalMovement();
				}
				else
				{
					updateSimpleMovement();
				}
				
				checkEvade();
				break;
			case 3: // Attack target
				if( aiTargetObj == null )
				{
					// Only logs and prints a stack trace, then carries on.
					Log.i("HungryShark",
							"Assertion Failure: aiTargetObj != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[2555]");
					try
					{
						throw new Exception();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				
				if( objType == 5 ) // Turret - will look to fire at target
				{
					fpAIMiscTimer -= GameApp.fp_deltatime;
					if( fpAIMiscTimer <= 0 )
					{
						// aiMiscData flips between 0 and 1 every 3.0 seconds. The turret closes in
						// only during the 0 half.
						fpAIMiscTimer = 196608;
						aiMiscData = 1 - aiMiscData;
					}
					
					// If a sufficient distance from the target
					int fpDistToTarget2 = VecMath.distsq2d(fpPos, aiTargetObj.fpPos);
					// Both sides of this test are squared distances.
					if( fpDistToTarget2 > cfpDefaultMinChaseDist2 && aiMiscData == 0 )
					{
						goTowardsPoint(aiTargetObj.fpPos[0], aiTargetObj.fpPos[1]);
					}
					
					if( fpFireDelay == 0 )
					{
						game.spawner.spawnProjectile(this);
                        SoundBank.sfxPlay(36, false, 100, 0);
						fpFireDelay = 131072;
						nextAnimState(15);
					}
					
					// While animState is 3 the delay keeps resetting to 2.0, so the turret cannot
					// fire.
					if( animState == 3 )
					{
						fpFireDelay = 131072;
					}
				}
				break;
			case 4: // Evade threat
			{
				int disX = fpPos[0] - aiTargetObj.fpPos[0];
				int disY = fpPos[1] - aiTargetObj.fpPos[1];
				// Aims at the point mirrored away from the threat. A threat at x = 10 and self at
				// x = 14 gives a target at 18.
				int targetX = fpPos[0] + disX;
				int targetY = fpPos[1] + disY;
				// Smaller y is higher. A target above the safe height is pushed down to it unless
				// flag bits 0 or 3 (mask 9) are set.
				if( targetY < cfpSafeWaterHeight )
				{
					int baseFlags = typeData[animSet][9];
					if( (baseFlags & 9) == 0 )
					{
						targetY = cfpSafeWaterHeight;
					}
				}
				
				goTowardsPoint(targetX, targetY);
				
				// While the threat is within range, keep evading until the evade timer runs out
				disX = disX < 0 ? -disX : disX;
				if( disX <= fpAIMaxChaseRange )
				{
					disY = disY < 0 ? -disY : disY;
					if( disY <= fpAIMaxChaseRange )
					{
						fpEvadeTimer -= GameApp.fp_deltatime;
						if( fpEvadeTimer <= 0 )
						{
							fpEvadeTimer = 0;
							// After evading the full time, evasion stays off for 2.0 seconds.
							fpEvadeDisableTimer = 131072;
							aiGotoStateWander();
						}
						break;
					}
				}
				
				// If the threat is out of range on either axis, the object goes back to wandering
				// at once.
				aiGotoStateWander();
				break;
			}
			case 6: // Falling
				// Horizontal drift continues only while the fall animation 8 plays.
				if( animState != 8 )
				{
					fpVel[0] = 0;
				}
				break;
			case 7: // Puffed-up
				updateSimpleMovement();
				
				if( fpPuffTimer > 0 )
				{
					fpPuffTimer -= GameApp.fp_deltatime;
					if( fpPuffTimer <= 0 )
					{
						fpPuffTimer = 0;
						// Resets the scale rate to 1.0 before the fish starts evading the shark
						// within 25 units.
						fpAnimScaleRate = 65536;
						aiGotoStateEvade(game.player, cfpDefaultEvadeSharkRange);
					}
				}
				break;
			case 9: // Lunging
				if( animState != 13 )
				{
					// When the lunge animation ends, the object wanders and evasion stays off for
					// 1.0 second.
					fpEvadeDisableTimer = 65536;
					fpEvadeTimer = 0;
					aiGotoStateWander();
					break;
				}
				
				// Update direction to follow player
				{
					int[] ppos = game.player.fpPos;
					goTowardsPoint(ppos[0], ppos[1]);
				}
				break;
			case 10: // Simple attack
				if( animState != 14 )
				{
					fpEvadeDisableTimer = 65536;
					fpEvadeTimer = 0;
					aiGotoStateWander();
				}
				break;
			case 11:	// Projectile fly
				switch( animSet )
				{
				case 19:
					{
						int spinSpeed = 0x140000;
						// All rates here are per second and scaled by fp_deltatime. 0x140000 is
						// 20.0.
						spinSpeed = ((((spinSpeed) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0) ? (int) (-(-((long) spinSpeed
								* (long) GameApp.fp_deltatime) >> 16)) : (int) (((long) spinSpeed * (long) GameApp.fp_deltatime) >> 16);
						if( fpPos[1] <= cfpWaterHeight )
						{
							// At or above the surface, the projectile accelerates downward at 20
							// units/s² and spins fast.
							fpVel[1] += spinSpeed;
							spinSpeed = 0x2000000;
							spinSpeed = ((((spinSpeed) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0) ? (int) (-(-((long) spinSpeed
									* (long) GameApp.fp_deltatime) >> 16)) : (int) (((long) spinSpeed * (long) GameApp.fp_deltatime) >> 16);
							fpRot -= spinSpeed;
							fpRot &= 0xffffff;
						}
						else
						{
							int eAccel = 0x100000;
							eAccel = ((((eAccel) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0) ? (int) (-(-((long) eAccel
									* (long) GameApp.fp_deltatime) >> 16)) : (int) (((long) eAccel * (long) GameApp.fp_deltatime) >> 16);
							fpVel[0] = GameLogic.moveValue(fpVel[0], 0, eAccel);
							// Underwater, velocity eases toward (0, 4.0) at 16 units/s², with
							// slower spin.
							fpVel[1] = GameLogic.moveValue(fpVel[1], 262144, eAccel);
							spinSpeed = 0x800000;
							spinSpeed = ((((spinSpeed) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0) ? (int) (-(-((long) spinSpeed
									* (long) GameApp.fp_deltatime) >> 16)) : (int) (((long) spinSpeed * (long) GameApp.fp_deltatime) >> 16);
							fpRot -= spinSpeed;
							fpRot &= 0xffffff;
							if( GameLogic.randBoolean() )
							{
								GameScreen.effects.create(1, 1, fpPos[0], fpPos[1]);
							}
						}
						break;
					}
				case 20:
					if( GameLogic.randBoolean() )
					{
						GameScreen.effects.create(1, 1, fpPos[0], fpPos[1]);
					}
					break;
				}
				break;
            }
			break;
		}
	}
}
