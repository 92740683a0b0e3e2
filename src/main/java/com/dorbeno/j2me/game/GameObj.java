package com.dorbeno.j2me.game;
import com.dorbeno.j2me.lib.sys.FixedPoint;

/**
 * Shared tuning constants and global game state. Names starting with cfp are 16.16 fixed-point
 * constants, so 1<<16 is 1.0. Names starting with fp are fixed-point variables, and names starting
 * with c are plain integers. Because every mutable field here is static, one value is shared by
 * all objects.
 */
class GameObj {

	//================
	// Fixed point parameters
	//================
	// Water parameters
	public static final int cfpWaterHeight									= FixedPoint.stringToFP("2.0");
	/**
	 * 2<<16 is 2.0 in fixed point, so the safe surfacing height is 2.0 + 2.0 = 4.0.
	 */
	public static final int cfpSafeWaterHeight								= cfpWaterHeight + (2<<16);			// Water level the player can safely surface at, slightly above the water height
	public static final int cfpHealthWarningLevelLow						= FixedPoint.stringToFP("40");
	public static final int cfpHealthWarningLevelCritical					= FixedPoint.stringToFP("20");

	// Poisoning
	public static final int cfpJellyfishPoisonAmount						= FixedPoint.stringToFP("20");		// Amount to decrease it by
	public static final int cfpPlayerPoisonTime								= FixedPoint.stringToFP("2.5");		// Time it takes to poison and recover
	/**
	 * This is a fixed-point divide. The amount is widened to long before the extra <<16 because
	 * 20.0 shifted again (20 * 2^32) does not fit in an int. It gives 20.0 / 2.5 = 8.0 health per
	 * second. The poison time must be nonzero, or class initialisation throws ArithmeticException.
	 */
	public static final int cfpPlayerPoisonRate								= (int)((((long)cfpJellyfishPoisonAmount)<<16)/cfpPlayerPoisonTime);
	public static final int cfpPlayerDamageTintTime							= FixedPoint.stringToFP("1");

	// Shark parameters
	public static final int cfpSharkMouthOffsetX							= FixedPoint.stringToFP("3");		// Position of the mouth from the centre of the shark
	public static final int cfpSharkMouthOffsetY							= FixedPoint.stringToFP("1");

	public static final int cfpSharkBiteRange								= FixedPoint.stringToFP("4");		// Distance from the shark's mouth bites will occur
	public static final int cfpSharkBitePredictTime							= FixedPoint.stringToFP("0.2");		// Time into the future to predict player position for biting
	/**
	 * 1<<17 is 2.0.
	 */
	public static final int cfpBiteRateScale								= 1<<17;

	/**
	 * 1.0 for the small shark and 2.0 for the large one.
	 */
	public static final int cfpSharkShakeSpeedSmall							= 1<<16;
	public static final int cfpSharkShakeSpeedLarge							= 1<<17;

	// Basic AI parameters
	public static final int cfpDefaultMinChaseDist							= FixedPoint.stringToFP("8");
	// Squared minimum chase distance (fixed point multiply)
	public static final int cfpDefaultMinChaseDist2							= ((cfpDefaultMinChaseDist ^ cfpDefaultMinChaseDist) & 0x8000000) != 0
																				? -(int)((((long)-cfpDefaultMinChaseDist) * cfpDefaultMinChaseDist) >> 16)
																				: (int)((((long)cfpDefaultMinChaseDist) * cfpDefaultMinChaseDist) >> 16);
	public static final int cfpDefaultSeeSharkRangeX						= FixedPoint.stringToFP("12.5");
	public static final int cfpDefaultSeeSharkRangeY						= FixedPoint.stringToFP("8.0");
	public static final int cfpDefaultEvadeSharkRange						= FixedPoint.stringToFP("25");


	// Swarm parameters
	public static final int cfpSwarmSeeSharkRangeX							= FixedPoint.stringToFP("6");
	public static final int cfpSwarmSeeSharkRangeY							= FixedPoint.stringToFP("6");
	public static final int cfpSwarmEvadeSharkRange							= FixedPoint.stringToFP("12");

	// Blowfish parameters
	public static final int cfpBlowfishSeeSharkRangeX						= FixedPoint.stringToFP("10");
	public static final int cfpBlowfishSeeSharkRangeY						= FixedPoint.stringToFP("4");

	// Diver parameters
	public static final int cfpDiverSeeSharkRangeX							= FixedPoint.stringToFP("4");
	public static final int cfpDiverSeeSharkRangeY							= FixedPoint.stringToFP("4");


	// Bird parameters
	public static final int cfpBirdSeeSharkRangeX							= FixedPoint.stringToFP("15");
	public static final int cfpBirdSeeSharkRangeY							= FixedPoint.stringToFP("3");

	// Submarine parameters
	public static final int cfpSubSeeSharkRangeX							= FixedPoint.stringToFP("15");
	public static final int cfpSubSeeSharkRangeY							= FixedPoint.stringToFP("3");
	/**
	 * 3<<16 is 3.0.
	 */
	public static final int cfpSubChaseToggleTime							= 3<<16;

	// Submarine debris parameters
	public static final int cfpSubDebrisFallSpeedX							= 1<<16;
	public static final int cfpSubDebrisFallSpeedY1							= 2<<16;
	public static final int cfpSubDebrisFallSpeedY2							= 3<<16;
	public static final int cfpSubDebrisSeparationOffsetX					= 7<<16;

	// Shark death parameters
	public static final int cfpMouthDeathLimitX								= FixedPoint.stringToFP("1");
	/**
	 * A zero Y limit means the vertical offset must reach the mouth exactly.
	 */
	public static final int cfpMouthDeathLimitY								= FixedPoint.stringToFP("0");
	public static final int cfpMouthDeathSuckInRate							= FixedPoint.stringToFP("8");

	// Swallowing parameters
	public static final int cfpSwallowStartTime								= FixedPoint.stringToFP("0.25");	// The time after biting where other objects inside his mouth get swallowed
	public static final int cfpSwallowRate									= FixedPoint.stringToFP("6");		// Speed at which objects are pulled into the mouth
	public static final int cfpSwallowMaxRange								= FixedPoint.stringToFP("4");

	// Death parameters
	public static final int cfpDefaultDeathTime								= FixedPoint.stringToFP("1");
	public static final int cfpGibSinkSpeed									= FixedPoint.stringToFP("4");
	public static final int cfpDefaultPostDeathTime							= FixedPoint.stringToFP("3");
	public static final int cfpSubPostDeathTime								= FixedPoint.stringToFP("5");
	public static final int cfpSharkDrownSpeed								= FixedPoint.stringToFP("2");

	public static final int cfpDeathFadeTime								= FixedPoint.stringToFP("0.5");
	public static final int cfpPostDeathFadeTime							= FixedPoint.stringToFP("1");
	/**
	 * 0x100000000 is 1.0 * 1.0 in 16.16 before the shift back, so this is the reciprocal of the
	 * fade time. For example, 2^32 / 0.5 (raw 32768) = 131072, which is 2.0 per second, and the
	 * 1.0 post-death fade below gives 1.0 per second. A zero time throws during class
	 * initialisation. A time of 2 raw units or less overflows the int cast.
	 */
	public static final int cfpDeathFadeRate								= (int)(0x100000000L/cfpDeathFadeTime);
	public static final int cfpPostDeathFadeRate							= (int)(0x100000000L/cfpPostDeathFadeTime);

	// Boat physics parameters
	public static final int cfpBoatBobbingRangeY							= FixedPoint.stringToFP("0.25");
	public static final int cfpBoatBobbingRangeRot							= FixedPoint.stringToFP("2.0");
	public static final int cfpBoatBobbingRate								= FixedPoint.stringToFP("100");
	public static final int cfpBuoyBobbingRangeY							= FixedPoint.stringToFP("0.5");
	public static final int cfpBuoyBobbingRangeRot							= FixedPoint.stringToFP("4.0");
	public static final int cfpBuoyBobbingRate								= FixedPoint.stringToFP("100");

	public static final int cfpBoatMaxJoltRange								= FixedPoint.stringToFP("1.0");
	/**
	 * A negative fixed-point direction, -0.7.
	 */
	public static final int cfpBoatJoltMinYDir								= FixedPoint.stringToFP("-0.7");
	public static final int cfpBoatBigJoltSpeed								= FixedPoint.stringToFP("20");
	public static final int cfpBoatJoltTime									= FixedPoint.stringToFP("1.0");

	public static final int cfpFishermanFallSpeedX							= FixedPoint.stringToFP("6.0");
	public static final int cfpFishermanTreadWaterOffsetY					= FixedPoint.stringToFP("1");	// Y offset from the water level to place the guy while treading water

	public static final int cfpBoatCollOffsetX								= FixedPoint.stringToFP("6");
	public static final int cfpBoatCollOffsetY								= FixedPoint.stringToFP("2");

	public static final int cfpSubCollOffsetX								= FixedPoint.stringToFP("4");
	public static final int cfpSubCollOffsetY								= FixedPoint.stringToFP("2");
	
	public static final int cfpMineBobbingRangeY							= FixedPoint.stringToFP("0.5");
	public static final int cfpMineBobbingRate								= FixedPoint.stringToFP("100");
	public static final int cfpMineCollOffsetX								= FixedPoint.stringToFP("3");
	public static final int cfpMineCollOffsetY								= FixedPoint.stringToFP("2");

	// Pelican physics parameters
	public static final int cfpPelicanBobbingRangeY							= FixedPoint.stringToFP("0.2");
	public static final int cfpPelicanBobbingRate							= FixedPoint.stringToFP("100");
	public static final int cfpPelicanFlySpeedXMin							= FixedPoint.stringToFP("5");	// Base fly speed
	public static final int cfpPelicanFlySpeedXMax							= FixedPoint.stringToFP("6");	// Base fly speed
	public static final int cfpPelicanFlySpeedYMin							= FixedPoint.stringToFP("4");
	public static final int cfpPelicanFlySpeedYMax							= FixedPoint.stringToFP("5");
	public static final int cfpPelicanBigCollBoxHeight						= FixedPoint.stringToFP("2");
	public static final int cfpPelicanBigScoreHeight						= FixedPoint.stringToFP("3.5");

	//=================
	// Physics parameters
	//=================
	public static final int cfpPlayerBigSplashSpeed							= 10<<16;
	public static final int cfpPersonCloseToSurfaceRange					= 2<<16;		// Depth range within which a person counts as close to the surface

	/**
	 * The wake band runs from -1.0 to 0.5 (1<<15).
	 */
	public static final int cfpSharkWakePosYMin								= -(1<<16);
	public static final int cfpSharkWakePosYMax								= 1<<15;
	public static final int cfpSharkWakeSpeedXMin							= 10<<16;		// Minimum X speed for the shark to make a wake

	// Returning a beached player to the sand
	public static final int cfpBeachCorrectionSpeed							= 25<<16;
	public static final int cfpBeachCorrectionOffsetY						= 2<<16;

	// Collision reaction blending
	public static final int cfpCollReactBlendTime							= 1<<16;
	public static final int cfpCollReactBlendRate							= 1<<16;

	// Number of frames a collision is temporarily ignored
	public static final int cMaxTempCollIgnoreFrames						= 3;

	// Flap Cycles = how many cycles of the flap animation to do on idle
	public static final int cPenguinNumFlapCycles							= 2;
	public static final int cPenguinNumGlideCycles							= 5;
	/**
	 * Plain integer points, not fixed point.
	 */
	public static final int cPointsForFlyingPelican							= 60;

	//===========
	// Swimmer splash parameters
	//===========
	public static final int cSwimmerRandomSplashPerc						= 25;
	/**
	 * 1<<17 is 2.0.
	 */
	public static final int cfpSwimmerSplashOffsetX							= 1<<17;

	//===========
	// Animation lunge/shoot parameters
	//===========
	public static final int cfpLungeSpeed									= 1<<21;

	//================
	// Projectile parameters
	//================
	// projectile / throwing / firing parameters
	public static final int cfpDynamiteRotSpeedWater						= 1<<23;
	/**
	 * 1<<25 is 512.0, against 128.0 (1<<23) in water.
	 */
	public static final int cfpDynamiteRotSpeedAir							= 1<<25;
	public static final int cfpDynamiteGravity								= 20<<16;
	public static final int cfpDynamiteLaunchOffsetX						= 1<<16;
	public static final int cfpDynamiteLaunchOffsetY						= 1<<17;
	/**
	 * The launch speed is picked between 7.0 and 8.0 on each axis.
	 */
	public static final int cfpDynamiteLaunchSpeedXMin						= 7<<16;
	public static final int cfpDynamiteLaunchSpeedXMax						= 8<<16;
	public static final int cfpDynamiteLaunchSpeedYMin						= 7<<16;
	public static final int cfpDynamiteLaunchSpeedYMax						= 8<<16;
	/**
	 * 1<<20 is 16.0.
	 */
	public static final int cfpTorpedoLaunchSpeed							= 1<<20;
	/**
	 * 1<<18 is 4.0.
	 */
	public static final int cfpDynamiteFallSpeedWater						= 1<<18;
	/**
	 * Each fire delay is 2.0 (1<<17).
	 */
	public static final int cfpSubFireDelay									= 1<<17;
	public static final int cfpSubInitFireDelay								= 1<<17;
	public static final int cfpHunterFireDelay								= 1<<17;

	/**
	 * 1<<18 is 4.0.
	 */
	public static final int cfpLungeEndSpeed								= 1<<18;

	//================
	// Player states
	//================
	public static GameLogic game											= null;	// Global reference to main game engine
	public static boolean playerBeached										= false;
	public static int fpBeachedTextLockTimer								= 0;
	/**
	 * Static ints without an initialiser start at 0, the same as the explicitly zeroed fields
	 * around them.
	 */
	public static int fpPlayerNoBreachTimer;

	// Shark / player gameplay states
	public static boolean playerChargeLock									= false;
	/**
	 * Level, factor and scale start at 0 until gameplay code sets them.
	 */
	public static int fpPlayerChargeLevel;
	public static int fpPlayerChargeFactor;
	public static int fpPlayerChargeScale;
	public static int fpPlayerChargeTime									= 0;

	public static int fpPlayerPoisonTimeRemaining							= 0;
	public static int fpPlayerDamageTintTimeRemaining						= 0;
	public static int fpPlayerShakeSpeedScale;

	public static final int cfpChargeDrainRate								= FixedPoint.stringToFP("0.3");
	public static final int cfpChargeRestoreRate							= FixedPoint.stringToFP("0.1");

	public static final int cfpPlayerChargeMinStart							= FixedPoint.stringToFP("0.05");
	public static final int cfpSmallSharkChargeScale						= FixedPoint.stringToFP("0.5");

	public static int playerShakeCount										= 0;
	public static int playerNumShakesRequired								= 0;

	public static int playerTotalEaten										= 0;

	public static int sharkLevel											= 0;
	public static int fpSharkLevelFrac;
	/**
	 * A plain count of levels; the level fraction is the fixed-point counterpart of sharkLevel.
	 */
	public static final int cNumSharkLevels									= 10;

	//================
	// Object array element definitions
	//================
	public static final int eDataType										= 0;	// General info
	public static final int eDataSpeedMin									= 1;
	public static final int eDataSpeedMax									= 2;
	public static final int eDataEvadeSpeed									= 3;
	public static final int eDataWanderRangeX								= 4;
	public static final int eDataWanderRangeY								= 5;
	public static final int eDataMaxRot										= 6;
	public static final int eDataDieType									= 7;
	public static final int eDataBloodType									= 8;
	public static final int eDataFlags										= 9;
	public static final int eDataScaleMin									= 10;
	public static final int eDataScaleMax									= 11;
	public static final int eDataShakeMin									= 12;
	public static final int eDataShakeMax									= 13;
	public static final int eDataShakeSpeedScale							= 14;
	public static final int eDataPoints										= 15;
	public static final int eDataHealthGain									= 16;
	public static final int eDataDamage										= 17;
	public static final int eDataMultiKillType								= 18;
	public static final int eDataSoundDieMin								= 19;
	public static final int eDataSoundDieMax								= 20;
	public static final int eDataAchKillType								= 21;

	//================
	// Object flags
	//================
	public static final int eFlagAtSurface									= 1;
	public static final int eFlagHorizontal									= 1<<1;
	public static final int eFlagHasTurnAnim								= 1<<2;
	public static final int eFlagCanGoAboveWater							= 1<<3;
	public static final int eFlagSwimLoopRegular							= 1<<4;	// some objects loop their animation with the swim anim
	public static final int eFlagBlendRot									= 1<<5;
	public static final int eFlagBigCollision								= 1<<6;	// Large collision object

	//================
	// Object types
	//================
	public static final int eTypeInvalid									= 0;
	public static final int eTypePlayer										= 1;
	public static final int eTypeFish										= 2;
	public static final int eTypePerson										= 3;
	public static final int eTypeBoat										= 4;
	public static final int eTypeSub										= 5;
	public static final int eTypeBird										= 6;
	public static final int eTypeMine										= 7;
	public static final int eTypeProjectile									= 8;
	public static final int eTypeBonus										= 9;
	public static final int eTypeBuoy										= 10;

	//================
	// Shark types
	//================
	public static final int eSharkPoints									= 0;
	public static final int eSharkSize										= 1;
	public static final int eSharkBitePower									= 2;
	public static final int eSharkMaxDepth									= 3;
	public static final int eSharkHitPoints									= 4;
	public static final int eSharkSpeed										= 5;
	public static final int eSharkHealthDrainRate							= 6;
	public static final int eSharkSizeCM									= 7;
	/**
	 * The count of the shark attribute indices 0 to 7 above. A new attribute needs the next index
	 * and this count raised by one.
	 */
	public static final int eSharkNumAttributes								= 8;

	//================
	// Bonus constants
	//================
	// bonus object types
	public static final int eNumBonusItems									= 10;
	public static final int eBonusAmphora									= 0;
	public static final int eBonusCarTyre									= 1;
	public static final int eBonusMoonOnAStick								= 2;
	public static final int eBonusNumberPlate								= 3;
	public static final int eBonusRoadCone									= 4;
	public static final int eBonusShoppingTrolley							= 5;
	public static final int eBonusSpaceHelmet								= 6;
	public static final int eBonusTrike										= 7;
	public static final int eBonusBoot										= 8;
	public static final int eBonusCrystalSkull								= 9;

	public static int playerNumBonusItemsCollected							= 0;
	public static int playerWhichBonusItemsCollected						= 0;

	//================
	// eDie things
	//================
	// die types
	public static final int eDieVanish										= 0;
	public static final int eDieStationary									= 1;
	public static final int eDieDrown										= 2;
	public static final int eDieInMouth										= 3;
	public static final int eDieSub											= 4;

	// player
	public static int fpPlayerDeathFallSpeed								= 0;

	// compound object anim types
	public static final int eCompoundNone									= 0;
	public static final int eCompoundParent									= 1;
	public static final int eCompoundChild									= 2;

	//================
	// Blood types
	//================
	public static final int eBloodNone										= 0;
	public static final int eBloodSmall										= 1;
	public static final int eBloodMedium									= 2;
	public static final int eBloodLarge										= 3;
	public static final int eBloodXLarge									= 4;
	public static final int eBloodJellyfish									= 5;
	/**
	 * This is not the number of blood types above, which is six (0 to 5). It is a separate count
	 * of 3.
	 */
	public static final int eBloodNumAttributes								= 3;

	/**
	 * These index the blood effect kinds, splat and gib.
	 */
	public static final int eBloodFXSplat									= 0;
	public static final int eBloodFXGib										= 1;

	public static final int eBloodRandomSpawnPerc							= 2;

	//================
	// AI types
	//================
	public static final int eAIStateNone									= 0;
	public static final int eAIStateIdle									= 1;
	public static final int eAIStateWander									= 2;
	public static final int eAIStateChase									= 3;
	public static final int eAIStateEvade									= 4;
	public static final int eAIStateDie										= 5;
	public static final int eAIStateFallOutOfBoat							= 6;
	public static final int eAIStatePuff									= 7;
	public static final int eAIStateFlyAway									= 8;
	public static final int eAIStateLunge									= 9;
	public static final int eAIStateSimpleAttack							= 10;
	public static final int eAIStateProjectileFly							= 11;

	//================
	// Animation types
	//================
	public static final int eAnimStateNone									= 0;
	public static final int eAnimStateIdle									= 1;
	public static final int eAnimStateSwim									= 2;
	public static final int eAnimStateTurn									= 3;
	public static final int eAnimStateBite									= 4;
	public static final int eAnimStateCharge								= 5;
	public static final int eAnimStateDamage								= 6;
	public static final int eAnimStateDie									= 7;
	public static final int eAnimStateFall									= 8;
	public static final int eAnimStateShake									= 9;
	public static final int eAnimStatePuff									= 10;
	public static final int eAnimStateFly									= 11;
	public static final int eAnimStatePanic									= 12;
	public static final int eAnimStateLunge									= 13;
	public static final int eAnimStateSimpleAttack							= 14;
	public static final int eAnimStateShootAttack							= 15;
	public static final int eAnimStateThrowAttack							= 16;
	public static final int eAnimStatePostDeath								= 17;

	//================
	// Splash types
	//================
	public static final int eSplashNone										= -1;
	public static final int eSplashExitWater								= 0;
	public static final int eSplashExitWaterSmall							= 1;
	public static final int eSplashEnterWater								= 2;
	public static final int eSplashEnterWaterSmall							= 3;
	public static final int eSplashSwimmerGrabbed							= 4;
	public static final int eSplashSwimmerSwim								= 5;
	public static final int eSplashSharkWake								= 6;	// If shark swims too fast on the surface, he makes a wake trail

	//================
	// UI
	//================
	public static final int cfpTenThousand									= FixedPoint.stringToFP("10000");

}
