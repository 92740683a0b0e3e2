package com.dorbeno.j2me.game;

import android.util.Log;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;

class GameObj {
	public static final int cfpWaterHeight = FixedPoint.stringToFP("2.0");

	public static GameLogic game = null;

	public static int sharkLevel; // how big the player is grown

	public static final int cfpHealthWarningLevelLow = FixedPoint.stringToFP("40");
	public static final int cfpHealthWarningLevelCritical = FixedPoint.stringToFP("20");

	public int objType;
	public int animSet;
	public int animState;
	
	public boolean facingLeft;
	
	public int fpPos[] = new int[2];
    public int fpVel[] = new int[2];
    public int fpHealth;

    public int fpAIHomePos[] = new int[2];
    public int fpRot;

	public int fpAIWanderPhaseX;
	public int fpAIWanderPhaseY;
	public int fpAIWanderRangeX;
    public int fpAIWanderRangeY;
    public int fpMoveSpeed;

    
    public int shoal;
	public int fpShoalRotPhase;
	public int fpShoalRadiusPhase;
    
    public int fpCollReactBlend; // > 0 blends desired velocity with current velocity after a collision reaction
    public int spawner; // index of the spawner the object was created from

	
	private void updateShoalMovement() {
		final int dt = GameApp.fp_deltatime;
		
		int[] s = game.spawner.shoals[shoal];
		int[] def = Spawner.shoalTypeTable[s[1]];
		
		int fpDesiredX = s[2];
		int fpDesiredY = s[3];
    	
		// offset target point from the shoal position by a pulsing, rotating radius
		int r1  = FixedPoint.sinLut(fpShoalRadiusPhase);
		// Pulsing radius, scaled first by the shoal's own value and then per axis by its type
		// table.
		r1 = ((r1 ^ s[5]) & 0x8000000) != 0 ? -(int) ((long) -r1 * s[5] >> 16) : (int) ((long) r1 * s[5] >> 16);
		int fpAxayssx = ((r1 ^ def[2]) & 0x8000000) != 0 ? -(int) ((long) -r1 * def[2] >> 16)
				: (int) ((long) r1 * def[2] >> 16);
		int fpAxayssy = ((r1 ^ def[3]) & 0x8000000) != 0 ? -(int) ((long) -r1 * def[3] >> 16)
				: (int) ((long) r1 * def[3] >> 16);
    	
	 	// Angles run over 0..0xffffff, so adding 4194304 (a quarter turn) makes this sine act as a
	 	// cosine.
	 	fpDesiredX += ((fpAxayssx ^ FixedPoint.sinLut(fpShoalRotPhase + 4194304)) & 0x8000000) != 0
	 			? -(int) ((long) -fpAxayssx * FixedPoint.sinLut(fpShoalRotPhase + 4194304) >> 16)
	 			: (int) ((long) fpAxayssx * FixedPoint.sinLut(fpShoalRotPhase + 4194304) >> 16);
	 	fpDesiredY += ((fpAxayssy ^ FixedPoint.sinLut(fpShoalRotPhase)) & 0x8000000) != 0
	 			? -(int) ((long) -fpAxayssy * FixedPoint.sinLut(fpShoalRotPhase) >> 16)
	 			: (int) ((long) fpAxayssy * FixedPoint.sinLut(fpShoalRotPhase) >> 16);
    	
	 	// advance rotation and radius phases
	 	fpShoalRotPhase += ((def[6] ^ dt) & 0x8000000) != 0 ? -(int) ((long) -def[6] * dt >> 16)
	 			: (int) ((long) def[6] * dt >> 16);
	 	// Wraps the phase into the 24-bit angle range.
	 	fpShoalRotPhase &= 0xffffff;
    		
	 	fpShoalRadiusPhase += ((def[7] ^ dt) & 0x8000000) != 0 ? -(int) ((long) -def[7] * dt >> 16)
	 			: (int) ((long) def[7] * dt >> 16);
	 	fpShoalRadiusPhase &= 0xffffff;
    	
	 	goTowardsPoint(fpDesiredX, fpDesiredY);
     	
	}

	private void updateSimpleMovement() {
		final int dt = GameApp.fp_deltatime;
		int fpDesiredX, fpDesiredY;
		
		fpDesiredX = fpAIHomePos[0] + (((fpAIWanderRangeX ^ FixedPoint.sinLut(fpAIWanderPhaseX)) & 0x8000000) != 0
				? -(int) ((long) -fpAIWanderRangeX * FixedPoint.sinLut(fpAIWanderPhaseX) >> 16)
				: (int) ((long) fpAIWanderRangeX * FixedPoint.sinLut(fpAIWanderPhaseX) >> 16));
    	
    	fpDesiredY = fpAIHomePos[1] + (((fpAIWanderRangeY ^ FixedPoint.sinLut(fpAIWanderPhaseY)) & 0x8000000) != 0
    			? -(int) ((long) -fpAIWanderRangeY * FixedPoint.sinLut(fpAIWanderPhaseY) >> 16)
    			: (int) ((long) fpAIWanderRangeY * FixedPoint.sinLut(fpAIWanderPhaseY) >> 16));
    	
    	int p;
    	// A zero range skips the phase update, which also avoids dividing by zero.
    	if (fpAIWanderRangeX > 0) {
    		// Phase speed is inversely proportional to the wander range, so wide and narrow paths
    		// are covered at a similar speed; speed 1.0 with range 2.0 gives p = 4194304, a
    		// quarter turn per 1.0 of dt.
    		p = (int) (((long) (fpMoveSpeed << 7) << 16) / fpAIWanderRangeX);
    		fpAIWanderPhaseX += ((p ^ dt) & 0x8000000) != 0 ? -(int) ((long) -p * dt >> 16) : (int) ((long) p * dt >> 16);
    		fpAIWanderPhaseX &= 0xffffff;
    	}
    	if (fpAIWanderRangeY > 0) {
    		p = (int) (((long) (fpMoveSpeed << 7) << 16) / fpAIWanderRangeY);
    		fpAIWanderPhaseY += ((p ^ dt) & 0x8000000) != 0 ? -(int) ((long) -p * dt >> 16) : (int) ((long) p * dt >> 16);
    		fpAIWanderPhaseY &= 0xffffff;
    	}
    	
    	goTowardsPoint(fpDesiredX, fpDesiredY);
	}

	public void goTowardsPoint(int fpDesiredX, int fpDesiredY) {
		final int dt = GameApp.fp_deltatime;
    	
    	int fpDesiredSpeed = fpMoveSpeed;
    	
    	int vx = fpDesiredX - fpPos[0];
    	int vy = fpDesiredY - fpPos[1];
    	// vx ^ vx is always 0, so each term takes the plain branch and is the 16.16 square; for vx
    	// = 3.0 and vy = 4.0 the sum is 9.0 + 16.0 = 25.0, and sqrt_bits turns it into the
    	// distance.
    	int d = (((vx ^ vx) & 0x8000000) != 0 ? -(int) ((long) -vx * vx >> 16) : (int) ((long) vx * vx >> 16))
    			+ (((vy ^ vy) & 0x8000000) != 0 ? -(int) ((long) -vy * vy >> 16) : (int) ((long) vy * vy >> 16));
    	d = FixedPoint.sqrt_bits(d);

    	int fpDesiredVelX = 0, fpDesiredVelY = 0;
    	
    	if (d > 0) {
    		// Dividing by the distance gives a unit direction. The d > 0 guard leaves the desired
    		// velocity at zero when the object is already on the target.
    		fpDesiredVelX = (int) (((long) vx << 16) / d);
    		fpDesiredVelY = (int) (((long) vy << 16) / d);
    		fpDesiredVelX = ((fpDesiredVelX ^ fpDesiredSpeed) & 0x8000000) != 0
    				? -(int) ((long) -fpDesiredVelX * fpDesiredSpeed >> 16)
    				: (int) ((long) fpDesiredVelX * fpDesiredSpeed >> 16);
    		fpDesiredVelY = ((fpDesiredVelY ^ fpDesiredSpeed) & 0x8000000) != 0
    				? -(int) ((long) -fpDesiredVelY * fpDesiredSpeed >> 16)
    				: (int) ((long) fpDesiredVelY * fpDesiredSpeed >> 16);
    	}

        // types with these flags move horizontally only
        final int typeFlags = GameObj.typeData[animSet][9];

        if ((typeFlags & 3) != 0) {
        	fpDesiredVelY = 0;
        }
        
        // blend desired velocity with current velocity during a collision reaction
        if (fpCollReactBlend > 0) {
        	// Doubled blend, capped at 1.0, so any blend of 0.5 or more gives full weight.
        	int t = fpCollReactBlend << 1;
        	if (65536 < t) t = 65536;
        	fpDesiredVelX = FixedPoint.linearInterpolate(t, fpDesiredVelX, fpVel[0]);
        	fpDesiredVelY = FixedPoint.linearInterpolate(t, fpDesiredVelY, fpVel[1]);
        }
        
        // move velocity towards desired
    	int p = fpDesiredSpeed << 1;
    	p = ((p ^ dt) & 0x8000000) != 0 ? -(int) ((long) -p * dt >> 16) : (int) ((long) p * dt >> 16);
    	fpVel[0] = GameLogic.moveValue(fpVel[0], fpDesiredVelX, p);
    	fpVel[1] = GameLogic.moveValue(fpVel[1], fpDesiredVelY, p);

		final boolean canFlip = ((typeFlags & 4) != 0); 
		final boolean doBlend = ((typeFlags & 0x20) != 0); 

        // point in correct direction
        int fpRotSpeed = GameObj.typeData[animSet][6];
        if (fpRotSpeed > 0) {
        	pointInDirection(fpVel[0], fpVel[1], fpRotSpeed, canFlip, doBlend);
        }
        else {
        	// no direction pointing set, we need to set face left or right directly
        	if (canFlip) {
    			// direct trigger flip
				if (animState == 2 || animState == 12) {
					// A flip only starts from states 2 or 12, and only when the horizontal
					// direction disagrees with the facing.
					if ((fpVel[0] < 0) != facingLeft) {
						nextAnimState(3);
					}
				}
    		}
    		else {
    			// flip by simple facing direction
				facingLeft = fpVel[0] <= 0;
    		}
        }

	}

	public void pointInDirection(int vx, int vy, int fpRotSpeed, boolean canFlip, boolean doBlend) {
	   	
	   	int oldRot = fpRot;
	   	
	   	int d = (((vy ^ vy) & 0x8000000) != 0 ? -(int) ((long) -vy * vy >> 16) : (int) ((long) vy * vy >> 16))
	   			+ (((vx ^ vx) & 0x8000000) != 0 ? -(int) ((long) -vx * vx >> 16) : (int) ((long) vx * vx >> 16));
	   	d = FixedPoint.sqrt_bits(d);
	   	
	   	// A zero-length vector keeps x at 1.0 and is treated as pointing along +x.
	   	int vxa = 65536;
	   	if (d > 0) {
	   		vxa = (int) (((long) vx << 16) / d);
	   	}
	   	
    	// Builds a full angle from the arcsine of the x component. It is mirrored for negative x
    	// and negated for positive y.
    	fpRot = 4194304 - FixedPoint.asinLut(vxa);
		if (vx < 0) {
			fpRot = 8388608 - fpRot;
		}
		if (vy > 0) {
			fpRot = -fpRot;
		}
    	
		if (canFlip) {
			// direct trigger flip
			if (animState == 2 || animState == 12) {
				if (vx < 0) {
					if (!facingLeft) {
						nextAnimState(3);
					}
				}
				else {
					if (facingLeft) {
						nextAnimState(3);
					}
				}
			}
		}
		else {
			// flip by simple facing direction
			facingLeft = vx < 0;
		}
		
		// The angle is negated when facing right, so the clamp below limits tilt the same way for
		// both facings.
		if (!facingLeft)
    	{
    		fpRot = -fpRot; 		
    	}
    	
    	// clamp rotation to the maximum allowed angle
    	if ((fpRotSpeed < 4194304)) {
        	if (fpRot < -fpRotSpeed) {
        		fpRot = -fpRotSpeed;
        	}
        	else if (fpRot > fpRotSpeed) {
        		fpRot = fpRotSpeed;
        	}
    	}
    	
    	// Negative angles wrap to large values here, so all later comparisons see 0..16777215.
    	fpRot &= 0xffffff;

    	// The flip state always draws unrotated.
    	if (animState == 3) {
    		fpRot = 0;
    	}

    	if (doBlend) {
        	// Turns from the previous angle by at most a quarter turn per 1.0 of dt, not jumping
        	// to the new one.
        	fpRot = GameLogic.moveAngle(oldRot, fpRot,
        			((0x400000 ^ GameApp.fp_deltatime) & 0x8000000) != 0
        			? -(int) (-4194304L * GameApp.fp_deltatime >> 16) : (int) (4194304L * GameApp.fp_deltatime >> 16));
    	}

	}

	
	
	public void doSplashFX(int splashType, int x) {
	    // Only object type 1 at sharkLevel 6 or more gets two splashes, 2.0 either side of x.
	    boolean extraBig = objType == 1 && sharkLevel >= 6;
	    
	    switch(splashType) {
	    case 0: 
	    	if (extraBig) {
	    		// cfpWaterHeight is 2.0 (131072), so this y is 0.0; the case 1 splash sits at 1.0.
	    		GameScreen.effects.create(17, 4, x - (1<<17), cfpWaterHeight - 131072);
	    		GameScreen.effects.create(17, 4, x + (1<<17), cfpWaterHeight - 131072);
	    	}
	    	else {
	    		GameScreen.effects.create(17, 4, x, cfpWaterHeight - 131072);
	    	}
    		SoundBank.sfxPlay(15, false, 100, 0);

	    	FrontEnd.vibrate(50);
	    	break;
	    case 1: 
	    	if (extraBig) {
	    		GameScreen.effects.create(18, 4, x - (1<<17), cfpWaterHeight - 65536);
	    		GameScreen.effects.create(18, 4, x + (1<<17), cfpWaterHeight - 65536);
	    	}
	    	else {
	    		GameScreen.effects.create(18, 4, x, cfpWaterHeight - 65536);
	    	}
	    	break;
	    case 2: 
	    	if (extraBig) {
	    		GameScreen.effects.create(17, 4, x - (1<<17), cfpWaterHeight - 131072);
	    		GameScreen.effects.create(17, 4, x + (1<<17), cfpWaterHeight - 131072);
	    	}
	    	else {
    		    GameScreen.effects.create(17, 4, x, cfpWaterHeight - 131072);
	    	}
    		SoundBank.sfxPlay(16, false, 100, 0);
	    	FrontEnd.vibrate(50);
	    	break;
	    case 3: 
	    	if (extraBig) {
	    		GameScreen.effects.create(18, 4, x - (1<<17), cfpWaterHeight - 131072);
	    		GameScreen.effects.create(18, 4, x + (1<<17), cfpWaterHeight - 131072);
	    	}
	    	else {
	    		GameScreen.effects.create(18, 4, x, cfpWaterHeight - 131072);
	    	}
	    	break;
	    case 4: 
	    	GameScreen.effects.create(17, 10, x, cfpWaterHeight - 131072);
	    	SoundBank.sfxPlay(16, false, 100, 0);
	    	break;
	    case 5:	
    		GameScreen.effects.create(20, 1, x, cfpWaterHeight); 
    		break;
	    case 6: 
    		GameScreen.effects.create(20, 1, x, cfpWaterHeight);
    		break;
		}
	}
	public void checkStartAmbientLoop() {
    	switch(animSet) {
    		case 1: 
    		case 12:
    			// A count of 1 means this is the first active one, so it must be called after the
    			// count includes this object. Types 1 and 12 share one loop and are counted
    			// together.
    			if (game.npcNumActive[1] + game.npcNumActive[12] == 1) {
    	    		SoundBank.sfxPlay(35, true, 100, 65536);
    			}
    			break;
    		case 13: 
    			if (game.npcNumActive[13] == 1) {
    	    		SoundBank.sfxPlay(28, true, 100, 65536);
    			}
    			break;
    		case 18: 
    			if (game.npcNumActive[18] == 1) {
    	    		SoundBank.sfxPlay(33, true, 100, 65536);
    			}
    			break;
	    	}
	}

	public void checkStopAmbientLoop() {
    	switch(animSet) {
    		case 1: 
    		case 12:
    			// A count of 0 means the last one is gone, so it must be called after this object
    			// has been removed from the count.
    			if (game.npcNumActive[1] + game.npcNumActive[12] == 0) {
    				SoundBank.sfxStop(35, 65536);
    			}
    			break;
    		case 13: 
    			if (game.npcNumActive[13] == 0) {
    				SoundBank.sfxStop(28, 65536);
    			}
    			break;
    		case 18: 
    			if (game.npcNumActive[18] == 0) {
    				SoundBank.sfxStop(33, 65536);
    			}
    			break;
    	}
	}
	public void updatePlayerHeartbeatSound() {
		// On a wrong type this only logs and prints a trace, then carries on.
		if (objType != 1) {
			Log.i("HungryShark",
					"Assertion Failure: objType == eTypePlayer\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[4316]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		boolean soundLow = SoundBank.sfxIsLooping(39);
		boolean soundCritical = SoundBank.sfxIsLooping(38);
		
		boolean wantsLow = false;
		boolean wantsCritical = false;
		
		// Health at or below zero wants neither loop, so both get stopped. Below 20 is critical,
		// and 20 up to below 40 is low.
		if (fpHealth > 0) {
        	if (fpHealth < cfpHealthWarningLevelCritical) {
        		wantsCritical = true;
        	}
        	else if (fpHealth < cfpHealthWarningLevelLow) {
        		wantsLow = true;
        	}
        }

		// Stops run before starts, so moving between levels never leaves both loops playing.
		if (soundLow) {
			if (!wantsLow) {
				SoundBank.sfxStop(39, 0);
			}
		}

		if (soundCritical) {
			if (!wantsCritical) {
				SoundBank.sfxStop(38, 0);
			}
		}
		
		if (wantsLow) {
			if (!soundLow) {
				SoundBank.sfxPlay(39, true, 100, 0);
			}
		}
		if (wantsCritical) {
			if (!soundCritical) {
				SoundBank.sfxPlay(38, true, 100, 0);
			}
		}
		
	}
	/**
	 * Unknown types give an empty string. Types 1 and 12 share a name, as do 15 and 22.
	 */
	public static String strObjectName(int type) {
		
    	String t = "";
		switch(type) {
		case 0:
    		t = "SHARK";
    		break;
		case 1:
    		t = "SWIMMER";
    		break;
		case 2:
    		t = "TUNA";
    		break;
		case 3:
    		t = "BARRACUDA";
    		break;
		case 4:
    		t = "SARDINE";
    		break;
		case 5:
    		t = "SAILFISH";
    		break;
		case 6:
    		t = "JELLYFISH";
    		break;
		case 7:
    		t = "BLOWFISH";
    		break;
		case 8:
    		t = "TROPICAL FISH";
    		break;
		case 9:
    		t = "ANGLER FISH";
    		break;
		case 10:
    		t = "PELICAN";
    		break;
		case 11:
    		t = "MINE";
    		break;
		case 12:
    		t = "SWIMMER";
    		break;
		case 13:
    		t = "DIVER";
    		break;
		case 14:
    		t = "PENGUIN";
    		break;
		case 15:
    		t = "BOAT";
    		break;
		case 16:
    		t = "FISHERMAN";
    		break;
		case 17:
    		t = "BLOBFISH";
    		break;
		case 18: 
    		t = "SUBMARINE";
    		break;
		case 19:
    		t = "DYNAMITE";
    		break;
		case 20:
    		t = "TORPEDO";
    		break;
		case 21:
    		t = "SHARK HUNTER";
    		break;
		case 22:
    		t = "BOAT";
    		break;
	    }
    	return t;
	}
	public static String strBonusItemName(int id) {
		String s = "";
    	switch(id) {
		case 0: s = "ANCIENT VASE"; break;
		case 1: s = "CAR TIRE"; break;
		case 2: s = "MOON ON A STICK"; break;
		case 3: s = "LICENSE PLATE"; break;
		case 4: s = "TRAFFIC CONE"; break;
		case 5: s = "SHOPPING CART"; break;
		case 6: s = "SPACE HELMET"; break;
		case 7: s = "TRIKE"; break;
		case 8: s = "BOOT"; break;
		case 9: s = "CRYSTAL SKULL"; break;
    	}
    	return s;
	}

	public static String strMultiKill(int id) {
		// each case falls through to the next if the random pick matches none of its lines
		switch(id) {
			case 0:
				switch (GameLogic.randRange(0, 2))
				{
					case 0: return "OOO BARRACUDA";
					case 1: return "BARRACUDA BISQUE";
					case 2: return "BARBECUDA";
				}
			case 1:
				switch (GameLogic.randRange(0, 2))
				{
					case 0: return "BLOW OUT";
					case 1: return "PUFF PASTRY";
					case 2: return "BURST THE BUBBLE";
				}
			case 2:
				switch (GameLogic.randRange(0, 2))
				{
					case 0: return "ANGLER MANGLER";
					case 1: return "ANGLER MANGLER";
					case 2: return "TERROR OF THE DEEP";
				}
			case 3:
				switch (GameLogic.randRange(0, 2))
				{
					case 0: return "CHUBBY CHASER";
					case 1: return "BLOBBY HOBBY";
					case 2: return "BLOB BOBBING";
				}
			case 4:
				switch (GameLogic.randRange(0, 2))
				{
					case 0: return "PELICAN PICNIC";
					case 1: return "PELICAN PORK OUT";
					case 2: return "BELLYCAN";
				}
			case 5:
				switch (GameLogic.randRange(0, 2))
				{
					case 0: return "REEF RAIDER";
					case 1: return "CORAL THIEF";
					case 2: return "SUSHI ROLL";
				}
				// Case 5 is the last to fall into, so an unmatched pick there returns an empty
				// string, as does any id outside 0..5.
				break;
			default:
				return "";
		}
		return "";
	}
}
