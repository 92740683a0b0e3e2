/*
 * Static tables that link each animation set to its named image sequences and to animation IDs,
 * plus a loader and a lookup. initAnimImageSet takes an image-set index and walks imageSetAnimList
 * to reach the animation sets stored in that image set. For each of those sets, initAnimSet fills
 * animSets[set] by fetching every name in animNames[set] from the given ImageSet. The animNames
 * and animID rows are parallel, so findAnim turns an animation ID into the index of the matching
 * ImageSequence in animSets[set]. Rows of animSets stay null until their image set has been
 * loaded, so loading must come before any lookup into animSets.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;

class AnimData
{
	//
	// Static members
	//

	// animation identifiers
	public static final int eAnimNone = 0;
	/**
	 * Values start at 1, and eAnimNone (0) appears in no animID row, so findAnim with it always
	 * returns -1.
	 */
	public static final int eAnimIdle = 1;
	public static final int eAnimSwim = 2;
	public static final int eAnimTurn = 3;
	public static final int eAnimBite = 4;
	public static final int eAnimCharge = 5;
	public static final int eAnimDamage = 6;
	public static final int eAnimDie = 7;
	public static final int eAnimFly = 8;
	public static final int eAnimAttack = 9;
	public static final int eAnimFall = 10;
	public static final int eAnimShake = 11;
	public static final int eAnimPanic = 12;
	public static final int eAnimGlide = 13;
	public static final int eAnimPostDeath = 14;
	public static final int eAnimPostDeath2 = 15;
	/**
	 * Only the tropical row uses these two IDs, for its second and third swim sequences.
	 */
	public static final int eAnimSwimExtra2 = 16;
	public static final int eAnimSwimExtra3 = 17;
	/**
	 * Only the blowfish row uses the two puff IDs.
	 */
	public static final int eAnimPuffSwim = 18;
	public static final int eAnimPuffTurn = 19;

	// animation image set indices
	public static final int eAnimImageSetShark = 0;
	/**
	 * Each value indexes imageSetNames and imageSetAnimList, which hold one entry per index, six
	 * in all.
	 */
	public static final int eAnimImageSetSmallFish = 1;
	public static final int eAnimImageSetBigFish = 2;
	public static final int eAnimImageSetPeople = 3;
	public static final int eAnimImageSetMisc = 4;
	public static final int eAnimImageSetBonus = 5;

	//
	// animation set indices (index into animSets, animNames and animID)
	//
	public static final int eAnimSetShark = 0;
	/**
	 * Each value picks the same row in animSets, animNames and animID.
	 */
	public static final int eAnimSetSwimmerMale = 1;
	public static final int eAnimSetTuna = 2;
	public static final int eAnimSetBarracuda = 3;
	public static final int eAnimSetSardine = 4;
	public static final int eAnimSetSailfish = 5;
	public static final int eAnimSetJellyfish = 6;
	public static final int eAnimSetBlowfish = 7;
	public static final int eAnimSetTropical = 8;
	public static final int eAnimSetAnglerfish = 9;
	public static final int eAnimSetPelican = 10;
	public static final int eAnimSetMine = 11;
	public static final int eAnimSetSwimmerFemale = 12;
	public static final int eAnimSetKnifeScuba = 13;
	public static final int eAnimSetPenguin = 14;
	public static final int eAnimSetFishingBoat = 15;
	public static final int eAnimSetFisherman = 16;
	public static final int eAnimSetBlobfish = 17;
	public static final int eAnimSetSub = 18;
	public static final int eAnimSetDynamite = 19;
	public static final int eAnimSetTorpedo = 20;
	public static final int eAnimSetHunter = 21;
	public static final int eAnimSetHuntingBoat = 22;
	public static final int eAnimSetBonus = 23;
	public static final int eAnimSetBuoy = 24;

	/**
	 * Must equal the number of rows in animNames and animID (25 here), since initAnimSet and
	 * findAnim check set indices against it.
	 */
	public static final int eNumAnimSets = 25;
	/**
	 * Must equal the lengths of imageSetNames and imageSetAnimList.
	 */
	public static final int eNumAnimImageSets = 6;

	/**
	 * Every set index 0 to 24 appears in exactly one imageSetAnimList row, so loading all six
	 * image sets fills every row here. A row then has one slot per name in animNames.
	 */
	public static ImageSequence [][] animSets = new ImageSequence[eNumAnimSets][];

	/**
	 * Resource names in eAnimImageSet index order.
	 */
	public static String [] imageSetNames =
	{
		"/shark.is",
		"/smallfish.is",
		"/bigfish.is",
		"/people.is",
		"/misc.is",
		"/bonus.is"
	};

	public static  String [] imageSetPNGs =
	{
			"/shark_00.png",
			"/shark_01.png",
			"/shark_02.png",
			"/smallfish_00.png",
			"/bigfish_00.png",
			"/people_00.png",
			"/people_01.png",
			"/people_02.png",
			"/people_03.png",
			"/misc_00.png",
			"/misc_01.png",
		   	"/bonus_00.png"
	};

	// list of animation sets contained in each image set
	public static int[][] imageSetAnimList =
	{
		new int[]{ eAnimSetShark },
		new int []{ eAnimSetAnglerfish, eAnimSetBlowfish, eAnimSetSardine, eAnimSetTropical },
		new int []{ eAnimSetBarracuda, eAnimSetBlobfish, eAnimSetJellyfish, eAnimSetSailfish, eAnimSetTuna },
		new int []{ eAnimSetSwimmerMale, eAnimSetSwimmerFemale, eAnimSetKnifeScuba, eAnimSetFisherman, eAnimSetHunter, eAnimSetHuntingBoat, eAnimSetBuoy },
		new int []{ eAnimSetPelican, eAnimSetMine, eAnimSetPenguin, eAnimSetFishingBoat, eAnimSetSub, eAnimSetTorpedo, eAnimSetDynamite },
		new int []{ eAnimSetBonus }
	};

	// animation sequence names
	public static String [][] animNames =
	{
		{ // sharks
			"shark-swim",
			"shark-turn",
			"shark-bite",
			"shark-charge",
			"shark-damage",
			"shark-death",
			"shark-wrestle"
		},
		{ // swimmer (male)
			"swimmermale-swim",
			"swimmermale-struck",
			"swimmermale-turn",
			"swimmermale-panic"
		},
		{ // tuna
			"tuna-swim",
			"tuna-damage",
			"tuna-turn"
		},
		{ // barracuda
			"barracuda-swim",
			"barracuda-damage",
			"barracuda-turn"
		},
		{ // sardine
			"sardine-swim"
		},
		{ // sailfish (large)
			"sailfish-swim",
			"sailfish-damage",
			"sailfish-turn"
		},
		{ // jellyfish
			"jellyfish-swim",
			"jellyfish-death"
		},
		{ // blowfish (medium)
			"puffer-swim",
			"puffer-damage",
			"puffer-turn",
			"puffer-puff",
			"puffer-puffswim",
			"puffer-puffturn"
		},
		{ // tropical fish
			"tropical1-swim",
			"tropical2-swim",
			"tropical3-swim"
		},
		{ // anglerfish
			"anglerfish-swim",
			"anglerfish-turn",
			"anglerfish-damage",
			"anglerfish-attack"
		},
		{ // pelican
			"bird1-fly",
			"bird-float"
		},
		{ // mine
			"mine-swim"
		},
		{ // swimmer (female)
			"swimmerfemale-swim",
			"swimmerfemale-struck",
			"swimmerfemale-turn",
			"swimmerfemale-panic"
		},
		{ // scuba diver
			"diverknife-swim",
			"diverknife-attack",
			"diverknife-struck",
			"diverknife-turn",
			"diverknife-tanks"
		},
		{ // penguin
			"penguin-anim-swim",
			"penguin-anim-glide",
			"penguin-anim-struck",
			"penguin-anim-turn"
		},
		{ // fishing boat
			"fishingboat-static"
		},
		{ // fisherman
			"fisherman-static",
			"fisherman-fall",
			"fisherman-struck",
			"fisherman-treadwater"
		},
		{ // blobfish
			"blobfish-swim",
			"blobfish-turn",
			"blobfish-damage"
		},
		{ // submarine
			"sub-static",
			"sub-turn",
			"sub-attack",
			"sub-destroyed",
			"sub-debris1",
			"sub-debris2"
		},
		{ // dynamite
			"dynamite-static"
		},
		{ // torpedo
			"sub-torpedo"
		},
		{ // hunter
			"hunter-static",
			"hunter-fall",
			"hunter-throw",
			"hunter-struck",
			"hunter-treadwater"
		},
		{ // hunting boat
			"huntingboat-static"
		},
		{ // bonus
			"bonus"
		},
		{ // buoy
			"buoy"
		}
	};

	// IDs for each animation sequence
	public static int [][] animID =
	{
		{
			eAnimSwim,
			eAnimTurn,
			eAnimBite,
			eAnimCharge,
			eAnimDamage,
			eAnimDie,
			eAnimShake
		},
		{
			eAnimSwim,
			eAnimDie,
			eAnimTurn,
			eAnimPanic
		},
		{
			eAnimSwim,
			eAnimDie,
			eAnimTurn
		},
		{
			eAnimSwim,
			eAnimDie,
			eAnimTurn
		},
		{
			eAnimSwim
		},
		{
			eAnimSwim,
			eAnimDie,
			eAnimTurn
		},
		{
			eAnimSwim,
			eAnimDie
		},
		{
			eAnimSwim,
			eAnimDie,
			eAnimTurn,
			eAnimAttack,
			eAnimPuffSwim,
			eAnimPuffTurn
		},
		{
			eAnimSwim,
			eAnimSwimExtra2,
			eAnimSwimExtra3
		},
		{
			eAnimSwim,
			eAnimTurn,
			eAnimDie,
			eAnimAttack
		},
		{
			eAnimFly,
			eAnimIdle
		},
		{
			eAnimIdle
		},
		{
			eAnimSwim,
			eAnimDie,
			eAnimTurn,
			eAnimPanic
		},
		{
			eAnimSwim,
			eAnimAttack,
			eAnimDie,
			eAnimTurn,
			eAnimPostDeath
		},
		{
			eAnimSwim,
			eAnimGlide,
			eAnimDie,
			eAnimTurn
		},
		{
			eAnimIdle
		},
		{
			eAnimIdle,
			eAnimFall,
			eAnimDie,
			eAnimSwim
		},
		{
			eAnimSwim,
			eAnimTurn,
			eAnimDie
		},
		{
			eAnimSwim,
			eAnimTurn,
			eAnimAttack,
			eAnimDie,
			eAnimPostDeath,
			eAnimPostDeath2
		},
		{
			eAnimIdle
		},
		{
			eAnimIdle
		},
		{
			eAnimIdle,
			eAnimFall,
			eAnimAttack,
			eAnimDie,
			eAnimSwim
		},
		{
			eAnimIdle
		},
		{
			eAnimIdle
		},
		{
			eAnimIdle
		}

	};

	/**
	 * All data and methods are static, so an instance carries no state of its own.
	 */
	public AnimData()
	{
	}

	//
	// Static methods

	private static void initAnimSet(int animSet, ImageSet imageSet)
	{
		// This range check logs and prints a stack trace but does not return, so execution goes on
		// to the array accesses below.
		if ((animSet < 0) || (animSet >= eNumAnimSets))
		{
			Log.i("HungryShark", "Assertion Failure: (animSet >= 0) && (animSet < eNumAnimSets)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/AnimData.java[464]");
			try
			{
				throw new Exception();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		int numAnims;
		// A fresh array replaces any earlier row, so calling again reloads the set from the new
		// ImageSet.
		numAnims = animNames[animSet].length;
		animSets[animSet] = new ImageSequence[numAnims];

		for(int i=0; i < numAnims; i++)
		{
			// Slot i lines up with animNames[animSet][i] and animID[animSet][i], and that is what
			// lets findAnim's result index this array.
			animSets[animSet][i] = imageSet.getImageSequence(animNames[animSet][i]);

			// A missing sequence is logged, but the null stays in its slot.
			if (animSets[animSet][i] == null)
				Log.i("HungryShark", "\n\n*******************************************************\ninitAnimSet: " +
						animNames[animSet][i] + " as="+ animSet +" i=" + i +
						"\n*******************************************************\n\n");

		}

	}

	public static void initAnimImageSet(int animImageSet, ImageSet imageSet)
	{
		if ((animImageSet < 0) || (animImageSet >= eNumAnimImageSets))
		{
			Log.i("HungryShark", "Assertion Failure: (animImageSet >= 0) && (animImageSet < eNumAnimImageSets)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/AnimData.java[479]");
			try
			{
				throw new Exception();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		int [] animSets;
		int numAnimSets;

		// Example: eAnimImageSetBigFish (2) loads barracuda, blobfish, jellyfish, sailfish and
		// tuna, all from the same ImageSet.
		animSets = imageSetAnimList[animImageSet];
		numAnimSets = animSets.length;

		for(int i=0; i < numAnimSets; i++)
			initAnimSet(animSets[i], imageSet);
	}

	/**
	 * Returns the position of the first entry equal to id in animID[animSet], which is also the
	 * index into animSets[animSet] and animNames[animSet]. Example: findAnim(eAnimSetBlobfish,
	 * eAnimDie) scans swim, turn and die, and returns 2, the slot loaded from "blobfish-damage".
	 */
	public static int findAnim(int animSet, int id)
	{
		if ((animSet < 0) || (animSet >= eNumAnimSets))
		{
			Log.i("HungryShark", "Assertion Failure: (animSet >= 0) && (animSet < eNumAnimSets)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/AnimData.java[493]");
			try
			{
				throw new Exception();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		int i;
		int numAnims;
		numAnims = animID[animSet].length;

		for(i=0; i < numAnims; i++)
		{
			if (animID[animSet][i] == id)
				return i;
		}

		// With no match, such as eAnimTurn for the sardine set, the call logs and returns -1, so
		// callers must test the result before indexing animSets.
		Log.i("HungryShark", "\n\n*******************************************************\nfindAnim: as=" + animSet +" id=" + id +
			"\n*******************************************************\n\n");
		return -1;
	}



}
