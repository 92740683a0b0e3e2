package com.dorbeno.j2me.game;

import android.util.Log;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

/**
 * Game entity (player, boat, sub, mine, projectile and others, chosen by objType) holding its
 * position, velocity and extents as 16.16 fixed point, where 65536 = 1.0. The inline ternaries
 * throughout are 16.16 multiplies: the long product of the two operands shifted right by 16.
 */
class GameObj {
	
	/**
	 * Tuning constants in 16.16. The collision offsets are later multiplied by the shark's
	 * fpScale, so they shrink or grow with the shark.
	 */
	public static final int cfpBoatJoltMinYDir		= FixedPoint.stringToFP("-0.7");
	public static final int cfpBoatBigJoltSpeed		= FixedPoint.stringToFP("20");
	public static final int cfpBoatCollOffsetX		= FixedPoint.stringToFP("6");
	public static final int cfpBoatCollOffsetY		= FixedPoint.stringToFP("2");
	public static final int cfpSubCollOffsetX		= FixedPoint.stringToFP("4");
	public static final int cfpSubCollOffsetY		= FixedPoint.stringToFP("2");
	public static final int cfpMineCollOffsetX		= FixedPoint.stringToFP("3");
	public static final int cfpMineCollOffsetY		= FixedPoint.stringToFP("2");
	public static GameLogic game					= null;
	
	// Internal data
	public int objType;
	public int animSet;							// anim set (fish/shark) being used
	public int animState;						// anim state	
	public int[] fpPos							= new int[2];
	public int[] fpVel							= new int[2];
	public int[] fpExtents						= new int[4];
	public int fpRot;
	public int fpScale;
	public int fpJoltPhase;
	public boolean joltLock;	
	public int fpJoltScale;
	public boolean facingLeft;
	public int fpCollReactBlend;				// blend factor for situations when not controllable (=16.16 where 1 = 1.0)
	public int fpEvadeTimer;					// evade timer
	public GameObj aiTargetObj;					// target object
	public int tempCollIgnoreFrames;			// timer used to delay colls being detected once already collided with something
	public static boolean playerBeached;
	public static int fpPlayerChargeFactor;
	public static int[] fpPlayerLastGoodPos	= new int[2];
	public static int[] playerTotalSpecificEaten = new int[25];
	public static int[] tempPos				= new int[2];	// workspace
	/**
	 * Shared scratch space, so the collision checks below are not reentrant and each one must
	 * finish using tempRect before another check fills it.
	 */
	public static int[] tempRect			= new int[4];	// workspace
	private static int[] reverse;
	private static int[] fpDir;
	int[] fpNormal = new int[2];

/**
 * Requires line to be unit length, and result must not be the same array as vector: result[0] is
 * written before vector[0] is added back. Example: line (0,1) and vector (1,-1) give a dot of 1,
 * doubled to 2, so result = (0,2) + (1,-1) = (1,1).
 */
public final static void reflect2d(final int[] result, final int[] line, final int[] vector)
	{
		// reflect vector about a line normal: result = vector - 2 * (line . vector) * line
		reverse[0] = -vector[0];
		reverse[1] = -vector[1];
		int dot = (int)(((long)(line[0] ^ reverse[0]) & 0x8000000 ) != 0? -((long)(-line[0])*reverse[0]>>16):((long)line[0]*reverse[0]>>16)) + (int)(((long)(line[1] ^ reverse[1]) & 0x8000000 ) != 0? -((long)(-line[1])*reverse[1]>>16):((long)line[1]*reverse[1]>>16));
		// Doubles the dot product (1<<17 is 2.0).
		dot = (int)(((long)((1<<17) ^ dot) & 0x8000000 ) != 0? -((long)(-dot)*(1<<17)>>16):((long)dot*(1<<17)>>16));
		result[0] = (int)(((long)(line[0] ^ dot) & 0x8000000 ) != 0? -((long)(-line[0])*dot>>16):((long)line[0]*dot>>16));
		result[1] = (int)(((long)(line[1] ^ dot) & 0x8000000 ) != 0? -((long)(-line[1])*dot>>16):((long)line[1]*dot>>16));
		result[0] += vector[0];
		result[1] += vector[1];
	}
	
	/**
	 * Bounces this object off a surface whose unit normal points away from it. oldPos is the
	 * position before this frame's move.
	 */
	private void collReact(final int[] normal, final int[] oldPos) {
		// While the ignore timer is running, each new contact restarts it at 3 frames instead of
		// reacting again.
		if (tempCollIgnoreFrames > 0) {
			// already collided, so leave
			tempCollIgnoreFrames = 3;
		} else {
			int dot;
			// Undo last move
			fpPos[0] = oldPos[0];
			fpPos[1] = oldPos[1];
			// Get speed and direction
			int fpSpeed = FixedPoint.sqrt_bits((int)(((long)(fpVel[1] ^ fpVel[1]) & 0x8000000 ) != 0? -((long)(-fpVel[1])*fpVel[1]>>16):((long)fpVel[1]*fpVel[1]>>16)) + (int)(((long)(fpVel[0] ^ fpVel[0]) & 0x8000000 ) != 0? -((long)(-fpVel[0])*fpVel[0]>>16):((long)fpVel[0]*fpVel[0]>>16)));
			VecMath.norm2d(fpDir, fpVel);
			dot = (int)(((long)(normal[0] ^ fpDir[0]) & 0x8000000 ) != 0? -((long)(-normal[0])*fpDir[0]>>16):((long)normal[0]*fpDir[0]>>16)) + (int)(((long)(normal[1] ^ fpDir[1]) & 0x8000000 ) != 0? -((long)(-normal[1])*fpDir[1]>>16):((long)normal[1]*fpDir[1]>>16));
			
			// Halve speed of fast moving objects
			if (fpSpeed > (1<<17)) {
				fpSpeed >>= 1;
			}

			// A negative dot product means the object is heading into the surface.
			if (dot < 0) {
				// Moving into the surface, so reflect direction and rescale by speed
				reflect2d(fpVel, normal, fpDir);
				fpVel[0] = (int)(((long)(fpVel[0] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-fpVel[0])*fpSpeed>>16):((long)fpVel[0]*fpSpeed>>16));
				fpVel[1] = (int)(((long)(fpVel[1] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-fpVel[1])*fpSpeed>>16):((long)fpVel[1]*fpSpeed>>16));
				
				// Vibrates only when the blend has dropped below 0.5, so touching repeatedly does
				// not buzz every frame.
				if (objType == 1 && fpCollReactBlend < (1<<15)) {
					// only vibrate if recently not colled
					FrontEnd.vibrate(50);
				}
				fpCollReactBlend = 65536;	// 1.0 (no wiggle or anims)
			} else {
				if (objType == 1) {
					Log.i("HungryShark", "DODGY DOT"+"- dir " + FixedPoint.toString_fp(fpDir[0]) + ", " + FixedPoint.toString_fp(fpDir[1]) + ", normal " + FixedPoint.toString_fp(normal[0]) + ", " + FixedPoint.toString_fp(normal[1]) + ", dot " + FixedPoint.toString_fp(dot));
				}
				// Not heading into the surface: the object is pushed out along the normal at its
				// current speed.
				fpVel[0] = (int)(((long)(normal[0] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-normal[0])*fpSpeed>>16):((long)normal[0]*fpSpeed>>16));
				fpVel[1] = (int)(((long)(normal[1] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-normal[1])*fpSpeed>>16):((long)normal[1]*fpSpeed>>16));
				// small delta along normal (avoid stuck in surface)
				fpPos[0] += ((long)((1<<12) ^ normal[0]) & 0x8000000 ) != 0? -((long)(-normal[0])*(1<<12)>>16):((long)normal[0]*(1<<12)>>16);
				fpPos[1] += ((long)((1<<12) ^ normal[1]) & 0x8000000 ) != 0? -((long)(-normal[1])*(1<<12)>>16):((long)normal[1]*(1<<12)>>16);
				fpCollReactBlend = 65536;	// 1.0 (no wiggle or anims)
			}

			fpEvadeTimer = 0;
		}
	}
	
	/**
	 * The slide is an arc aimed at fpPlayerLastGoodPos. Example: deltaX 50 gives t = 50/25 = 2.0.
	 * With deltaY -20, vy = -20/2 - 70*2/2 = -80, so vy*t + 35*t² = deltaY.
	 */
	private void collReactBeached(final int[] oldPos) {
		// Special handler for beaching of player... do a short "slide up beach effect"
		if (objType != 1) {
			// Soft assertion: it only logs and prints a stack trace, then carries on.
			Log.i("HungryShark", "Assertion Failure: objType == eTypePlayer" + "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3745]");
			 
			 try 
			 {
				 throw new Exception();
			 } 
			 catch(Exception e) 
			 {
				 e.printStackTrace(); 
			 }
		}
		// Undo last move
		fpPos[0] = oldPos[0];
		fpPos[1] = oldPos[1];
		// Create a short slide up the beach by using speed based on x
		int fpSpeed = 1600<<10;
		// Take x pos relative to the last good pos
		int deltaX = fpPlayerLastGoodPos[0] - oldPos[0];
		// The sign of vx follows deltaX, so fpTime is never negative.
		if (deltaX < 0) {
			fpVel[0] = -fpSpeed;
		} else {
			fpVel[0] = fpSpeed;
		}
		int fpTime = (int)(((long)deltaX << 16)/fpVel[0]);
		
		// When deltaX is zero the time is zero. vx is still set, but no arc starts and the player
		// is not flagged as beached.
		if (fpTime > 0) {
			int deltaY = fpPlayerLastGoodPos[1] - oldPos[1];
			int gravity = (int)(((long)((70<<16) ^ fpTime) & 0x8000000 ) != 0? -((long)(-(70<<16))*fpTime>>16):((long)(70<<16)*fpTime>>16))>>1;
			fpVel[1] = (int)(((long)deltaY << 16)/fpTime) - gravity;
			
			// Set blend factor for animation
			fpCollReactBlend = 65536;	// 1.0
	
			// Flag player as beached
			playerBeached = true;
		}
	}
	
	private void checkBoatCollisionVsShark() {
		// Collision between boat and shark
		
		if (objType != 4) {
			Log.i("HungryShark", "Assertion Failure: objType == eTypeBoat" + "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3771]");
			 
			 try 
			 {
				 throw new Exception();
			 } 
			 catch(Exception e) 
			 {
				 e.printStackTrace(); 
			 }
		}
		
		GameObj player = GameLogic.player;
		
		// No hit test while a jolt is still in progress.
		if (fpJoltPhase <= 0) {
			// Offsets scaled by the shark's scale
			int fpTempXOffset = (int)(((long)(cfpBoatCollOffsetX ^ player.fpScale) & 0x8000000 ) != 0? -((long)(-cfpBoatCollOffsetX)*player.fpScale>>16):((long)cfpBoatCollOffsetX*player.fpScale>>16));
			int fpTempYOffset = (int)(((long)(cfpBoatCollOffsetY ^ player.fpScale) & 0x8000000 ) != 0? -((long)(-cfpBoatCollOffsetY)*player.fpScale>>16):((long)cfpBoatCollOffsetY*player.fpScale>>16));
			
			// Shrink the boat's extents
			tempRect[0] = fpExtents[0] + (fpTempXOffset>>1);
			tempRect[1] = fpExtents[1];
			tempRect[2] = fpExtents[2] - fpTempXOffset;
			tempRect[3] = fpExtents[3] - fpTempYOffset;
	
			// Test to see if the shark hits the boat
			if (collTestRectVsRect(tempRect, player.fpExtents)) {
				
				// joltLock lets only the first frame of an overlap jolt the boat. It is cleared
				// once the rects stop overlapping.
				if (!joltLock) {	// only jolt when first collide with boat
					joltLock = true;
					// Shark direction and speed determine the jolt
					VecMath.norm2d(fpDir, player.fpVel);
					int fpSpeed = VecMath.len2d(player.fpVel);
					// The shark must be heading mostly upward: y direction at or below -0.7.
					if (fpDir[1] <= cfpBoatJoltMinYDir) {
						
						fpJoltPhase = 65536;
						// A full 1.0 jolt needs both a speed of at least 20 and an active charge.
						if (fpSpeed >= cfpBoatBigJoltSpeed && fpPlayerChargeFactor > 0) {
							// catapult sharkness				
							fpJoltScale = (1<<16);
							// detach target from boat
							GameObj bloke = aiTargetObj; 
							if (bloke != null) {
								detachParentAndChild();
								// Make bloke fall out of the boat
								bloke.aiGotoStateFallOutOfBoat();
							}
							
							SoundBank.sfxPlay(18, false, 100, 0);
						} else {
							// Shark thumps the boat up vert
							fpJoltScale = (int)(((long)fpSpeed << 16)/cfpBoatBigJoltSpeed);
							SoundBank.sfxPlay(19, false, 100, 0);
						}
					}
				}
			} else {
				// reset jolt lock flag if no longer colliding
				joltLock = false;
			}
		}
	}
	
	private void checkSubCollisionVsShark() {
		// Similar to boat: bounce shark off sub, destroy sub on a charged cockpit hit
		int fpTempXOffset;
		int fpTempYOffset;
		
		if (objType != 5) {
			Log.i("HungryShark", "Assertion Failure: objType == eTypeSub" + "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3830]");
			 
			 try 
			 {
				 throw new Exception();
			 } 
			 catch(Exception e) 
			 {
				 e.printStackTrace(); 
			 }
		}
		
		GameObj player = GameLogic.player;
		
		// The sub only collides in anim states 2 and 3.
		if (animState == 2 || animState == 3) {
			fpTempXOffset = (int)(((long)(cfpSubCollOffsetX ^ player.fpScale) & 0x8000000 ) != 0? -((long)(-cfpSubCollOffsetX)*player.fpScale>>16):((long)cfpSubCollOffsetX*player.fpScale>>16));
			fpTempYOffset = (int)(((long)(cfpSubCollOffsetY ^ player.fpScale) & 0x8000000 ) != 0? -((long)(-cfpSubCollOffsetY)*player.fpScale>>16):((long)cfpSubCollOffsetY*player.fpScale>>16));

			// Shrink the sub's extents
			tempRect[0] = fpExtents[0] + (fpTempXOffset>>1);
			tempRect[1] = fpExtents[1] + (fpTempYOffset>>1);
			tempRect[2] = fpExtents[2] - fpTempXOffset;
			tempRect[3] = fpExtents[3] - fpTempYOffset;
						
			// Test to see if the shark hits the sub
			if (collTestRectVsRect(tempRect, player.fpExtents)) {
				// Bounce shark as usual
				fpNormal[0] = player.fpPos[0] - fpPos[0];
				fpNormal[1] = player.fpPos[1] - fpPos[1];
				VecMath.norm2d(fpNormal, fpNormal);
		
				VecMath.norm2d(fpDir, player.fpVel);
				int fpSpeed = VecMath.len2d(player.fpVel);
				
				int dot = (int)(((long)(fpNormal[0] ^ fpDir[0]) & 0x8000000 ) != 0? -((long)(-fpNormal[0])*fpDir[0]>>16):((long)fpNormal[0]*fpDir[0]>>16)) + (int)(((long)(fpNormal[1] ^ fpDir[1]) & 0x8000000 ) != 0? -((long)(-fpNormal[1])*fpDir[1]>>16):((long)fpNormal[1]*fpDir[1]>>16));
				int fpSharkMechBlend = player.fpVel[1];
				
				if (dot < 0) {
					// moving into the sub, so reflect
					reflect2d(player.fpVel, fpNormal, fpDir);
					// do vel scale
					player.fpVel[0] = (int)(((long)(player.fpVel[0] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-player.fpVel[0])*fpSpeed>>16):((long)player.fpVel[0]*fpSpeed>>16));
					player.fpVel[1] = (int)(((long)(player.fpVel[1] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-player.fpVel[1])*fpSpeed>>16):((long)player.fpVel[1]*fpSpeed>>16));
					// Applies the reflected velocity in the same frame.
					player.updateMovement();
				}

				// Check for sub destruction
				if (fpPlayerChargeFactor > 0) {
					// Work out where cabin is
					int fpCockpitX;
					if (facingLeft) {
						// The cockpit sits 2.0 units in from whichever end the sub faces.
						fpCockpitX = fpExtents[0] + (1 << 17);
					} else {
						fpCockpitX = fpExtents[0] + fpExtents[2] - (1 << 17);
					}
					// Tilts the cockpit height with the hull, using sin(rot) times the horizontal
					// offset from the sub's centre.
					int fpCockpitY = fpPos[1] - (int)(((long)(FixedPoint.sinLut(fpRot) ^ (fpPos[0] - fpCockpitX)) & 0x8000000 ) != 0? -((long)(-FixedPoint.sinLut(fpRot))*(fpPos[0] - fpCockpitX)>>16):((long)FixedPoint.sinLut(fpRot)*(fpPos[0] - fpCockpitX)>>16));
					// Check if shark hit the cockpit
					if (player.collTestPoint(fpCockpitX, fpCockpitY)) {
						destroySub();
					}
				}
			}
		}
	}
	
	private void checkMineCollisionVsShark() {
		// Mine always inflicts damage on contact
		
		if (objType != 7) {
			Log.i("HungryShark", "Assertion Failure: objType == eTypeMine" + "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3879]");
			 
			 try 
			 {
				 throw new Exception();
			 } 
			 catch(Exception e) 
			 {
				 e.printStackTrace(); 
			 }
		}
		
		// Offsets scaled by the shark's scale
		int fpTempXOffset;
		int fpTempYOffset;
		GameObj player = GameLogic.player;
				
		fpTempXOffset = (int)(((long)(cfpMineCollOffsetX ^ player.fpScale) & 0x8000000 ) != 0? -((long)(-cfpMineCollOffsetX)*player.fpScale>>16):((long)cfpMineCollOffsetX*player.fpScale>>16));
		fpTempYOffset = (int)(((long)(cfpMineCollOffsetY ^ player.fpScale) & 0x8000000 ) != 0? -((long)(-cfpMineCollOffsetY)*player.fpScale>>16):((long)cfpMineCollOffsetY*player.fpScale>>16));

		// Shrink the shark's extents
		tempRect[0] = player.fpExtents[0] + (fpTempXOffset>>1);
		tempRect[1] = player.fpExtents[1] + (fpTempYOffset>>1);
		tempRect[2] = player.fpExtents[2] - fpTempXOffset;
		tempRect[3] = player.fpExtents[3] - fpTempYOffset;
		
		// Test to see if the shark hits the mine
		if (collTestRect(tempRect)) {
			SoundBank.sfxPlay(1, false, 100, 0);
			// The effects read fpPos, so they are created before requestDelete.
			GameScreen.effects.create(5, 1, fpPos[0], fpPos[1]);
			GameScreen.effects.create(3, 10, fpPos[0], fpPos[1]);
			
		
			player.inflictDamage(typeData[animSet][17]);
			// Knock shark away from the mine
			tempPos[0] = player.fpPos[0] - fpPos[0];
			tempPos[1] = player.fpPos[1] - fpPos[1];
			VecMath.norm2d(tempPos, tempPos);
			// Knockback is 16.0 (1<<20) along the unit direction from the mine to the shark.
			player.fpVel[0] = (int)(((long)(tempPos[0] ^ (1<<20)) & 0x8000000 ) != 0? -((long)(-tempPos[0])*(1<<20)>>16):((long)tempPos[0]*(1<<20)>>16));
			player.fpVel[1] = (int)(((long)(tempPos[1] ^ (1<<20)) & 0x8000000 ) != 0? -((long)(-tempPos[1])*(1<<20)>>16):((long)tempPos[1]*(1<<20)>>16));
			
			// A mine hit also counts toward the per-set eaten totals used for achievements.
			playerTotalSpecificEaten[animSet]++;
			game.checkSomethingEatenAchs(false);
			GameApp.gameScreen.addEatTextMessage("BOOM!", -32768);
			
			requestDelete();
		}
	}
	
	private void checkSailfishCollisionVsShark() {
		// Sailfish only: hit test at the x extent the fish is facing
		
		if (animSet != 5) {
			Log.i("HungryShark", "Assertion Failure: animSet == AnimData.eAnimSetSailfish" + "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3916]");
			 
			 try 
			 {
				 throw new Exception();
			 } 
			 catch(Exception e) 
			 {
				 e.printStackTrace(); 
			 }
		}
		
		GameObj player = GameLogic.player;
		
		// The sailfish only hurts the shark in its anim state 2, and only while the player is in
		// state 2 or 4.
		if (animState == 2) {
			// Only while the player is in these states
			if (player.animState == 2 || player.animState == 4) {
				int eye;
				
				// Point at the front extent, rotated by the fish's angle
				if (facingLeft) {
					// Height of the snout tip, taken as the facing x edge rotated by the fish's
					// angle.
					eye = fpPos[1] + (int)(((long)(FixedPoint.sinLut(fpRot) ^ (fpExtents[0] - fpPos[0])) & 0x8000000 ) != 0? -((long)(-FixedPoint.sinLut(fpRot))*(fpExtents[0] - fpPos[0])>>16):((long)FixedPoint.sinLut(fpRot)*(fpExtents[0] - fpPos[0])>>16));
				} else {
					eye = fpPos[1] + (int)(((long)(FixedPoint.sinLut(fpRot) ^ (fpExtents[0] + fpExtents[2] - fpPos[0])) & 0x8000000 ) != 0? -((long)(-FixedPoint.sinLut(fpRot))*(fpExtents[0] + fpExtents[2] - fpPos[0])>>16):((long)FixedPoint.sinLut(fpRot)*(fpExtents[0] + fpExtents[2] - fpPos[0])>>16));
				}
				
				// A hit needs the shark's centre within half the fish's height of the tip
				// vertically and within half its width horizontally.
				if (Math.abs(eye - player.fpPos[1]) < (fpExtents[3]>>1)) {
					// Check for damage
					if (Math.abs((facingLeft?(fpExtents[0] - player.fpPos[0]):(fpExtents[0] + fpExtents[2] - player.fpPos[0]))) < (fpExtents[2]>>1)) {
						player.inflictDamage(typeData[animSet][17]);
						GameApp.gameScreen.addEatTextMessage("OUCH!", -32768);
						
						SoundBank.sfxPlay(43, false, 100, 0);
					}
				}
			}
		}		
	}
	
	private void checkAttackCollisionVsShark() {
		// Only works on non-player (otherwise need to keep track of who is attacking)
		
		if (objType == 1) {
			Log.i("HungryShark", "Assertion Failure: objType != eTypePlayer" + "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3951]");
			 
			 try 
			 {
				 throw new Exception();
			 } 
			 catch(Exception e) 
			 {
				 e.printStackTrace(); 
			 }
		}
		
		GameObj player = GameLogic.player;
		
		if (player.animState == 2 || player.animState == 4) {
			if (collTestRect(player.fpExtents)) {
				// Attack collision detected
				player.inflictDamage(typeData[animSet][17]);
				// Randomly picks effect 8 or 12.
				GameScreen.effects.create(GameLogic.randBoolean()?6+2:6+6, 1, fpPos[0], fpPos[1]);
				GameScreen.effects.create(1, 1, fpPos[0], fpPos[1]);
				
				// Only anim sets 13 and 9 get a sound and a message. Other attackers deal damage
				// silently.
				if (animSet == 13) {
					SoundBank.sfxPlay(30, false, 100, 0);
					GameApp.gameScreen.addEatTextMessage("STAB!", -32768);	
				} else if (animSet == 9) {
					SoundBank.sfxPlay(GameLogic.randRange(4,9), false, 100, 0);
					GameApp.gameScreen.addEatTextMessage("NIPPED!", -32768);	
				}
			}			
		}		
	}
	
	private void checkProjectileCollisionVsShark() {
		if (objType != 8) {
			Log.i("HungryShark", "Assertion Failure: objType == eTypeProjectile" + "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3981]");
			 
			 try 
			 {
				 throw new Exception();
			 } 
			 catch(Exception e) 
			 {
				 e.printStackTrace(); 
			 }
		}
		
		GameObj player = GameLogic.player;
		
		// Deleting the projectile on its first overlap lets it damage the shark only once.
		if (collTestRect(player.fpExtents)) {
			// Projectile hit detected
			player.inflictDamage(typeData[animSet][17]);
			GameScreen.effects.create(5, 1, fpPos[0], fpPos[1]);
			SoundBank.sfxPlay(1, false, 100, 0);
			
			requestDelete();
		}
	}
}
