package com.dorbeno.j2me.game;

import android.util.Log;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

// represents all objects in the game (player shark, enemies, etc)
class GameObj
{
	
	// ~~ player state ~~
	
	public static int fpPlayerChargeFactor;
	public static int fpPlayerChargeTime;
	public static int fpPlayerDamageTintTimeRemaining;
	public static int fpPlayerPoisonTimeRemaining;
	public static int fpPlayerShakeSpeedScale;
	public static int fpSharkLevelFrac;
	public static int playerNumBonusItemsCollected;
	public static int playerNumShakesRequired;
	public static int playerWhichBonusItemsCollected;	// one bit per collected bonus item
	public static int sharkLevel;
	
	// ~~ tuning constants ~~
	
	public static final int cfpWaterHeight = FixedPoint.stringToFP("2.0");
	public static final int cfpPlayerPoisonTime = FixedPoint.stringToFP("2.5");
	public static final int cfpSharkMouthOffsetX = FixedPoint.stringToFP("3");
	public static final int cfpSharkMouthOffsetY = FixedPoint.stringToFP("1");
	public static final int cfpSharkBiteRange = FixedPoint.stringToFP("4");
	public static final int cfpPelicanBigCollBoxHeight = FixedPoint.stringToFP("2");
	public static final int cfpPelicanBigScoreHeight = FixedPoint.stringToFP("3.5");
	
	public static GameLogic game = null;
	
	// points for each bonus item, in order of collection
	public static int[] bonusItemScoreTable = {250, 500, 1000, 2250, 3500, 4500, 6000, 8000, 12500, 25000};
	
	// ~~ general object data ~~
	
	public int objType;				// essentially says if this is the player or some other object type
	public int animSet;				// index of set of animation/image data to use
	public int animState;			// current animation state
	public AnimSprite animSprite = null;	// renders the current anim/frame
	
	public int fpAnimScaleRate;		// 16.16 FP rate of change of animation scale
	public int fpScale;				// 16.16 FP size of the object
	public int fpRot;				// 16.16 FP rotation

	// ~~ AI data ~~
	
	public int[] fpPos = new int[2];		// 16.16 FP position (centre of the object)
	public int[] fpVel = new int[2];		// 16.16 FP velocity
	public boolean facingLeft;		// bool facing the left or not (sets "direction" of sprites)
	
	// ~~ other data ~~
	
	// x,y,w,h collision extents
	public int[] fpExtents = new int[4];
	public int[] fpBasicExtents = new int[4];
	
	// spawner - what object spawner spawned this object
	// -1 - not spawned by a spawner
	public int spawner;
	
	// shoal - what shoal did this object come from
	// -1 - not from a shoal
	public int shoal;
	
	// puff timer, in effect when the object is in "puff" mode
	public int fpPuffTimer;
	
	public int bonusFrame;	// which bonus item this object is
	
	public int fpCollReactBlend;	// a reaction (like bounce) currently in effect due to a collision
	
	// scratch vectors/rects
	public static int[] tempPos = new int[2];
	public static int[] tempPos2 = new int[2];
	public static int[] tempRect = new int[4];
	
	// marked for deletion
	public boolean deleted = false;

	
	// collect a bonus item: award its points, show the item message and record which one it was
	public void collectBonus()
	{
		// These assertion blocks only log and print a stack trace; execution always carries on.
		if (objType != 9)
		{
			Log.i("HungryShark",
				"Assertion Failure: objType == eTypeBonus\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3158]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (bonusFrame<0)
		{
			Log.i("HungryShark",
				"Assertion Failure: bonusFrame >= 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3159]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// collect the item
		GameScreen.effects.create(21, 10, fpPos[0], fpPos[1]);
		// Points depend on how many items came before, not on which item: the first gives 250, the
		// fourth 2250. The count must be below 10 here or the lookup runs past the table.
		int points = bonusItemScoreTable[playerNumBonusItemsCollected];
		awardPointsAndHealth(points,0);
		playerNumBonusItemsCollected++;
		if (playerNumBonusItemsCollected > 10)
		{
			Log.i("HungryShark",
				"Assertion Failure: playerNumBonusItemsCollected <= eNumBonusItems\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3168]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// and a big overlay message (cyan)
		GameApp.gameScreen.addEatTextMessageFixed(strBonusItemName(bonusFrame) + " " + playerNumBonusItemsCollected+"/10",
			0xFF00FFFF);

		if (bonusFrame == 2)
		{
			SoundBank.sfxPlay(40,false,100,0);
		}
		
		// all items collected (white message)
		if (playerNumBonusItemsCollected == 10)
		{
			GameApp.gameScreen.addEatTextMessageFixed("ALL ITEMS FOUND!", 0xFFFFFFFF);
			SoundBank.sfxPlay(41,false,100,0);
		}

		// and update which one we've collected!
		playerWhichBonusItemsCollected |= (1 << bonusFrame);
		
		// and check for achievements
		game.checkBonusAchs();
	}

	
	// 16.16 dot product of the normalised direction to `p' and the normalised velocity
	public int dotFacingPoint(int[] p)
	{
		// vector to point
		tempPos[0] = p[0]-fpPos[0];
		tempPos[1] = p[1]-fpPos[1];
		
		VecMath.norm2d(tempPos,tempPos);
		VecMath.norm2d(tempPos2,fpVel);
		
		// Both vectors are unit length, so the sum runs from -1.0 to 1.0, and 1.0 (65536) means
		// moving straight at p.
		int dotX = (((tempPos[0] ^ tempPos2[0]) & 0x8000000) != 0)
			? -(int)((long)-tempPos[0] * tempPos2[0] >> 16)
			: (int)((long)tempPos[0] * tempPos2[0] >> 16);
		int dotY = (((tempPos[1] ^ tempPos2[1]) & 0x8000000) != 0)
			? -(int)((long)-tempPos[1] * tempPos2[1] >> 16)
			: (int)((long)tempPos[1] * tempPos2[1] >> 16);
		return dotX + dotY;
	}

	// fills out with the x,y,w,h extents of the current frame, scaled and centred on fpPos
	public void getExtents(int[] out)
	{
		if (out.length < 4)
		{
			Log.i("HungryShark",
				"Assertion Failure: out.length >= 4\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3207]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if ((animSprite.anchorX != 0)
			|| (animSprite.anchorY != 0))
		{
			Log.i("HungryShark",
				"Assertion Failure: (animSprite.anchorX == AnimSprite.eAnchorCentre) && (animSprite.anchorY == AnimSprite.eAnchorCentre)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3209]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Clip sizes are pixels shifted into 16.16 at 16 pixels per unit, so a 32-pixel frame is
		// 2.0 (0x20000).
		int w = animSprite.gfx.getClipRectWidth(animSprite.frame)<<12;
		int h = animSprite.gfx.getClipRectHeight(animSprite.frame)<<12;
		
		int scale = fpScale;
		// Some sets use a doubled collision box. A shoal member of set 4 can be doubled twice,
		// giving 4x fpScale.
		if (animSet == 4)
		{
			scale<<=1;
			if (shoal != -1)
			{
				int[] spawnerState = GameLogic.spawner.spawners[spawner];
				if ((spawnerState[4] == 1) && (spawnerState[5] == 0))
				{
					scale<<=1;
				}
			}
		}
		else if (animSet == 8)
		{
			scale<<=1;
		}
		else if ((animSet == 10) && (animState == 11)
			&& (cfpWaterHeight - fpPos[1] > cfpPelicanBigCollBoxHeight))
		{
			// A pelican in state 11 is doubled only while fpPos[1] is below 0.0 (water 2.0 minus
			// box height 2.0).
			scale<<=1;
		}
		if (scale != (1<<16))
		{
			// 16.16 fixed point multiply
			if (((w ^ scale) & 0x8000000) != 0)
			{
				w = -(int)((long)-w * scale >> 16);
			}
			else
			{
				w = (int)((long)w * scale >> 16);
			}
			if (((h ^ scale) & 0x8000000) != 0)
			{
				h = -(int)((long)-h * scale >> 16);
			}
			else
			{
				h = (int)((long)h * scale >> 16);
			}
		}

		// Extents are stored as top-left corner plus size. w>>1 halves in 16.16, so width 2.0 puts
		// x at fpPos[0]-1.0.
		out[0] = fpPos[0]-(w>>1);	// get the corner of the extents given the centre
		out[1] = fpPos[1]-(h>>1);
		out[2] = w;
		out[3] = h;
	}

	// basic extents use the first frame of the anim set, scaled by fpScale
	public void initBasicExtents()
	{
		// Always frame 0 of the set, and none of getExtents' per-set doubling applies.
		ImageSequence gfx = AnimData.animSets[animSet][0];
		if (gfx == null)
		{
			Log.i("HungryShark",
				"Assertion Failure: gfx != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3266]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		int w = gfx.getClipRectWidth(0)<<12;
		int h = gfx.getClipRectHeight(0)<<12;
		
		if (fpScale != (1<<16))
		{
			// 16.16 fixed point multiply
			if (((fpScale ^ w) & 0x8000000) != 0)
			{
				w = -(int)((long)-w * fpScale >> 16);
			}
			else
			{
				w = (int)((long)w * fpScale >> 16);
			}
			if (((fpScale ^ h) & 0x8000000) != 0)
			{
				h = -(int)((long)-h * fpScale >> 16);
			}
			else
			{
				h = (int)((long)h * fpScale >> 16);
			}
		}
		fpBasicExtents[0] = fpPos[0]-(w>>1);	// get the corner of the extents given the centre
		fpBasicExtents[1] = fpPos[1]-(h>>1);
		fpBasicExtents[2] = w;
		fpBasicExtents[3] = h;
	}
	
	// just updates the position of the basic extents from the position of the object
	public void updateBasicExtents()
	{
		// Keeps the size from initBasicExtents, which must have run first; only the corner follows
		// fpPos.
		int w = fpBasicExtents[2];
		int h = fpBasicExtents[3];
		
		fpBasicExtents[0] = fpPos[0]-(w>>1);
		fpBasicExtents[1] = fpPos[1]-(h>>1);
	}
	
	
	// is the point inside or on the edge of our extents
	public boolean collTestPoint(int x,int y)
	{
		// Points on the edge count as inside.
		return !((x < fpExtents[0]) || (y < fpExtents[1])
			|| (x > fpExtents[0]+fpExtents[2]) || (y > fpExtents[1]+fpExtents[3]));	
	}
	
	// does this (x,y,w,h) rectangle overlap us
	public boolean collTestRect(int[] v)
	{
		// Rectangles that only touch edges do not overlap, unlike collTestPoint.
		return !((v[0] >= fpExtents[0]+fpExtents[2]) || (v[1] >= fpExtents[1]+fpExtents[3]) ||
			 (v[0]+v[2] <= fpExtents[0]) || (v[1]+v[3] <= fpExtents[1]));
	}

	// does the other object's extents overlap ours
	public boolean collTestObj(GameObj obj)
	{
		return collTestRect(obj.fpExtents);
	}

	public static boolean collTestPointVsRect(int x,int y,int[] r)
	{
		return !((x < r[0]) || (y < r[1]) || (x > r[0]+r[2]) || (y > r[1]+r[3]));
	}
	
	public static boolean collTestRectVsRect(int[] a,int[] b)
	{
		return !((a[0] >= b[0]+b[2]) || (a[1] >= b[1]+b[3]) ||
			(a[0]+a[2] <= b[0]) || (a[1]+a[3] <= b[1]));
	}
	
	// updates player's mouth position
	public static int fpPlayerMouthPos[] = new int[2];
	/**
	 * biteKill builds its bite square from fpPlayerMouthPos, so this must run before it or the
	 * bite uses a stale mouth.
	 */
	public void refreshMouthPos()
	{
		if (objType != 1)
		{
			Log.i("HungryShark",
				"Assertion Failure: objType == eTypePlayer\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3334]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		int x;
		// At scale 1.0 the mouth offset is (3,1); at 2.0 it becomes (6,2).
		if (fpScale == (1<<16))
		{
			x = cfpSharkMouthOffsetX;
		}
		else if (((cfpSharkMouthOffsetX ^ fpScale) & 0x8000000) != 0)
		{
			x = -(int)((long)-cfpSharkMouthOffsetX * fpScale >> 16);
		}
		else
		{
			x = (int)((long)cfpSharkMouthOffsetX * fpScale >> 16);
		}
		int y;
		if (fpScale == (1<<16))
		{
			y = cfpSharkMouthOffsetY;
		}
		else if (((cfpSharkMouthOffsetY ^ fpScale) & 0x8000000) != 0)
		{
			y = -(int)((long)-cfpSharkMouthOffsetY * fpScale >> 16);
		}
		else
		{
			y = (int)((long)cfpSharkMouthOffsetY * fpScale >> 16);
		}
		// In anim state 3 the mouth is the object centre.
		if (animState == 3)
		{
			x =  y = 0;
		}
		else if (facingLeft)
		{
			int fpSin = FixedPoint.sinLut(fpRot);
			// Only the vertical offset is rotated, gaining x*sin(fpRot). Facing left subtracts it
			// instead and mirrors x so the mouth sits on the left.
			y -= (((fpSin ^ x) & 0x8000000) != 0)
				? -(int)((long)-x * fpSin >> 16)
				: (int)((long)x * fpSin >> 16);
			x = -x;
		}
		else
		{
			int fpSin = FixedPoint.sinLut(fpRot);
			y += (((fpSin ^ x) & 0x8000000) != 0)
				? -(int)((long)-x * fpSin >> 16)
				: (int)((long)x * fpSin >> 16);
		}
		fpPlayerMouthPos[0] = fpPos[0] + x;
		fpPlayerMouthPos[1] = fpPos[1] + y;
	}

	// is this object biteable atm
	public boolean canBeBitten()
	{
		// Types 1, 4, 5, 7 and 8 are never biteable. Otherwise states 2, 3, 10 and 12 always are,
		// and states 1 and 11 only for types 6 and 9.
		switch (objType)
		{
			case 1:
			case 4:
			case 5:
			case 7:
			case 8:
				return false;
				
			default:
				break;
		}
		switch (animState)
		{
			case 1:
			case 11:
				if ((objType == 6) || (objType == 9))
				{
					return true;
				}
				break;

			case 2:
			case 3:
			case 10:
			case 12:
				return true;

			default:
				break;
		}
		return false;
	}

	// bites everything biteable within range of the player's mouth,
	// then handles shaking/damage, score texts, sounds and vibration
	private void biteKill()
	{
		int fpMouthSize;
		if (fpScale == (1<<16))
		{
			fpMouthSize = cfpSharkBiteRange;
		}
		else if (((cfpSharkBiteRange ^ fpScale) & 0x8000000) != 0)
		{
			fpMouthSize = -(int)((long)-cfpSharkBiteRange * fpScale >> 16);
		}
		else
		{
			fpMouthSize = (int)((long)cfpSharkBiteRange * fpScale >> 16);
		}
		// create a square about the mouth position
		tempRect[0] = fpPlayerMouthPos[0] - (fpMouthSize >> 1);
		tempRect[1] = fpPlayerMouthPos[1] - (fpMouthSize >> 1);
		tempRect[2] = fpMouthSize;
		tempRect[3] = fpMouthSize;
		
		// find the highest number of shakes required
		int numShakes = 0;
		
		// reset anim speed scale
		if (playerNumShakesRequired <= 0) fpPlayerShakeSpeedScale = 1<<16;
		
		// did we bite something that hurts us
		boolean damaged = false;
		boolean playerJellyShaken = false;
		GameObj damageObj = null;
		
		int i;
		GameObj obj;

		// number of victims this bite
		int numKills = 0;
		int killedType = -1;		// -1 = unset, -2 = multiple enemies
		
		// score this bite
		int score = game.playerScore;
		
		// shoal bonus awarded for this bite
		boolean shoalBonus = false;
		
		// multikill message this bite
		int multiKillFanfareStringsType = -1;
		
		// did we catch a swimmer above the player?
		boolean swimmerCaughtAbovePlayer = false;
		// did we catch an airborne pelican?
		boolean airPelicanCaught = false;
		
		for (i=0;i<game.numGameObj;i++)	// for each obj that exists in the scene
		{
			obj = game.gameObjList[i];
			if (obj.deleted) continue;

			// don't process objects that are untouchable at the moment
			if (!obj.canBeBitten()) continue;
			
			// test this object's box
			if (obj.collTestRect(tempRect))
			{
				// puffed up objects hurt unless the shark is big enough or charging
				if (((obj.animState != 10) && (obj.fpPuffTimer <= 0))
					|| (sharkLevel >= 5)
					|| (fpPlayerChargeFactor != 0))
				{
					// eating the last member of a shoal gives a shoal bonus
					if ((obj.shoal != -1) && (obj.animSet != 6))
					{
						if (obj.spawner == -1)
						{
							Log.i("HungryShark",
								"Assertion Failure: obj.spawner != -1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[3442]");
							try
							{
								throw new Exception();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						int[] spawnerData = GameLogic.spawner.spawners[obj.spawner];
						if ((spawnerData[4] == 1)
							&& (spawnerData[5] == 0)
							&& (spawnerData[8] > 1))
						{
							shoalBonus = true;
							// Only applies when spawnerData[8] exceeds 1. For example, 3 times
							// kill points 10 times multiplier 2 awards 60.
							awardPointsAndHealth(spawnerData[8]*typeData[obj.animSet][15]*game.scoreMultiplier,0);
						}
					}
					obj.aiGotoStateDie();

					// achs/stats
					game.npcNumKilled[obj.animSet]++;

					// all kills this bite use the highest number of shakes & slowest speed
					int[] typeInfo = typeData[obj.animSet];
					int fpMinShakes = typeInfo[12];
					int fpMaxShakes = typeInfo[13];
					
					int shakes = FixedPoint.linearInterpolate(fpSharkLevelFrac,fpMinShakes,fpMaxShakes);
					// Charging halves the shake count; the largest count among this bite's kills
					// is kept.
					if (fpPlayerChargeTime > 0) shakes>>=1;
					if (numShakes < shakes) numShakes = shakes;
					
					if (numShakes >= 1)
					{
						// The slowest (smallest) shake speed among the kills is kept.
						if (typeInfo[14] < fpPlayerShakeSpeedScale)
						{
							fpPlayerShakeSpeedScale = typeInfo[14];
						}
					}
					else if ((typeData[animSet][7] != 0)
						&& (typeData[animSet][8] != 0)
						&& FrontEnd.instance.isCheatEnabled(1))
					{
						spawnRandomBlood();
					}

					// a jellyfish poisons the shark
					if (obj.animSet == 6)
					{
						fpPlayerPoisonTimeRemaining = cfpPlayerPoisonTime;
						fpPlayerDamageTintTimeRemaining = 0;
						playerJellyShaken = true;
						game.resetKillChain();
					}
					
					if ((obj.animSet == 10) && (cfpWaterHeight - obj.fpPos[1] > cfpPelicanBigScoreHeight))
					{
						airPelicanCaught = true;
					}

					// Set from the shark's own vertical speed above 10.0, not from the positions
					// of the two objects.
					if (((obj.animSet == 1) || (obj.animSet == 12)) && (fpVel[1] > (10<<16)))
					{
						swimmerCaughtAbovePlayer = true;
					}

					numKills++;
					
					// enemy type eaten
					if (killedType == -1)	killedType = obj.animSet;
					else if (killedType != obj.animSet) killedType = -2;
					
					// multikill message
					int fanfareType = typeInfo[18];
					if ((fanfareType != -1) && game.updateMultiKill(fanfareType))
					{
						multiKillFanfareStringsType = fanfareType;
					}
					
					// type specific achievement
					int achType = typeInfo[21];
					if (achType != -1)
					{
						game.checkAchKill(achType);
					}
				}
				else
				{
					damaged = true;
					damageObj = obj;
					GameApp.gameScreen.addEatTextMessage("PRICKLY!",0xFFFF8000);	// orange
					SoundBank.sfxPlay(43,false,100,0);
				}
			}
		}

		// Damage wins over eating. If any prickly object was touched, the shark bounces even when
		// others were eaten this bite, and damageObj is the last such object in list order.
		if (damaged)
		{
			inflictDamage(typeData[damageObj.animSet][17]);
			
			// bounce away from what hurt us
			tempPos[0] = fpPos[0] - damageObj.fpPos[0];
			tempPos[1] = fpPos[1] - damageObj.fpPos[1];
			VecMath.norm2d(tempPos,tempPos);
			// The bounce velocity is the unit direction away from damageObj times 4.0 (0x40000).
			// For example, straight right gives fpVel (4.0, 0).
			fpVel[0] = (((tempPos[0] ^ 0x40000) & 0x8000000) != 0)
				? -(int)(-tempPos[0] * 262144L >> 16)
				: (int)(tempPos[0] * 262144L >> 16);
			fpVel[1] = (((tempPos[1] ^ 0x40000) & 0x8000000) != 0)
				? -(int)(-tempPos[1] * 262144L >> 16)
				: (int)(tempPos[1] * 262144L >> 16);
			fpCollReactBlend = 1<<16;
		}
		else if (numShakes > 0)		// shaken it is.
		{
			fpAnimScaleRate = 1<<16;
			// Pending shakes from an earlier bite are never lowered by a smaller new count.
			if (playerNumShakesRequired > numShakes)
			{
				numShakes = playerNumShakesRequired;
			}
			playerNumShakesRequired = numShakes;
			nextAnimState(9);
		}
		else	// no shake, so just eat it!
		{
			fpAnimScaleRate = 1<<16;
			nextAnimState(2);
		}
		
		if (numKills > 0)
		{
			score = game.playerScore - score;
			// With kills, a killedType below 0 can only be -2, meaning more than one type was
			// eaten.
			if (killedType < 0)
			{
				// different sound when eating multiples
				SoundBank.sfxPlay(5,false,100,0);
				GameApp.gameScreen.addEatText(score,""+score);
			}
			else
			{
				GameApp.gameScreen.addEatText(score,""+score);

				// eat sound for this type (random within a range if a max is given)
				int soundID = typeData[killedType][19];
				if (soundID != -1)
				{
					int max = typeData[killedType][20];
					if (max != -1)
					{
						soundID = GameLogic.randRange(soundID,max);
					}
					SoundBank.sfxPlay(soundID,false,100,0);
				}
				if ((killedType == 1) || (killedType == 12))
				{
					SoundBank.sfxPlay(37,false,100,0);
				}
			}

			// play multikill message etc (yellow)
			if (multiKillFanfareStringsType != -1)
			{
				GameApp.gameScreen.addEatTextMessage(strMultiKill(multiKillFanfareStringsType),0xFFFFFF00);

				if (multiKillFanfareStringsType == 3)
				{
					SoundBank.sfxPlay(11,false,100,0);
				}
			}
			else if ((shoalBonus) && (score>0))
			{
				GameApp.gameScreen.addEatTextMessage(strShoalBonus(killedType),0xFFFFFF00);
			}
			else
			{
				switch (killedType)
				{
					case 1:
					case 12:
						GameApp.gameScreen.addEatTextMessage(strSingleKill(killedType,swimmerCaughtAbovePlayer,false),0xFFFFFF00);
						break;
					case 6:
					case 13:
					case 16:
					case 18:
					case 21:
						GameApp.gameScreen.addEatTextMessage(strSingleKill(killedType,false,false),0xFFFFFF00);
						break;
					case 10:
						if (airPelicanCaught)
						{
							GameApp.gameScreen.addEatTextMessage(strSingleKill(killedType,false,true),0xFFFFFF00);
						}
						break;
					default:
						break;
				}
			}
		}

		if ((numKills>0) && !damaged)
		{
			// No vibration when damaged; a jellyfish kill buzzes 200 instead of 50.
			FrontEnd.vibrate(playerJellyShaken?200:50);
		}
	}
	
	// points you get from eating me
	public int getPointsForKill()
	{
		int points = 0;
		// The player gives nothing, and type 5 gives points only when it came from a spawner.
		if ((objType!=1) && ((objType!=5) || (spawner!=-1)))
		{
			points = typeData[animSet][15];

			// airborne pelicans are worth more
			if (animSet == 10)
			{
				if (cfpWaterHeight - fpPos[1] > cfpPelicanBigScoreHeight)
				{
					// Airborne means fpPos[1] is below -1.5 (water 2.0 minus 3.5); the flat 60 is
					// still multiplied.
					points = 60;
				}
			}
			// Bonus items are not multiplied.
			if (objType != 9)
			{
				points *= game.scoreMultiplier;
			}
		}
		return points;
	}

	// kill me (destroying a sub)
	public void destroySub()
	{
		aiGotoStateDie();
		game.npcNumKilled[animSet]++;
		// Uses the type's points directly, without getPointsForKill's pelican and bonus rules.
		int score = typeData[animSet][15]*game.scoreMultiplier;
		GameApp.gameScreen.addEatText(score,""+score);
		
		SoundBank.sfxPlay(34,false,100,0);
	}


}
