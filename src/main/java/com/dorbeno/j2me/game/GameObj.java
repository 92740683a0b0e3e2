/*
 * Models every entity in the game world, from the player's shark to fish, swimmers, boats, subs,
 * mines, bonus items and projectiles, together with the tuning constants, per-type tables and
 * player-wide statics they share. Each frame, process runs AI, animation state, sprite timing,
 * movement with tile collision, and culling, in that order. paint then draws the sprite when its
 * extents overlap the visible rectangle. Per-kind behaviour comes from the typeData row chosen by
 * animSet, and the shark's size, health and drain come from the sharkTable row chosen by
 * sharkLevel. Saving and loading write and read fields in one fixed order, storing links to other
 * objects as save IDs.
 */
package com.dorbeno.j2me.game;
import android.util.Log;
import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.GfxUtils;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Shared tuning constants and global game state. Names starting with cfp are 16.16 fixed-point
 * constants, so 1<<16 is 1.0. Names starting with fp are fixed-point variables, and names starting
 * with c are plain integers. The static fields hold the player's state and are shared by every
 * object; each instance is one game entity (player, fish, boat, sub, mine, projectile and others,
 * chosen by objType) with its own position, velocity and extents. The inline ternaries throughout
 * are 16.16 multiplies: the long product of the two operands shifted right by 16.
 */
class GameObj {

	//================
	// Fixed point parameters
	//================
	// Water parameters
	public static final int cfpWaterHeight									= FixedPoint.stringToFP("2.0");
	/**
	 * Depths grow downward, so this is 2.0 deeper than the surface, 4.0 in all. initNewObj and the
	 * evade state keep wander ranges and evade targets at or below it for types whose flags allow
	 * neither surface nor airborne movement.
	 */
	public static final int cfpSafeWaterHeight								= cfpWaterHeight + (2<<16);			// Water level the player can safely surface at, slightly above the water height
	/**
	 * Thresholds in 16.16 health units read by updatePlayerHeartbeatSound: health under 40.0
	 * starts the low heartbeat loop, and health under 20.0 starts the critical loop instead.
	 */
	public static final int cfpHealthWarningLevelLow						= FixedPoint.stringToFP("40");
	public static final int cfpHealthWarningLevelCritical					= FixedPoint.stringToFP("20");

	// Poisoning
	public static final int cfpJellyfishPoisonAmount						= FixedPoint.stringToFP("20");		// Amount to decrease it by
	/**
	 * Poisoning lasts this long; then fpPlayerPoisonTimeRemaining reaches zero and the extra drain
	 * stops.
	 */
	public static final int cfpPlayerPoisonTime								= FixedPoint.stringToFP("2.5");		// Time it takes to poison and recover
	/**
	 * Extra health drain per second while poisoned, so the whole jellyfish amount is lost over the
	 * poison time. 20.0 shifted up 16 bits and divided by 2.5 gives 524288, that is 8.0 per
	 * second, and 8.0 times 2.5 seconds is 20.0.
	 */
	public static final int cfpPlayerPoisonRate								= (int)((((long)cfpJellyfishPoisonAmount)<<16)/cfpPlayerPoisonTime);
	/**
	 * A damage hit sets fpPlayerDamageTintTimeRemaining to this. updatePlayer fades the red tint
	 * out over one second, unless poison is already tinting the shark.
	 */
	public static final int cfpPlayerDamageTintTime							= FixedPoint.stringToFP("1");

	// Shark parameters
	public static final int cfpSharkMouthOffsetX							= FixedPoint.stringToFP("3");		// Position of the mouth from the centre of the shark
	public static final int cfpSharkMouthOffsetY							= FixedPoint.stringToFP("1");

	/**
	 * refreshMouthPos and biteKill scale this by the shark's fpScale, so a shark at scale 0.5
	 * bites within a 2.0 square centred on its mouth.
	 */
	public static final int cfpSharkBiteRange								= FixedPoint.stringToFP("4");		// Distance from the shark's mouth bites will occur
	/**
	 * checkPlayerBite shifts both the mouth box and each target's box by velocity times 0.2. A
	 * shark moving at 10.0 per second therefore tests a box 2.0 ahead of where its mouth is now.
	 */
	public static final int cfpSharkBitePredictTime							= FixedPoint.stringToFP("0.2");		// Time into the future to predict player position for biting
	public static final int cfpBiteRateScale								= 1<<17;

	public static final int cfpSharkShakeSpeedSmall							= 1<<16;
	public static final int cfpSharkShakeSpeedLarge							= 1<<17;

	// Basic AI parameters
	public static final int cfpDefaultMinChaseDist							= FixedPoint.stringToFP("8");
	// Squared minimum chase distance (fixed point multiply)
	public static final int cfpDefaultMinChaseDist2							= ((cfpDefaultMinChaseDist ^ cfpDefaultMinChaseDist) & 0x8000000) != 0
																				? -(int)((((long)-cfpDefaultMinChaseDist) * cfpDefaultMinChaseDist) >> 16)
																				: (int)((((long)cfpDefaultMinChaseDist) * cfpDefaultMinChaseDist) >> 16);
	/**
	 * Default sight box used by checkEvade: an object reacts only when the shark is within 12.5
	 * horizontally and, in the same test, within 8.0 vertically.
	 */
	public static final int cfpDefaultSeeSharkRangeX						= FixedPoint.stringToFP("12.5");
	public static final int cfpDefaultSeeSharkRangeY						= FixedPoint.stringToFP("8.0");
	/**
	 * Passed to aiGotoStateEvade as fpAIMaxChaseRange; the evade state keeps running only while
	 * the threat stays within this distance on both axes.
	 */
	public static final int cfpDefaultEvadeSharkRange						= FixedPoint.stringToFP("25");


	// Swarm parameters
	public static final int cfpSwarmSeeSharkRangeX							= FixedPoint.stringToFP("6");
	public static final int cfpSwarmSeeSharkRangeY							= FixedPoint.stringToFP("6");
	/**
	 * Swarm types (animSets 1, 2, 4 and 12 in checkEvade) spot the shark in a 6 by 6 box and drop
	 * out of evading once it is more than 12.0 away on either axis.
	 */
	public static final int cfpSwarmEvadeSharkRange							= FixedPoint.stringToFP("12");

	// Blowfish parameters
	public static final int cfpBlowfishSeeSharkRangeX						= FixedPoint.stringToFP("10");
	/**
	 * Blowfish (animSet 7) see 10.0 across but only 4.0 up or down. Seeing the shark makes them
	 * puff rather than flee, and only when they face it.
	 */
	public static final int cfpBlowfishSeeSharkRangeY						= FixedPoint.stringToFP("4");

	// Diver parameters
	public static final int cfpDiverSeeSharkRangeX							= FixedPoint.stringToFP("4");
	/**
	 * Divers (animSet 13) react only when the shark is within 4.0 on both axes, and then attack if
	 * facing it.
	 */
	public static final int cfpDiverSeeSharkRangeY							= FixedPoint.stringToFP("4");


	// Bird parameters
	public static final int cfpBirdSeeSharkRangeX							= FixedPoint.stringToFP("15");
	/**
	 * Pelican sight box used in the idle state: a bobbing bird flies off once the shark is within
	 * 15.0 across and 3.0 vertically.
	 */
	public static final int cfpBirdSeeSharkRangeY							= FixedPoint.stringToFP("3");

	// Submarine parameters
	public static final int cfpSubSeeSharkRangeX							= FixedPoint.stringToFP("15");
	public static final int cfpSubSeeSharkRangeY							= FixedPoint.stringToFP("3");
	/**
	 * 3.0 seconds. The sub chase state toggles between approaching and holding position on this
	 * period, written there as 3*65536 and 196608.
	 */
	public static final int cfpSubChaseToggleTime							= 3<<16;

	// Submarine debris parameters
	public static final int cfpSubDebrisFallSpeedX							= 1<<16;
	public static final int cfpSubDebrisFallSpeedY1							= 2<<16;
	public static final int cfpSubDebrisFallSpeedY2							= 3<<16;
	/**
	 * The sub death split in updateAnimState uses these values as literals: the halves drift 1.0
	 * apart sideways, sink at 2.0 and 3.0, and start 7.0 apart.
	 */
	public static final int cfpSubDebrisSeparationOffsetX					= 7<<16;

	// Shark death parameters
	public static final int cfpMouthDeathLimitX								= FixedPoint.stringToFP("1");
	public static final int cfpMouthDeathLimitY								= FixedPoint.stringToFP("0");
	public static final int cfpMouthDeathSuckInRate							= FixedPoint.stringToFP("8");

	// Swallowing parameters
	public static final int cfpSwallowStartTime								= FixedPoint.stringToFP("0.25");	// The time after biting where other objects inside his mouth get swallowed
	public static final int cfpSwallowRate									= FixedPoint.stringToFP("6");		// Speed at which objects are pulled into the mouth
	public static final int cfpSwallowMaxRange								= FixedPoint.stringToFP("4");

	// Death parameters
	public static final int cfpDefaultDeathTime								= FixedPoint.stringToFP("1");
	public static final int cfpGibSinkSpeed									= FixedPoint.stringToFP("4");
	/**
	 * Post-death state 17 deletes an object once fpAnimStateTime passes this; subs use
	 * cfpSubPostDeathTime instead.
	 */
	public static final int cfpDefaultPostDeathTime							= FixedPoint.stringToFP("3");
	public static final int cfpSubPostDeathTime								= FixedPoint.stringToFP("5");
	/**
	 * Entering death state 7 copies this into fpPlayerDeathFallSpeed for the player.
	 */
	public static final int cfpSharkDrownSpeed								= FixedPoint.stringToFP("2");

	public static final int cfpDeathFadeTime								= FixedPoint.stringToFP("0.5");
	public static final int cfpPostDeathFadeTime							= FixedPoint.stringToFP("1");
	/**
	 * Fade rates as alpha per second, computed as 1.0 in 32.32 divided by the fade time.
	 * 0x100000000 / 32768 is 131072, so the death fade removes 2.0 per second and empties full
	 * alpha in 0.5 s; the post-death rate comes out at 1.0.
	 */
	public static final int cfpDeathFadeRate								= (int)(0x100000000L/cfpDeathFadeTime);
	public static final int cfpPostDeathFadeRate							= (int)(0x100000000L/cfpPostDeathFadeTime);

	// Boat physics parameters
	public static final int cfpBoatBobbingRangeY							= FixedPoint.stringToFP("0.25");
	/**
	 * Rotation swing of the bobbing boat in angle units. 2.0 is 131072 of the 16777216 units in a
	 * full turn, just under three degrees either way.
	 */
	public static final int cfpBoatBobbingRangeRot							= FixedPoint.stringToFP("2.0");
	/**
	 * Angles are 24-bit (masked with 0xffffff, so 0x400000 is a quarter turn). A bob rate of 100.0
	 * advances the phase by 6553600 units, about 0.39 of a turn, each second.
	 */
	public static final int cfpBoatBobbingRate								= FixedPoint.stringToFP("100");
	public static final int cfpBuoyBobbingRangeY							= FixedPoint.stringToFP("0.5");
	/**
	 * Buoys swing twice as far as boats, 4.0 angle units or about 5.6 degrees, and bob twice as
	 * high.
	 */
	public static final int cfpBuoyBobbingRangeRot							= FixedPoint.stringToFP("4.0");
	public static final int cfpBuoyBobbingRate								= FixedPoint.stringToFP("100");

	/**
	 * A jolt lifts the boat by at most this much times fpJoltScale, tracing half a sine wave over
	 * the jolt.
	 */
	public static final int cfpBoatMaxJoltRange								= FixedPoint.stringToFP("1.0");
	/**
	 * Jolts happen only when the shark's normalised direction has a y of -0.7 or less, that is,
	 * when it is rising mostly straight up into the hull.
	 */
	public static final int cfpBoatJoltMinYDir								= FixedPoint.stringToFP("-0.7");
	/**
	 * At or above this speed while boosting, the jolt is at full scale and throws the fisherman
	 * out. Slower hits scale the jolt by speed over 20.0, so 10.0 gives 0.5.
	 */
	public static final int cfpBoatBigJoltSpeed								= FixedPoint.stringToFP("20");
	/**
	 * fpJoltPhase starts at 1.0 and drops by this rate times dt, so each jolt lasts one second.
	 */
	public static final int cfpBoatJoltTime									= FixedPoint.stringToFP("1.0");

	/**
	 * aiGotoStateFallOutOfBoat sets the x velocity to minus this, so the thrown fisherman moves in
	 * negative x whichever way he faces.
	 */
	public static final int cfpFishermanFallSpeedX							= FixedPoint.stringToFP("6.0");
	/**
	 * With the water at 2.0, a person whose fall animation ends is placed at 3.0.
	 */
	public static final int cfpFishermanTreadWaterOffsetY					= FixedPoint.stringToFP("1");	// Y offset from the water level to place the guy while treading water

	/**
	 * Boat hits are tested against the boat's extents shrunk by these offsets, scaled by the
	 * shark's size: narrowed by 6.0 split between both ends, and shortened by 2.0 at the bottom.
	 */
	public static final int cfpBoatCollOffsetX								= FixedPoint.stringToFP("6");
	public static final int cfpBoatCollOffsetY								= FixedPoint.stringToFP("2");

	/**
	 * Subs shrink by these on both axes, half on each side, before the shark test.
	 */
	public static final int cfpSubCollOffsetX								= FixedPoint.stringToFP("4");
	public static final int cfpSubCollOffsetY								= FixedPoint.stringToFP("2");
	
	/**
	 * Mine bob amplitude and rate. The mine collision offsets shrink the shark's box rather than
	 * the mine's.
	 */
	public static final int cfpMineBobbingRangeY							= FixedPoint.stringToFP("0.5");
	public static final int cfpMineBobbingRate								= FixedPoint.stringToFP("100");
	public static final int cfpMineCollOffsetX								= FixedPoint.stringToFP("3");
	public static final int cfpMineCollOffsetY								= FixedPoint.stringToFP("2");

	// Pelican physics parameters
	public static final int cfpPelicanBobbingRangeY							= FixedPoint.stringToFP("0.2");
	public static final int cfpPelicanBobbingRate							= FixedPoint.stringToFP("100");
	/**
	 * Pelicans bob 0.2 while idle and fly off at a random 5 to 6 across and 4 to 5 upward.
	 */
	public static final int cfpPelicanFlySpeedXMin							= FixedPoint.stringToFP("5");	// Base fly speed
	public static final int cfpPelicanFlySpeedXMax							= FixedPoint.stringToFP("6");	// Base fly speed
	public static final int cfpPelicanFlySpeedYMin							= FixedPoint.stringToFP("4");
	public static final int cfpPelicanFlySpeedYMax							= FixedPoint.stringToFP("5");
	/**
	 * getExtents doubles a flying pelican's box once it is more than 2.0 above the surface.
	 * biteKill treats one more than 3.5 above as airborne, giving the 60-point score and message.
	 */
	public static final int cfpPelicanBigCollBoxHeight						= FixedPoint.stringToFP("2");
	public static final int cfpPelicanBigScoreHeight						= FixedPoint.stringToFP("3.5");

	//=================
	// Physics parameters
	//=================
	public static final int cfpPlayerBigSplashSpeed							= 10<<16;
	public static final int cfpPersonCloseToSurfaceRange					= 2<<16;		// Depth range within which a person counts as close to the surface

	/**
	 * updatePlayer spawns a wake when the shark is between 0.5 above and 1.0 below the surface and
	 * moving faster than 10.0 across; it writes the same numbers as literals.
	 */
	public static final int cfpSharkWakePosYMin								= -(1<<16);
	public static final int cfpSharkWakePosYMax								= 1<<15;
	public static final int cfpSharkWakeSpeedXMin							= 10<<16;		// Minimum X speed for the shark to make a wake

	// Returning a beached player to the sand
	public static final int cfpBeachCorrectionSpeed							= 25<<16;
	/**
	 * collReactBeached uses 25.0 across, written there as 1600<<10, for its slide back toward the
	 * last good position.
	 */
	public static final int cfpBeachCorrectionOffsetY						= 2<<16;

	// Collision reaction blending
	public static final int cfpCollReactBlendTime							= 1<<16;
	public static final int cfpCollReactBlendRate							= 1<<16;

	// Number of frames a collision is temporarily ignored
	public static final int cMaxTempCollIgnoreFrames						= 3;

	// Flap Cycles = how many cycles of the flap animation to do on idle
	public static final int cPenguinNumFlapCycles							= 2;
	public static final int cPenguinNumGlideCycles							= 5;
	public static final int cPointsForFlyingPelican							= 60;

	//===========
	// Swimmer splash parameters
	//===========
	public static final int cSwimmerRandomSplashPerc						= 25;
	/**
	 * A person near the surface splashes with a 25 percent chance per frame, 2.0 to one side or
	 * the other; updateAnimState uses these numbers as literals.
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
	 * Dynamite spin in angle units per second. The air value 0x2000000 is two full turns and the
	 * water value 0x800000 is half a turn. The projectile state uses these as literals, as it does
	 * the 20.0 gravity.
	 */
	public static final int cfpDynamiteRotSpeedAir							= 1<<25;
	public static final int cfpDynamiteGravity								= 20<<16;
	public static final int cfpDynamiteLaunchOffsetX						= 1<<16;
	public static final int cfpDynamiteLaunchOffsetY						= 1<<17;
	/**
	 * initDynamite throws at a random 7 to 8 outward and 7 to 8 upward, starting 1.0 ahead of the
	 * thrower and 2.0 above it.
	 */
	public static final int cfpDynamiteLaunchSpeedXMin						= 7<<16;
	public static final int cfpDynamiteLaunchSpeedXMax						= 8<<16;
	public static final int cfpDynamiteLaunchSpeedYMin						= 7<<16;
	public static final int cfpDynamiteLaunchSpeedYMax						= 8<<16;
	/**
	 * 16.0 per second; initTorpedo scales the unit vector toward the player by this.
	 */
	public static final int cfpTorpedoLaunchSpeed							= 1<<20;
	public static final int cfpDynamiteFallSpeedWater						= 1<<18;
	/**
	 * Fire delays of 2.0 seconds, matching the literal 131072 used when subs and cannons fire.
	 */
	public static final int cfpSubFireDelay									= 1<<17;
	public static final int cfpSubInitFireDelay								= 1<<17;
	public static final int cfpHunterFireDelay								= 1<<17;

	/**
	 * The speed, 4.0, that a lunge ends at when its animation finishes.
	 */
	public static final int cfpLungeEndSpeed								= 1<<18;

	//================
	// Player states
	//================
	public static GameLogic game											= null;	// Global reference to main game engine
	/**
	 * Set by collReactBeached when the shark hits land while airborne. Tile collision is skipped
	 * while it is set. updatePlayer clears it and snaps the shark back to fpPlayerLastGoodPos once
	 * the shark is at or below the surface.
	 */
	public static boolean playerBeached										= false;
	/**
	 * Set to 1.0 when BEACHED! is shown and counted down each frame, so the message appears at
	 * most once per second.
	 */
	public static int fpBeachedTextLockTimer								= 0;
	/**
	 * While positive, updateMovement skips the surface crossing checks and their splashes. It is
	 * set to 0.5 s on re-entry and to 0.25 s when a non-boosting shark is held at the surface.
	 */
	public static int fpPlayerNoBreachTimer;

	// Shark / player gameplay states
	public static boolean playerChargeLock									= false;
	/**
	 * Boost bar from 0 to 1.0, drained while boosting and refilled when idle.
	 */
	public static int fpPlayerChargeLevel;
	/**
	 * Non-zero only while boosting. While it is set, animation runs at double speed, bites ignore
	 * puffed defences, and boat and sub hits can jolt or destroy them.
	 */
	public static int fpPlayerChargeFactor;
	public static int fpPlayerChargeScale;
	/**
	 * Grace time after the last frame the boost was held. Each held frame resets it to 0.1 s, and
	 * boosting continues until it runs below zero.
	 */
	public static int fpPlayerChargeTime									= 0;

	/**
	 * Seconds of poison left. While positive, health drains faster and the shark pulses green.
	 */
	public static int fpPlayerPoisonTimeRemaining							= 0;
	public static int fpPlayerDamageTintTimeRemaining						= 0;
	/**
	 * Slowest shake animation speed among the prey of the current bite; reset to 1.0 when no
	 * shakes are pending.
	 */
	public static int fpPlayerShakeSpeedScale;

	/**
	 * Boost bar drain and refill per second. A full bar lasts about 3.3 s of boosting and refills
	 * from empty in 10 s, or in 5 s with cheat 0 enabled.
	 */
	public static final int cfpChargeDrainRate								= FixedPoint.stringToFP("0.3");
	public static final int cfpChargeRestoreRate							= FixedPoint.stringToFP("0.1");

	public static final int cfpPlayerChargeMinStart							= FixedPoint.stringToFP("0.05");
	/**
	 * Charge factor at the smallest shark. It rises linearly to 1.0 at the top level through
	 * fpSharkLevelFrac.
	 */
	public static final int cfpSmallSharkChargeScale						= FixedPoint.stringToFP("0.5");

	/**
	 * Loops of the shake animation played so far, and the number the current bite needs. biteKill
	 * raises the requirement, and updateAnimState counts loops against it.
	 */
	public static int playerShakeCount										= 0;
	public static int playerNumShakesRequired								= 0;

	/**
	 * Total kills, with per-animSet counts in playerTotalSpecificEaten. Used for achievements and
	 * saved with the statics.
	 */
	public static int playerTotalEaten										= 0;

	/**
	 * Row of sharkTable in use. fpSharkLevelFrac is that row divided by the last row index,
	 * running from 0 to 1.0, and it scales shakes, shake speed and charge.
	 */
	public static int sharkLevel											= 0;
	public static int fpSharkLevelFrac;
	public static final int cNumSharkLevels									= 10;

	//================
	// Object array element definitions
	//================
	public static final int eDataType										= 0;	// General info
	/**
	 * Column indices of a typeData row. The code reads columns by number, for example 9 for flags,
	 * 15 for points and 17 for the damage dealt to the shark.
	 */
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
	/**
	 * Bits of typeData column 9, often tested in combination: flags & 9 means surface or airborne,
	 * flags & 3 forces horizontal-only movement, 0x10 selects forward-looping swim animations, and
	 * 0x40 selects big-box tile collision.
	 */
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
	/**
	 * Values of objType, copied by initNewObj from column 0 of the type row.
	 */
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
	/**
	 * Columns of a sharkTable row: score needed, fpScale, bite power, max depth, hit points as a
	 * plain integer, speed, health drained per second, and length in centimetres.
	 */
	public static final int eSharkSize										= 1;
	public static final int eSharkBitePower									= 2;
	public static final int eSharkMaxDepth									= 3;
	public static final int eSharkHitPoints									= 4;
	public static final int eSharkSpeed										= 5;
	public static final int eSharkHealthDrainRate							= 6;
	public static final int eSharkSizeCM									= 7;
	public static final int eSharkNumAttributes								= 8;

	//================
	// Bonus constants
	//================
	// bonus object types
	public static final int eNumBonusItems									= 10;
	/**
	 * Bonus item ids double as sprite frames and as bit positions in
	 * playerWhichBonusItemsCollected.
	 */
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

	/**
	 * Number of bonus items taken so far, which also indexes bonusItemScoreTable, and a bit set
	 * recording which ids were taken.
	 */
	public static int playerNumBonusItemsCollected							= 0;
	public static int playerWhichBonusItemsCollected						= 0;

	//================
	// eDie things
	//================
	// die types
	public static final int eDieVanish										= 0;
	/**
	 * Death methods held in column 7: vanish at once, play a death animation in place, sink, be
	 * held in the shark's mouth, or split in two as subs do.
	 */
	public static final int eDieStationary									= 1;
	public static final int eDieDrown										= 2;
	public static final int eDieInMouth										= 3;
	public static final int eDieSub											= 4;

	// player
	public static int fpPlayerDeathFallSpeed								= 0;

	// compound object anim types
	public static final int eCompoundNone									= 0;
	/**
	 * compoundObjType values. A parent and the child riding it point at each other through
	 * aiTargetObj.
	 */
	public static final int eCompoundParent									= 1;
	public static final int eCompoundChild									= 2;

	//================
	// Blood types
	//================
	public static final int eBloodNone										= 0;
	/**
	 * Column 8 values, which are also row indices of bloodTable; 0 means the type does not bleed.
	 */
	public static final int eBloodSmall										= 1;
	public static final int eBloodMedium									= 2;
	public static final int eBloodLarge										= 3;
	public static final int eBloodXLarge									= 4;
	public static final int eBloodJellyfish									= 5;
	public static final int eBloodNumAttributes								= 3;

	public static final int eBloodFXSplat									= 0;
	public static final int eBloodFXGib										= 1;

	public static final int eBloodRandomSpawnPerc							= 2;

	//================
	// AI types
	//================
	public static final int eAIStateNone									= 0;
	/**
	 * Values of aiState, set by the aiGotoState methods and dispatched in updateAIState.
	 */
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
	/**
	 * Values of animState. nextAnimState maps each one to an animation id, which may differ: state
	 * 8 plays animation 10, and states 10, 13 and 14 to 16 all play animation 9.
	 */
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
	/**
	 * splashType values for doSplashFX, each choosing an effect and, for some, a sound and
	 * vibration.
	 */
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


    /**
     * One row per animSet, 25 in all, laid out by the eData columns. For example, row 6: objType
     * 2, speed 2.0 to 4.0, evade 6.0, wander 25.0 across and 0 down, die type 3 (held in the
     * mouth), blood type 5, flags 18 (horizontal and forward swim loop), scale 0.5 to 1.0, shakes
     * 2 to 1 at speed 0.5, no points or health, and 35 damage.
     */
    public static int[][] typeData = {
        {1, 0, 0, 0, 0, 0, 2097152, 2, 3, 68, 65536, 65536, 0, 0, 65536, 0, 0, 0, -1, -1, -1, -1},
        {3, 131072, 262144, 786432, 1638400, 0, 0, 3, 4, 21, FixedPoint.stringToFP("1.15"),
            FixedPoint.stringToFP("1.15"), 6, 1, FixedPoint.stringToFP("0.15"), 100, 50, 0, -1, 2, 3, -1},
        {2, 786432, 1048576, 1048576, 1638400, 0, 1048576, 3, 3, 36, 49152, 81920, 4, 1,
            FixedPoint.stringToFP("0.6"), 50, 30, 0, -1, 4, 9, 1},
        {2, 131072, 262144, 1048576, 1638400, 786432, 1048576, 3, 2, 36, 49152, 65536, 3, 1,
            FixedPoint.stringToFP("0.8"), 20, 25, 0, 0, 4, 9, -1},
        {2, 2097152, 2097152, 524288, 1638400, 0, 4194304, 0, 1, 0, 49152, 65536, 0, 0, 65536, 5, 5, 0, -1, 4, 9, -1},
        {2, 1638400, 1966080, 1966080, FixedPoint.stringToFP("150"), 1048576, 1048576, 3, 3, 36, 65536, 81920, 8, 1,
            FixedPoint.stringToFP("0.5"), 200, 50, 20, -1, 4, 9, 0},
        {2, 131072, 262144, 393216, 1638400, 0, 0, 3, 5, 18, 32768, 65536, 2, 1, FixedPoint.stringToFP("0.5"), 0, 0,
            35, -1, 10, -1, -1},
        {2, 131072, 262144, 524288, 1638400, 786432, 1048576, 3, 2, 4, 49152, 65536, 4, 1,
            FixedPoint.stringToFP("0.7"), 80, 30, 25, 1, 4, 9, -1},
        {2, 131072, 262144, 786432, 524288, 262144, 2097152, 3, 1, 0, 49152, 65536, 1, 0,
            FixedPoint.stringToFP("0.85"), 10, 12, 0, 5, 4, 9, -1},
        {2, 131072, 262144, 524288, 1638400, 786432, 1048576, 3, 2, 36, 49152, 65536, 4, 1,
            FixedPoint.stringToFP("0.5"), 250, 40, 30, 2, 4, 9, -1},
        {6, 131072, 262144, 786432, 1638400, 0, 0, 3, 3, 8, 65536, 65536, 3, 1, FixedPoint.stringToFP("0.8"), 30,
            20, 0, 4, 25, 26, -1},
        {7, 0, 0, 0, 0, 0, 0, 0, 0, 8, 65536, 65536, 0, 0, 65536, 0, 0, 40, -1, -1, -1, -1},
        {3, 131072, 262144, 786432, 1638400, 0, 0, 3, 4, 21, FixedPoint.stringToFP("1.15"),
            FixedPoint.stringToFP("1.15"), 6, 1, FixedPoint.stringToFP("0.15"), 100, 50, 0, -1, 12, 13, -1},
        {3, 131072, 262144, 524288, 1638400, 786432, 1048576, 3, 4, 36, 65536, 65536, 8, 1,
            FixedPoint.stringToFP("0.15"), 300, 75, 30, -1, 29, -1, -1},
        {2, 655360, 983040, 1310720, 1638400, 786432, 1048576, 3, 2, 52, FixedPoint.stringToFP("0.9"), 65536, 6, 1,
            FixedPoint.stringToFP("0.8"), 125, 40, 0, -1, 27, -1, -1},
        {4, 0, 0, 0, 0, 0, 0, 0, 0, 8, 65536, 65536, 0, 0, 65536, 0, 0, 0, -1, -1, -1, -1},
        {3, 0, 0, 0, 0, 0, 0, 3, 4, 8, 65536, 65536, 8, 1, FixedPoint.stringToFP("0.15"), 200, 50, 0, -1, 2, 3, -1},
        {2, 131072, 262144, 786432, 1638400, 786432, 524288, 3, 2, 4, FixedPoint.stringToFP("0.9"), 65536, 3, 1,
            FixedPoint.stringToFP("0.6"), 500, 200, 0, 3, 0, -1, -1},
        {5, 327680, 327680, 327680, 1638400, 786432, 524288, 4, 0, 68, 98304, 98304, 8, 2,
            FixedPoint.stringToFP("0.3"), 1500, 0, 25, -1, -1, -1, -1},
        {8, 0, 0, 0, 0, 0, 4194304, 0, 0, 8, 65536, 65536, 0, 0, 65536, 0, 0, 60, -1, -1, -1, -1},
        {8, 0, 0, 0, 0, 0, 4194304, 0, 0, 0, 65536, 65536, 0, 0, 65536, 0, 0, 60, -1, -1, -1, -1},
        {3, 0, 0, 0, 0, 0, 0, 3, 4, 8, 65536, 65536, 8, 1, FixedPoint.stringToFP("0.15"), 400, 75, 0, -1, 2, 3, -1},
        {4, 0, 0, 0, 0, 0, 0, 0, 0, 8, 65536, 65536, 0, 0, 65536, 0, 0, 0, -1, -1, -1, -1},
        {9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 65536, 65536, 0, 0, 65536, 0, 0, 0, -1, 31, -1, -1},
        {10, 0, 0, 0, 0, 0, 0, 0, 0, 8, FixedPoint.stringToFP("0.8"), FixedPoint.stringToFP("0.8"), 0, 0, 65536, 0,
            0, 0, -1, -1, -1, -1},
    };

    /**
     * Indexed by blood type: two effect ids, one picked at random, and a percent chance in 16.16,
     * so 1638400 is a 25 percent chance per call. spawnRandomBlood returns before reading row 0.
     */
    public static int[][] bloodTable = {
        {},
        {6, 10, 1638400},
        {7, 11, 2621440},
        {8, 12, 3932160},
        {9, 12, 3932160},
        {22, 23, 2621440},
    };

    /**
     * Indexed by sharkLevel, with columns as in the eShark indices. Row 2 needs 1500 points, draws
     * the shark at 0.7 scale, gives 120 hit points and drains 3.0 health per second.
     * awardPointsAndHealth climbs no higher than row 9, so the last row is reached only when
     * setSharkLevel is called with it directly, as initPlayer does under cheat 0.
     */
    public static int[][] sharkTable = {
        {0, FixedPoint.stringToFP("0.5"), FixedPoint.stringToFP("0.4"),
            FixedPoint.stringToFP("0.3"), 100, 917504, FixedPoint.stringToFP("2.25"), 150},
        {500, FixedPoint.stringToFP("0.6"), FixedPoint.stringToFP("0.5"), FixedPoint.stringToFP("0.4"), 110, 983040,
            FixedPoint.stringToFP("2.75"), 200},
        {1500, FixedPoint.stringToFP("0.7"), FixedPoint.stringToFP("0.6"), FixedPoint.stringToFP("0.5"), 120,
            1048576, FixedPoint.stringToFP("3"), 250},
        {3000, FixedPoint.stringToFP("0.8"), FixedPoint.stringToFP("0.7"), FixedPoint.stringToFP("0.6"), 130,
            1114112, FixedPoint.stringToFP("3.5"), 280},
        {6000, FixedPoint.stringToFP("0.9"), FixedPoint.stringToFP("0.8"), FixedPoint.stringToFP("0.7"), 140,
            1179648, FixedPoint.stringToFP("4"), 315},
        {10000, FixedPoint.stringToFP("1.0"), FixedPoint.stringToFP("0.9"), FixedPoint.stringToFP("0.8"), 150,
            1179648, FixedPoint.stringToFP("4.75"), 350},
        {18000, FixedPoint.stringToFP("1.1"), FixedPoint.stringToFP("1.0"), FixedPoint.stringToFP("0.9"), 160,
            1245184, FixedPoint.stringToFP("6"), 385},
        {26000, FixedPoint.stringToFP("1.2"), FixedPoint.stringToFP("1.1"), FixedPoint.stringToFP("1.0"), 170,
            1310720, FixedPoint.stringToFP("7"), 450},
        {40000, FixedPoint.stringToFP("1.3"), FixedPoint.stringToFP("1.2"), FixedPoint.stringToFP("1.0"), 180,
            1376256, FixedPoint.stringToFP("8.25"), 525},
        {60000, FixedPoint.stringToFP("1.4"), FixedPoint.stringToFP("1.3"), FixedPoint.stringToFP("1.0"), 200,
            1441792, FixedPoint.stringToFP("10.5"), 600},
        {60000, FixedPoint.stringToFP("1.7"), FixedPoint.stringToFP("1.3"), FixedPoint.stringToFP("1.0"), 200,
            1441792, FixedPoint.stringToFP("3.5"), 600},
    };

    /**
     * Points for the nth bonus item collected, indexed by the count so far rather than by item id:
     * the first item found scores 250 and the tenth scores 25000.
     */
    public static int[] bonusItemScoreTable = {250, 500, 1000, 2250, 3500, 4500, 6000, 8000, 12500, 25000};

    /**
     * Mouth position in world units. refreshMouthPos recomputes it after each player movement, and
     * the bite tests and prey held in the mouth read it.
     */
    public static int[] fpPlayerMouthPos = new int[2];
    /**
     * Last position with the shark at or below the surface, restored after a beaching.
     */
    public static int[] fpPlayerLastGoodPos = new int[2];
    public static int[] fpPlayerRotCalcVel = new int[2];
    /**
     * Kills per animSet, one counter for each of the 25 sets.
     */
    public static int[] playerTotalSpecificEaten = new int[25];

    /**
     * Scratch vectors and rectangles shared by all objects. Many methods overwrite them, so a
     * value stored here must be used before calling anything else that writes them.
     */
    public static int[] tempPos = new int[2];
    public static int[] tempPos2 = new int[2];
    public static int[] tempRect = new int[4];
    public static int[] tempRect2 = new int[4];
    /**
     * Unit normals for +x, -x, up and down, with y growing downward. Index 2 pushes an object back
     * up when it is clamped at the surface.
     */
    final static int[][] fpSolidNormal = new int[][]{ {65536, 0}, {-65536, 0}, {0, -65536}, {0, 65536} };
    static int[][] fpCheckPoints;
    static int[] fpCastDir;
    /**
     * Scratch vectors for the direction maths in reflect2d, collReact and the boat and sub tests.
     */
    private static int[] reverse;
    private static int[] fpDir;

    /**
     * Small per-state value: the sub's approach-or-hold toggle in the chase state, and a fire-once
     * flag for throw state 16.
     */
    public int aiMiscData;
    public int aiState;
    /**
     * Target of chase or evade, or the other half of a compound pair. updateMovement reads it for
     * a child every frame.
     */
    public GameObj aiTargetObj;
    public int allocIndex;
    /**
     * Row index into typeData and AnimData.animSets, fixed at creation; row 0 is the player's.
     */
    public int animSet;
    public int animState;
    /**
     * Bonus item id and sprite frame, or -1 when the object is not a bonus item.
     */
    public int bonusFrame;
    public int compoundObjType;
    /**
     * After detachParentAndChild these keep the former pair linked, so culling the child also
     * deletes the parent.
     */
    public GameObj detachedChild;
    public GameObj detachedParent;
    public boolean facingLeft;
    public int fpAIMaxChaseRange;
    /**
     * Countdown used by the sub's chase toggle.
     */
    public int fpAIMiscTimer;
    /**
     * Phases of the wander sine waves in 24-bit angle units; idle bobbing reuses fpAIWanderPhaseY.
     */
    public int fpAIWanderPhaseX;
    public int fpAIWanderPhaseY;
    public int fpAIWanderRangeX;
    public int fpAIWanderRangeY;
    /**
     * Multiplier on animation time applied in updateAnimation: 1.0 is normal speed and 2.0 is
     * double.
     */
    public int fpAnimScaleRate;
    /**
     * Seconds since the last change of animState, reset by nextAnimState.
     */
    public int fpAnimStateTime;
    /**
     * Collision reaction weight, set to 1.0 on a bounce and drained at 1.0 per second.
     * goTowardsPoint keeps the bounce velocity while it is high, and the player's no-breach timer
     * is cleared while it is above 0.75.
     */
    public int fpCollReactBlend;
    /**
     * Disables evade checks while positive. It is set to 2.0 after a timed-out evade and to 1.0
     * after a lunge or attack.
     */
    public int fpEvadeDisableTimer;
    public int fpEvadeSpeed;
    /**
     * Evade time left while the threat stays near; collReact zeroes it.
     */
    public int fpEvadeTimer;
    /**
     * Opacity from 0 to 1.0, packed by paint into the top byte of the tint.
     */
    public int fpFadeAlpha;
    /**
     * Seconds until the object may fire again; updateAIState counts it down to zero.
     */
    public int fpFireDelay;
    public int fpHealth;
    public int fpInitSpeed;
    /**
     * Jolt progress, running from 1.0 down to 0 while a boat is thumped. A new jolt starts only
     * when it is zero.
     */
    public int fpJoltPhase;
    public int fpJoltScale;
    public int fpMoveSpeed;
    /**
     * Seconds left puffed. While positive, the swim and turn animations use the puffed variants.
     */
    public int fpPuffTimer;
    public int fpRot;
    public int fpScale;
    /**
     * Phases of the circling offset used by updateShoalMovement.
     */
    public int fpShoalRadiusPhase;
    public int fpShoalRotPhase;
    /**
     * Hidden objects skip animation and drawing. Prey held in the mouth is hidden once the shark
     * turns.
     */
    boolean hidden;
    /**
     * Set on the first overlap with the shark and cleared when the overlap ends, so one pass
     * through the hull gives one jolt.
     */
    public boolean joltLock;
    /**
     * Loops left before animSet 14 switches between its swim and alternate animations;
     * loopCounterType says which one is playing.
     */
    public int loopCounter;
    public int loopCounterType;
    /**
     * Gibs spawned so far for a person, capped at 2 by spawnRandomBlood.
     */
    public int numGibsSpawned;
    public int objType;
    public int shoal;
    public int spawner;
    public int specialSwimAnim;
    /**
     * Frames left during which collReact ignores tile hits; each hit while it is positive restarts
     * it at 3.
     */
    public int tempCollIgnoreFrames;
    /**
     * RGB tint; paint adds the alpha byte from fpFadeAlpha.
     */
    public int tintColor;
    public AnimSprite animSprite = null;

    /**
     * Position of the centre, and velocity per second, both in 16.16.
     */
    public int[] fpPos = new int[2];
    public int[] fpVel = new int[2];
    /**
     * Current frame box as x, y, width and height, from getExtents. fpBasicExtents is the first
     * frame's box, kept centred on fpPos and used for big tile collision.
     */
    public int[] fpExtents = new int[4];
    public int[] fpBasicExtents = new int[4];
    /**
     * Anchor point whose meaning depends on state: wander centre, bobbing centre, a child's offset
     * from its parent, or held prey's offset from the mouth.
     */
    public int[] fpAIHomePos = new int[2];
    int[] fpNormal = new int[2];

    /**
     * Pool flags. Once requestDelete has run, deleted stops processing and drawing.
     */
    public boolean allocated = false;
    public boolean deleted = false;

    static {
        fpCheckPoints = new int[4][2];
        fpCastDir = new int[2];
        reverse = new int[2];
        fpDir = new int[2];
    }

    /**
     * Creates the sprite once and then clears every field through reset, which can be called again
     * to reuse the object.
     */
    public GameObj() {
        animSprite = new AnimSprite();
        reset();
    }

    /**
     * Returns the per-object fields to their defaults. The player-wide statics are left alone;
     * resetPlayer handles those. The sprite is reset last.
     */
    public void reset() {

        objType = 0;
        hidden = false;
        animSet = 0;
        animState = 0;
        spawner = -1;
        shoal = -1;
        compoundObjType = 0;
        bonusFrame = -1;
        fpAnimStateTime = 0;


        fpPos[0] = 0;
        fpPos[1] = 0;
        fpVel[0] = 0;
        fpVel[1] = 0;

        for (int i = 0; i < 4; i++) {
            fpExtents[i] = 0;
            fpBasicExtents[i] = 0;
        }
        
        // Objects start facing left, at scale 1.0, fully opaque and with a white tint.
        facingLeft = true;
        fpRot = 0;
        fpScale = (1 << 16);

        fpFadeAlpha = (1 << 16);
        tintColor = 0x00FFFFFF;

        fpMoveSpeed = 0;
        fpEvadeSpeed = 0;
        fpInitSpeed = 0;
        fpEvadeDisableTimer = 0;
        fpEvadeTimer = 0;
        fpCollReactBlend = 0;
        // Starting at 3 means collReact ignores tile hits until three collision-free frames have
        // passed.
        tempCollIgnoreFrames = 3;
        fpAnimScaleRate = 1<<16;
        specialSwimAnim = -1;
        fpPuffTimer = 0;
        // Health of 100.0. For the player, setSharkLevel replaces it with the level's hit points.
        fpHealth = 100 << 16;
        loopCounter = 0;
        loopCounterType = 0;
        numGibsSpawned = 0;
        aiState = 0;
        fpAIHomePos[0] = 0;
        fpAIHomePos[1] = 0;
        fpAIWanderRangeX = 0;
        fpAIWanderRangeY = 0;
        fpAIWanderPhaseX = 0;
        fpAIWanderPhaseY = 0;
        aiTargetObj = null;
        fpAIMaxChaseRange = 0;
        fpFireDelay = 0;
        detachedChild = null;
        detachedParent = null;
        fpJoltPhase = 0;
        joltLock = false;

        animSprite.reset();

    }
    /**
     * Clears only the static player-wide state, not this object's fields. The boost bar starts
     * full at 1.0, and the kill counters start at zero.
     */
    public void resetPlayer() {

        fpPlayerMouthPos[0] = 0;
        fpPlayerMouthPos[1] = 0;
        fpPlayerLastGoodPos[0] = 0;
        fpPlayerLastGoodPos[1] = 0;
        fpPlayerRotCalcVel[0] = 0;
        fpPlayerRotCalcVel[1] = 0;

        playerShakeCount = 0;
        playerNumShakesRequired = 0;
        sharkLevel = 0;
        fpSharkLevelFrac = 0;
        fpPlayerChargeTime = 0;
        fpPlayerChargeLevel = 1<<16;
        fpPlayerChargeFactor = 0;
        fpPlayerChargeScale = 0;
        playerChargeLock = false;
        fpPlayerNoBreachTimer = 0;
        fpPlayerShakeSpeedScale = 1<<16;
        playerNumBonusItemsCollected = 0;
        playerWhichBonusItemsCollected = 0;
        fpPlayerPoisonTimeRemaining = 0;
        fpPlayerDamageTintTimeRemaining = 0;
        fpBeachedTextLockTimer = 0;
        playerBeached = false;
        playerTotalEaten = 0;
        for ( int i = 0 ; i < 25 ; i ++ )
        	playerTotalSpecificEaten[i] = 0;

    }

    /**
     * Marks the object deleted and undoes its bookkeeping. The spawner, or the bird counter for a
     * spawnerless animSet 10, is notified, the set's active count drops, and the set's ambient
     * loop stops if this was its last object. Calling it twice decrements the count twice.
     */
    public void requestDelete() {


        if(spawner != -1)
        	game.spawner.notifyObjectDeleted(spawner);
        else if(animSet == 10)
        	game.spawner.notifyBirdDeleted();

        // The count is decremented before checkStopAmbientLoop, so that check sees zero when the
        // last object of the set goes.
        if (animSet >= 0) {
            game.npcNumActive[animSet]--;
            // debug assertion: logs and prints a stack trace, then carries on
            if (game.npcNumActive[animSet] < 0) {
                Log.i("HungryShark",
                        "Assertion Failure: game.npcNumActive[animSet] >= 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[975]");
                try {
                    throw new Exception();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            checkStopAmbientLoop();
        }
        deleted = true;

    }

    /**
     * Runs one frame for a live object. AI runs first, so the velocities and states it sets feed
     * the animation and movement steps, and culling runs last on the moved position.
     */
    public void process () {

        if ( !deleted ) {

        	updateAIState();
            updateAnimState();
            updateAnimation();
            updateMovement();
            updateCulling();

        }

    }

    /**
     * Draws only when the object is not deleted or hidden and its current extents overlap the
     * visible rectangle, converting the world centre to screen coordinates first.
     */
    public void paint(Graphics g) {

        if ( ! deleted && !hidden ) {

            if ( collTestRect(game.rectVisible) ) {

                TiledLevel.worldToScreenPos( tempPos, fpPos );

                animSprite.flipped = ! facingLeft;

                // The flip for set 14 is inverted relative to every other set.
                if (animSet == 14)
                    animSprite.flipped = !animSprite.flipped;

                // Rotation and scale pass straight to the sprite. Below, an alpha of 0.5 (32768)
                // becomes 32768*255>>16 = 127 in the top byte, and 1.0 or more gives 0xFF.
                animSprite.fpRot = fpRot;
                animSprite.fpScale = fpScale;
                // fade alpha goes into the top byte of the tint colour
                animSprite.tintColor = ((fpFadeAlpha >= (1<<16)) ? 0xFF000000
                        : (fpFadeAlpha * 255 < 0 ? -(-(fpFadeAlpha * 255) >> 16) : fpFadeAlpha * 255 >> 16) << 24)
                        | tintColor;
                // Set 6 draws with blend mode 1; all other sets use mode 0.
                animSprite.blendMode = (animSet == 6 ? 1 : 0);
                animSprite.paint(g, tempPos[0], tempPos[1] );

            }

        }

    }
    
    /**
     * Draws at given screen coordinates with full opacity and no tint, skipping the deleted,
     * hidden and visibility checks that paint makes.
     */
    public void paintFakeShark(Graphics g, int x, int y) {

        animSprite.flipped = ! facingLeft;
        animSprite.fpRot = fpRot;
        animSprite.fpScale = fpScale;
        animSprite.tintColor = 0xFFFFFFFF;
        animSprite.blendMode = 0;
        animSprite.paint(g, x, y );
    }


    /**
     * Advances the sprite by the frame time scaled by fpAnimScaleRate, so at rate 2.0 a 1/30 s
     * frame advances 1/15 s. Hidden objects hold their frame.
     */
    public void updateAnimation() {

    	if(!hidden) {
	        int dt = GameApp.fp_deltatime;
	
	       	if ( fpAnimScaleRate != (1<<16) ) {
	
	            if ( ( (fpAnimScaleRate ^ dt) & 0x8000000) != 0)
	                dt = - (int)( (long)(- dt) * (long)fpAnimScaleRate >> 16);
	            else
	                dt = (int)( (long)dt * (long)fpAnimScaleRate >> 16);
	
	        }
	        
	        // player animates twice as fast while charging
	        if(objType == 1 && fpPlayerChargeFactor > 0) {
	        	dt <<= 1;
	        }
	
	        animSprite.animate( dt );

        }

    }

	/**
	 * Integrates velocity into position, then handles the surface, compound children, tile
	 * collision, extents, and this object's contact test against the shark. The pre-move position
	 * is kept in tempPos so collisions can undo the move and surface crossings can be detected.
	 */
	private void updateMovement()
	{
		int dt = GameApp.fp_deltatime;
		// A 0.25 s frame moves the object as if only 0.1 s had passed.
		if (dt >= 6553)
		{
			// basic hack to prevent us from escaping the area on lag spikes
			// (0.1 seconds)
			dt = 6553;
		}

		// Update the position
		tempPos[0] = fpPos[0];
		tempPos[1] = fpPos[1];
		fpPos[0] += (((fpVel[0] ^ dt) & 0x8000000) != 0) ? -(int) ((long) -fpVel[0] * dt >> 16)
		        : (int) ((long) fpVel[0] * dt >> 16);
		fpPos[1] += (((fpVel[1] ^ dt) & 0x8000000) != 0) ? -(int) ((long) -fpVel[1] * dt >> 16)
		        : (int) ((long) fpVel[1] * dt >> 16);

		// The collision blend decays at 1.0 per second and stops at zero.
		fpCollReactBlend -= (((0x10000 ^ dt) & 0x8000000) != 0) ? -(int) (-dt * 65536L >> 16)
		        : (int) (dt * 65536L >> 16);
		if (fpCollReactBlend < 0) fpCollReactBlend = 0;

		// Water surface handling
		boolean typeCanGoAboveWater = (typeData[animSet][9] & 8) != 0;
		boolean canGoAboveWater = typeCanGoAboveWater;
		if (objType != 1)
			if (animState == 7) canGoAboveWater = true;

		// For the player only: detects crossings of the surface, spawns splashes, and tracks jump
		// height and distance swum while playing.
		if (objType == 1)
		{
			// A fresh strong bounce, with blend above 0.75, clears the no-breach timer so the
			// crossing checks run again.
			if (fpCollReactBlend > (1 << 16) * 3 / 4) fpPlayerNoBreachTimer = 0;
			if (fpPlayerNoBreachTimer > 0)
			{
				fpPlayerNoBreachTimer -= dt;
				fpPlayerNoBreachTimer = (fpPlayerNoBreachTimer > 0) ? fpPlayerNoBreachTimer : 0;
			}
			else
			{
				// The previous frame was in the water. Going above the surface now gives the big
				// exit splash if rising faster than 10.0, and the small one otherwise.
				if (tempPos[1] >= cfpWaterHeight)
				{
					// Was in water -> out of water
					canGoAboveWater = true;
					if (fpPos[1] < cfpWaterHeight)
					{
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
					// Re-entry from the air starts a 0.5 s no-breach window, gives the big splash
					// if falling faster than 10.0, and checks the highest jump achievement.
					if (fpPos[1] >= cfpWaterHeight)
					{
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

			// Only in game state 2. The highest jump records the greatest height reached above the
			// surface, and this frame's distance is added to the swim total, which is carried into
			// the integer counter in steps of 10000 (cfpTenThousand).
			if (game.gameState == 2)
			{
				int currJumpHeight = cfpWaterHeight - fpPos[1];
				if (currJumpHeight > 0 && currJumpHeight > game.fpHighestJump)
				{
					Log.i("HungryShark", "Highest Jump: " + FixedPoint.toString_fp(fpPos[1]) + " jump: " + FixedPoint.toString_fp(currJumpHeight));
					game.fpHighestJump = currJumpHeight; 
				}
				
				// The distance moved is the square root of the squared displacement from the
				// pre-move position, so a move of 3.0 by 4.0 adds 5.0.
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
		// Non-airborne objects that end above the surface are put back on it with no vertical
		// speed. A player who is not boosting also gets a 0.25 s no-breach window, and other
		// objects that came up from below are bounced off the surface normal.
		if (fpPos[1] < cfpWaterHeight && !canGoAboveWater)
		{
			fpPos[1] = cfpWaterHeight;
			fpVel[1] = 0;
			if (objType == 1)
			{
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
			// The child's vertical offset also follows the parent's tilt: with sin of the parent's
			// rotation at 0.5 and a horizontal offset of 4.0, the child sits 2.0 lower than its
			// plain offset.
			int fpSin = FixedPoint.sinLut(aiTargetObj.fpRot);
			int fpTempTargetY = (((fpSin ^ fpAIHomePos[0]) & 0x8000000) != 0)
			        ? -(int) ((long) -fpSin * fpAIHomePos[0] >> 16)
			        : (int) ((long) fpSin * fpAIHomePos[0] >> 16);
			fpPos[0] = fpAIHomePos[0] + aiTargetObj.fpPos[0];
			fpPos[1] = fpAIHomePos[1] + aiTargetObj.fpPos[1] + fpTempTargetY;
		}

		// Now handle the tile collision
		boolean collided = false;
		// Tile collision applies to water-only non-compound objects and to every projectile, but
		// not to a dying or beached player.
		boolean doColl = !typeCanGoAboveWater && compoundObjType == 0;
		if (objType == 8) doColl = true;
		if (objType == 1 && animState == 7) doColl = false;
		if (objType == 1 && playerBeached) doColl = false;
		// Big-collision types pass canMoveTo a box a quarter of their basic width and height.
		boolean bigCollision = (typeData[animSet][9] & 0x40) != 0;
		if (doColl)
		{
			TiledLevel tiledLevel = GameScreen.tiledLevel;
			if (bigCollision)
			{
				if (!tiledLevel.canMoveTo(tempPos, fpPos, fpBasicExtents[2] >> 2, fpBasicExtents[3] >> 2))
				{
					collided = true;
					// A player whose previous position was above the surface is beached instead of
					// bounced, and the message shows at most once per second.
					boolean beached = tempPos[1] < cfpWaterHeight && objType == 1;
					if (beached)
					{
						if (fpBeachedTextLockTimer == 0)
						{
							GameApp.gameScreen.addEatTextMessageFixed("BEACHED!", 0xFFFF4040);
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

		// The surface clamp counts as a hit against the upward normal from the pre-move position.
		if (objSplash)
		{
			int[] fpCollPos = tempPos;
			collReact(fpSolidNormal[2], fpCollPos);
		}

		// The ignore window counts down only on frames without a tile hit.
		if (!collided && tempCollIgnoreFrames > 0) tempCollIgnoreFrames--;

		// Extents are rebuilt at the new position before the shark tests below read them.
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

		// The player's mouth is refreshed after its move, so bite tests this frame use the new
		// position.
		if (objType == 1)
		{
			refreshMouthPos();
		}
	}

	/**
	 * Deletes objects that have left the cull area. The player, compound parents and objects with
	 * a detached child are exempt, so a parent is deleted when its child is culled. Spawnerless
	 * objects test their centre against the cull rectangle; spawned objects are culled only when
	 * their spawner is not in state 1 and their extents fall outside.
	 */
	private void updateCulling()
	{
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
				if (GameLogic.spawner.getSpawnerState(spawner) != 1 &&
				        !collTestRect(game.rectCullSpawner))
				{
					tooFar = true;
				}
			}

			if (tooFar)
			{
				// The spawner is told of the cull unless the object is already in post-death state
				// 17.
				if (spawner != -1 && animState != 17)
				{
					// Tell the spawner its object was culled
					GameLogic.spawner.notifyObjectCulled(spawner);
				}

				// Culling a child also deletes its attached parent, or its former parent after
				// detachment.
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

	/**
	 * Makes this object the player. It clears the statics, then sets the starting shark level with
	 * no message or health bar update. That step writes health and scale on GameLogic.player
	 * rather than on this object, so this object must already be GameLogic.player for them to take
	 * effect.
	 */
	public void initPlayer()
	{
		objType = 1;

		resetPlayer();

		// Cheat 0 starts the shark at the last sharkTable row.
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

	/**
	 * Sets only the player type and anim set, leaving every static player field untouched.
	 */
	public void initFakePlayer()
	{
		objType = 1;
		animSet = 0;
		animState = 0;
	}

	/**
	 * Sets up a pooled object as a new instance of animSet at the given position, reading speeds,
	 * wander ranges, flags and scale from its typeData row. The set's active count is raised
	 * before checkStartAmbientLoop, so the first object of a set starts its loop. Extents are
	 * measured last because getExtents reads the frame of the newly started animation.
	 */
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

		game.npcNumActive[animSet]++;

		checkStartAmbientLoop();

		objType = cData[0];
		int minSpeed = cData[1];
		int maxSpeed = cData[2];
		int evadeSpeed = cData[3];
		int aiRangeX = cData[4];
		int aiRangeY = cData[5];

		// Example of the clamp below: an object spawned at y 10.0 with a vertical range of 8.0
		// could wander up to 2.0, above the 4.0 safe depth, so the range shrinks to 6.0. Spawned
		// at 3.0, the range becomes 0.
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
		// Surface types ignore the given y and sit at the water height.
		if ((bitmask & 0x01) != 0)
		{
			// On the surface
			fpPos[1] = cfpWaterHeight;
		}

		// Scale is random between the row's minimum and maximum columns.
		fpScale = GameLogic.randRange(cData[10], cData[11]);
		fpHealth = 100 * 65536;

		// Set 8 picks one of three swim animations at random.
		if (animSet == 8)
		{
			int s = GameLogic.randRange(0, 2);
			if (s == 0) specialSwimAnim = 2;
			else if (s == 1) specialSwimAnim = 16;
			else specialSwimAnim = 17;
		}

		switch (animSet)
		{
		// These sets start in the idle state, where updateAIState bobs, watches or fires them
		// according to set. Sets 19 and 20 only start the idle animation here and keep aiState 0.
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
				// Wandering types get a random speed in the row's range, which is also the speed
				// they return to after evading. Random wander phases keep objects from one spawn
				// out of step.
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
	
	/**
	 * Places dynamite 1.0 ahead of the thrower on its facing side and 2.0 above it, then throws it
	 * at a random 7 to 8 outward and 7 to 8 upward before switching to projectile flight.
	 */
	public void initDynamite(GameObj parent)
	{
		fpPos[0] = parent.facingLeft ?
				parent.fpPos[0] - (1 * 65536)
		    :
		    parent.fpPos[0] + (1 * 65536); 
		fpPos[1] = parent.fpPos[1] - (2 * 65536);

		// 7 - 8
		fpVel[0] = GameLogic.randRange(7 * 65536, 
				8 * 65536);
		
		// -7 - -8
		fpVel[1] = GameLogic.randRange(-(8 * 65536), 
				-7 * 65536);
		
		if (parent.facingLeft)
		{
			fpVel[0] = -fpVel[0];
		}
		
		fpRot = 0;
		aiGotoStateProjectileFly();
	}

	/**
	 * Aims from the torpedo's current position at the player, so fpPos must be set before this
	 * call. The unit direction is scaled to 16.0 per second. The max rotation passed is 64.0,
	 * exactly a quarter turn, which pointInDirection does not clamp.
	 */
	public void initTorpedo(GameObj parent)
	{
		// Aim at the player
		tempPos[0] = GameLogic.player.fpPos[0] - fpPos[0];
		tempPos[1] = GameLogic.player.fpPos[1] - fpPos[1];
		VecMath.norm2d(tempPos, tempPos);
		fpVel[0] = (((tempPos[0] ^ 0x100000) & 0x8000000) != 0) ? -(int) (-tempPos[0] * 1048576L >> 16)
		        : (int) (tempPos[0] * 1048576L >> 16);
		fpVel[1] = (((tempPos[1] ^ 0x100000) & 0x8000000) != 0) ? -(int) (-tempPos[1] * 1048576L >> 16)
		        : (int) (tempPos[1] * 1048576L >> 16);
		pointInDirection(fpVel[0], fpVel[1], 64 * 65536, false, false);
		aiGotoStateProjectileFly();
	}

	/**
	 * Freezes the sprite on the frame matching the item id, so the item shows as a still image;
	 * collectBonus later reads bonusFrame.
	 */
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
		animSprite.pause(true);
		animSprite.setFrame(id);
	}

	/**
	 * Moves the player to row n of sharkTable and refills health to that row's hit points. With 11
	 * rows and n of 2, fpSharkLevelFrac is 65536*2/10 = 13107, about 0.2, health is 120.0 and
	 * scale is 0.7. With displayMessage it also shows the level message, plays a sound and
	 * re-measures the basic extents at the new scale.
	 */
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

		// Levelling up refills health to the new cap.
		GameLogic.player.fpHealth = (65536 * sharkTable[n][4]);
		GameLogic.player.fpScale = sharkTable[sharkLevel][1];

		if (displayMessage)
		{
			GameApp.gameScreen.addEatTextMessageFixed(
			    (n == numSharkLevels - 1) ? "MAX LEVEL!" : "LEVEL UP!",
			    0xFFFFFFFF);

			SoundBank.sfxPlay(17, false, 100, 0);
			GameLogic.player.initBasicExtents();
		}

		if (updateHealthBarSize)
		{
			refreshHealthBarSize();
		}

		game.checkSharkLevelAch();
	}

	/**
	 * The health bar's width in percent is half the level's hit points, so 100 points give 50 and
	 * the top level's 200 give 100.
	 */
	public static void refreshHealthBarSize()
	{
		GameApp.gameScreen.setHealthBarSizePerc(sharkTable[sharkLevel][4] >> 1);
	}

	/**
	 * Links this object as the child of parent and records its offset from the parent, which
	 * updateMovement then holds each frame. The parent is linked back as a compound parent.
	 */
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
		fpAIHomePos[0] = fpPos[0] - parent.fpPos[0];
		fpAIHomePos[1] = fpPos[1] - parent.fpPos[1];
	}

	/**
	 * Breaks a compound pair from either side. The child is placed at the parent's position plus
	 * its offset, and both links and compound types are cleared. The pair stays linked through
	 * detachedParent and detachedChild for culling, and field 9 of the child's spawner entry is
	 * set to 1.
	 */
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
			GameLogic.spawner.spawners[objChild.spawner][9] = 1;
		}
	}

	/**
	 * Starts the animation for an animation id within this object's set, at normal speed. If the
	 * set lacks that animation, the current one keeps playing.
	 */
	public void playAnim(int _animState, boolean _loop, boolean _pingPong) {
		final int animIndex = AnimData.findAnim(animSet, _animState); // grab index of anim within given animset
		if (animIndex != -1) {
			animSprite.startAnim(AnimData.animSets[animSet][animIndex], animIndex, _loop, _pingPong, 1 << 16);
		}
	}





	/**
	 * True when the sprite reports finished flag 0x10.
	 */
	public boolean checkAnimFinished() {
		if ((animSprite.playFlags & 0x10) != 0)
		{
			return(true);
		}

		return(false);
	}





	/**
	 * True when the sprite reports flag 8, which the shake and swim counters treat as one
	 * completed loop.
	 */
	public boolean checkAnimLooped() {
		if ((animSprite.playFlags & 8) != 0)
		{
			return(true);
		}

		return(false);
	}





	/**
	 * Switches to a new animation state and starts its animation, resetting fpAnimStateTime.
	 * Asking for the current state does nothing, so it does not restart the animation. Several
	 * states also set fpAnimScaleRate, which keeps its value until another change resets it.
	 */
	public void nextAnimState(int newAnimState) {
		final int currentAnimState = this.animState;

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
				// Set 6 swims at a random 0.25 to about 0.33 of normal animation speed.
				fpAnimScaleRate = GameLogic.randRange(16384, 21845);
			}

			if (animSet == 14)
			{
				loopCounter = 2;
				loopCounterType = 0;
			}

			boolean pingPong = false;

			int flags = typeData[animSet][9];

			// Without flag 0x10, the swim animation ping-pongs instead of looping forward.
			if ((flags & 0x10) == 0)
			{
				pingPong = true;
			}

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
			// Sets 2, 3 and 5 turn at double speed, as do puffed objects playing the puffed turn
			// animation 19.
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
			// The player's bite plays at double speed; updateAnimState ends the bite when it
			// finishes.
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
			// Only persons loop the death animation. The player's death sets the sink speed,
			// vibrates and plays a sound.
			playAnim(7, (objType == 3), false);

			if (objType == 1) {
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
			// Shake speed rises from 1.0 at the first level to 2.0 at the top, for example 1.2 at
			// a level fraction of 0.2. The shake count restarts at 0.
			fpAnimScaleRate = FixedPoint.linearInterpolate(fpSharkLevelFrac, 65536, 131072);
			break;

		case 10:
			fpAnimScaleRate = 65536;
			playAnim(9, false, false);
			break;

		case 11:
			// Flying birds flap at a random speed of 2.0 to 3.0.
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
			// Lunges play animation 9 at 1.5 speed; attack states 14 to 16 play the same animation
			// at normal speed.
			fpAnimScaleRate = (3 * 65536) / 2;
			playAnim(9, false, false);
			break;

		case 14:
		case 15:
		case 16:
		{
			fpAnimScaleRate = 65536;
			playAnim(9, false, false);

			// State 16 arms the fire-once flag that updateAnimState uses to spawn the projectile
			// partway through the animation.
			if (newAnimState == 16) {
				aiMiscData = 1;
			}

		}
		break;

		case 17:
		{
			int anim = 14;

			// A sub without a spawner, such as the second half made by a split, uses post-death
			// animation 15.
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





	/**
	 * Advances the state timer and handles what happens during, or at the end of, each animation
	 * state. Most cases return from the switch; only states 8 and 17 break out to the fall-landing
	 * check at the end.
	 */
	public void updateAnimState() {
		fpAnimStateTime += GameApp.fp_deltatime;

		switch (animState) {
		case 2:
			// Set 14 alternates its regular swim for 2 loops with animation 13 for 5 loops,
			// counting loops through checkAnimLooped.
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
				// A person within 2.0 of the surface splashes on about a quarter of frames, 2.0 to
				// a random side.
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
			// Facing flips only when the turn animation ends, and an evading person goes straight
			// into the panic swim.
			if (checkAnimFinished())
			{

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
					final int shakeCount = playerShakeCount;
					// biteKill picks the next state. State 9 is then forced because shakes are
					// still owed, and the count saved above is restored because entering state 9
					// zeroes it.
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
			// The player's death ends play, moving from game state 2 to 3, once its death
			// animation finishes.
			if (objType == 1)
			{
				if ((GameObj.game.gameState == 2) && checkAnimFinished()) {
					GameObj.game.nextGameState(3);
				}
				return;
			}

			// Non-player deaths follow the type's die method from column 7.
			final int deathType = GameObj.typeData[animSet][7];

			// special case for player sucked into mouth
			if (deathType == 3) {
				final int posDeltaX = fpAIHomePos[0];
				final int posDeltaY = fpAIHomePos[1];
				// fixed-point multiplies
				final int suckRate = ((cfpMouthDeathSuckInRate ^ GameApp.fp_deltatime) & 0x8000000) != 0
						? -(int) ((long) -cfpMouthDeathSuckInRate * GameApp.fp_deltatime >> 16)
						: (int) ((long) cfpMouthDeathSuckInRate * GameApp.fp_deltatime >> 16);

				// Mouth limits and swallow speed scale with the shark's size. At scale 0.5, the
				// prey is kept within 0.5 of the mouth horizontally and pulled at 3.0 per second
				// once swallowing starts.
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
					// The offset moves back toward the nearer limit by at most suckRate per frame;
					// at 8.0 per second and 1/30 s frames, it closes about 0.27 per frame.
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

					// Swallowing drags the prey toward the head, whose side is taken from the sign
					// of the shark's x velocity.
					final int fpHeadDir = (GameLogic.player.fpVel[0] < 0) ? swallowRate : -swallowRate;
					fpAIHomePos[0] += ((GameApp.fp_deltatime ^ fpHeadDir) & 0x8000000) != 0
							? -(int) ((long) -fpHeadDir * GameApp.fp_deltatime >> 16)
							: (int) ((long) fpHeadDir * GameApp.fp_deltatime >> 16);
				}

				// Held prey is placed at the mouth plus its offset each frame.
				fpPos[0] = fpPlayerMouthPos[0] + fpAIHomePos[0];
				fpPos[1] = fpPlayerMouthPos[1] + fpAIHomePos[1];

				// hide once the shark turns with the prey in its mouth
				if (GameLogic.player.animState == 3)
				{
					hidden = true;
				}

			}

			// A sub split. When the death animation ends, this half drifts one way, drops at 2.0
			// and shifts 7.0 along its facing. A spawnerless second half of set 18 is created,
			// already dying, at the old position, moving the other way and dropping at 3.0.
			// getPointsForKill gives the spawnerless half no points.
			if (deathType == 4) {
				if (checkAnimFinished()) {
					nextAnimState(17);
					fpVel[0] = (facingLeft) ? 65536 : -65536;
					fpVel[1] = 65536 * 2;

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
			// A normal death bleeds each frame. While the shark still owes shakes and is biting or
			// shaking, the body stays; on the last owed shake, a mouth-held body other than a
			// diver fades at 2.0 alpha per second. Otherwise the body is deleted, or a diver rises
			// at 4.0 in the post-death state with effects.
			final int playerState = GameLogic.player.animState;
			final boolean adjustPlayerState = ((playerState == 4) || (playerState == 9));

			if ((playerNumShakesRequired > playerShakeCount) && adjustPlayerState) {
				if ((playerNumShakesRequired - playerShakeCount) == 1) {
					if ((GameLogic.player.animState == 9) && (deathType == 3) && (animSet != 13))
					{
						fpFadeAlpha -= ((cfpDeathFadeRate ^ GameApp.fp_deltatime) & 0x8000000) != 0
								? -(int) ((long) -cfpDeathFadeRate * GameApp.fp_deltatime >> 16)
								: (int) ((long) cfpDeathFadeRate * GameApp.fp_deltatime >> 16);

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

		// Each loop of the shake animation counts. When the count is 2 modulo 3 with more than one
		// shake still owed after it, one shake is traded for another bite: with 6 required, the
		// second loop lowers the requirement to 5 and starts state 4, whose end calls biteKill and
		// restores the count. Once the count reaches the requirement, shaking ends and the shark
		// swims.
		case 9:
			if (checkAnimLooped()) {
				playerShakeCount++;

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

		// When the puff-up animation ends, the object stays puffed for 3.0 seconds, swimming with
		// the puffed animation.
		case 10:
			if (checkAnimFinished()) {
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
			// At the end of a lunge the hit test runs, and the velocity keeps its direction at 4.0
			// per second.
			if (checkAnimFinished()) {
				checkAttackCollisionVsShark();
				VecMath.norm2d(fpVel, fpVel);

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
				// 49152 is 0.75 s. Clearing the flag first limits each throw to one projectile.
				aiMiscData = 0;
				GameLogic.spawner.spawnProjectile(this);
			}

			if (checkAnimFinished()) {
				nextAnimState(1);
			}
			return;

		case 17:
		{
			// Post-death: subs last 5.0 s and others 3.0 s, each spawning its effect on about half
			// the frames and fading over the last 1.0 s. For example, a sub at 4.5 s has 0.5 s
			// left, so its alpha is 0.5.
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

		// Reached only from states 8 and 17. When the fall ends, the person is placed 1.0 below
		// the surface, stopped, set swimming, and splashes in.
		if (checkAnimFinished()) {
			// transition back to treading water
			fpPos[1] = (cfpWaterHeight + cfpFishermanTreadWaterOffsetY);
			fpVel[0] = 0;
			fpVel[1] = 0;
			nextAnimState(2);

			doSplashFX(2, fpPos[0]); // spawn splash

		}
	}





	/**
	 * Rolls the percent chance from bloodTable for the type's blood. On success it spawns one of
	 * two splats at random; for persons, up to two gibs when a second roll is 90 or more; an extra
	 * effect on half of successes; and, for a diver in its first second of death, a burst of four.
	 */
	public void spawnRandomBlood() {
		if (typeData[animSet][8] == 0)
		{
			return;
		}

		final int[] bloodData = bloodTable[typeData[animSet][8]];
		final int rand = GameLogic.randRange(0, 100);

		if (rand < (bloodData[2] >> 16))
		{
			GameScreen.effects.create(GameLogic.randBoolean() ? bloodData[0] : bloodData[1], 1, fpPos[0], fpPos[1]);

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





	/**
	 * Idle bobbing types record their position as the bob centre and take a random phase, and
	 * pelicans also face a random way. Since y grows downward, set 22's centre floats 2.5 above
	 * the water line and set 15's 2.0 above.
	 */
	public void aiGotoStateIdle() {
		aiState = 1;

		switch (animSet) {
		case 10:
		case 11:
		case 15:
		case 22:
		case 24:
			fpAIHomePos[0] = fpPos[0];
			fpAIHomePos[1] = fpPos[1];
			fpAIWanderPhaseY = GameLogic.randAngle();

			if (animSet == 10) {
				facingLeft = GameLogic.randBoolean();
			}

			if (animSet == 22) {
				fpAIHomePos[1] = (cfpWaterHeight - 163840);
			} else if (animSet == 15) {
				fpAIHomePos[1] = (cfpWaterHeight - (65536 * 2));
			}
			break;

		default:
			break;
		}

	}





	/**
	 * Sets the wander centre and ranges, and returns to the starting speed at normal animation
	 * rate.
	 */
	public void aiInitStateWander(int homePosX, int homePosY, int wanderRangeX, int wanderRangeY) {
		aiState = 2;
		fpAIHomePos[0] = homePosX;
		fpAIHomePos[1] = homePosY;
		fpAIWanderRangeX = wanderRangeX;
		fpAIWanderRangeY = wanderRangeY;
		fpMoveSpeed = fpInitSpeed;
		fpAnimScaleRate = (65536);
	}





	/**
	 * Resumes wandering around the existing home without changing it.
	 */
	public void aiGotoStateWander() {
		aiState = 2;
		fpMoveSpeed = fpInitSpeed;
		fpAnimScaleRate = (65536);
	}





	/**
	 * Subs start a 3.0 s phase in which aiMiscData 0 means approach.
	 */
	public void aiGotoStateChase(GameObj targetObj) {
		aiState = 3;
		aiTargetObj = targetObj;

		if (objType == 5) {
			fpAIMiscTimer = 3 * 65536;
			aiMiscData = 0;

		}
	}





	/**
	 * Starts fleeing at evade speed, with a 1.0 s timer that runs down while the threat is within
	 * maxChaseRange. Persons switch to the panic animation at normal speed; other objects keep
	 * swimming at double animation speed.
	 */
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

		fpEvadeTimer = 1 * 65536;

		if (animState != nextAnimState) {
			nextAnimState(nextAnimState);
		}
	}

	/**
	 * Kills this object once; later calls while aiState is 5 do nothing. It counts the kill,
	 * awards points and health and extends the kill chain when the kill is worth points, splashes
	 * a person killed within 2.0 of the surface, and unlinks a former parent. Die type 0 removes
	 * the object at once, after collecting a bonus item; other types enter death state 7 with
	 * their own motion.
	 */
	public void aiGotoStateDie()
	{
		if( aiState != 5 )
		{
			playerTotalEaten++;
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
				
				// Drowning bodies sink at 2.0 per second. Mouth deaths store their offset from the
				// mouth for the in-mouth death to track. Subs sink at 2.0 with an effect and split
				// when their death animation ends.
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
	
	/**
	 * Starts the fall out of a boat, moving in negative x at 6.0.
	 */
	public void aiGotoStateFallOutOfBoat()
	{
		aiState = 6;
		nextAnimState(8);
		fpVel[0] = -cfpFishermanFallSpeedX;
	}
	
	/**
	 * Halves the speed while puffed.
	 */
	public void aiGotoStatePuff()
	{
		aiState = 7;
		nextAnimState(10);
		fpMoveSpeed = fpInitSpeed >> 1;
	}
	
	/**
	 * Lunges in the current direction at 16.0 per second, half of the 32.0 stored in fpMoveSpeed,
	 * which goTowardsPoint then uses while steering at the player.
	 */
	public void aiGotoStateLunge()
	{
		aiState = 9;
		nextAnimState(13);
		fpMoveSpeed = 2097152;
		VecMath.norm2d(fpVel, fpVel);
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
		// Speeds are random within the pelican ranges. x is positive when facingLeft is set, and y
		// is negative, which is upward.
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
        // The player runs updatePlayer. Every other object counts down its fire delay and then
        // runs the behaviour for its aiState.
        switch( objType )
		{
		case 1:
			updatePlayer();
			break;
		default:
			if( fpFireDelay > 0 )
			{
				// Decrements and clamps at zero in one expression.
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
					// Pelican bob: y is the home y plus sin of the phase times 0.2.
					biasYPos = (((biasYPos) ^ (cfpPelicanBobbingRangeY)) & 0x8000000) != 0 ? (int)-(-((long)(biasYPos) * (long)(cfpPelicanBobbingRangeY)) >> 16) : (int)(((long)(biasYPos) * (long)(cfpPelicanBobbingRangeY)) >> 16);
					fpPos[1] = fpAIHomePos[1] + biasYPos;
					fpAIWanderPhaseY += (((cfpPelicanBobbingRate) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0 ? (int)-(-((long)(cfpPelicanBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16) : (int)(((long)(cfpPelicanBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16);
					fpAIWanderPhaseY &= 0xffffff;
					
					// See shark. If close enough, fly off.
					int seeRangeX = cfpBirdSeeSharkRangeX;
					int seeRangeY = cfpBirdSeeSharkRangeY;
					int disX = fpPos[0] - game.player.fpPos[0];
					int disY = fpPos[1] - game.player.fpPos[1];
					disX = disX < 0 ? -disX : disX;
					// x is tested before y, and both must fall inside the sight box to trigger
					// flying away.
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
					// For sets 15 and 22, y bobs by 0.25 with the phase, and rotation follows the
					// cosine (phase plus a quarter turn) scaled by 2.0, negated and wrapped to 24
					// bits.
					boatBobbing = (((boatBobbing) ^ (cfpBoatBobbingRangeY)) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(cfpBoatBobbingRangeY)) >> 16) : (int)(((long)(boatBobbing) * (long)(cfpBoatBobbingRangeY)) >> 16);
					fpPos[1] = fpAIHomePos[1] + boatBobbing;
								
					boatBobbing = FixedPoint.sinLut((fpAIWanderPhaseY + 4194304) & 0xffffff);
					boatBobbing = (((boatBobbing) ^ (cfpBoatBobbingRangeRot)) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(cfpBoatBobbingRangeRot)) >> 16) : (int)(((long)(boatBobbing) * (long)(cfpBoatBobbingRangeRot)) >> 16);
					fpRot = -boatBobbing;
					fpRot &= 0xffffff;
					fpAIWanderPhaseY += (((cfpBoatBobbingRate) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0 ? (int)-(-((long)(cfpBoatBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16) : (int)(((long)(cfpBoatBobbingRate) * (long)(GameApp.fp_deltatime)) >> 16);
					fpAIWanderPhaseY &= 0xffffff;

					// During a jolt, (1.0 minus phase) shifted left by 7 sweeps the angle over
					// half a turn. The lift therefore rises from 0 to the full jolt height at
					// mid-jolt and back to 0, and it is subtracted to raise the boat.
					if( fpJoltPhase > 0 )
					{
						boatBobbing = FixedPoint.sinLut((65536 - fpJoltPhase) << 7);	// 0 - 0x800000
						boatBobbing = (((boatBobbing) ^ (((((fpJoltScale) ^ (cfpBoatMaxJoltRange)) & 0x8000000) != 0) ? (int)-(-((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16) : (int)(((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16))) & 0x8000000) != 0 ? (int)-(-((long)(boatBobbing) * (long)(((((fpJoltScale) ^ (cfpBoatMaxJoltRange)) & 0x8000000) != 0) ? (int)-(-((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16) : (int)(((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16))) >> 16) : (int)(((long)(boatBobbing) * (long)(((((fpJoltScale) ^ (cfpBoatMaxJoltRange)) & 0x8000000) != 0) ? (int)-(-((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16) : (int)(((long)(cfpBoatMaxJoltRange) * (long)(fpJoltScale)) >> 16))) >> 16);
						fpPos[1] -= boatBobbing;
						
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
					// The cannon acts only while attached as a child. It fires every 2.0 s through
					// throw state 16, and between shots faces the player while idle.
					if( compoundObjType == 2 )
					{
						// Cannon: fires periodically and otherwise turns to face the player
						if( fpFireDelay == 0 )
						{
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
				// Shoal members follow a point circling their shoal, and other objects follow
				// their own wander path; both then check whether to evade.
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
					// Every 3.0 s the sub flips aiMiscData. While it is 0 and the target is
					// further than 8.0 (squared distance 64.0), the sub moves toward the target.
					// It fires every 2.0 s, and the delay is held at 2.0 while it turns.
					fpAIMiscTimer -= GameApp.fp_deltatime;
					if( fpAIMiscTimer <= 0 )
					{
						fpAIMiscTimer = 196608;
						aiMiscData = 1 - aiMiscData;
					}
					
					// If a sufficient distance from the target
					int fpDistToTarget2 = VecMath.distsq2d(fpPos, aiTargetObj.fpPos);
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
					
					if( animState == 3 )
					{
						fpFireDelay = 131072;
					}
				}
				break;
			case 4: // Evade threat
			{
				// The flee point mirrors the threat through this object: at x 10.0 with the shark
				// at 6.0, the target is 14.0. Types without surface or airborne flags keep the
				// target no higher than the safe depth.
				int disX = fpPos[0] - aiTargetObj.fpPos[0];
				int disY = fpPos[1] - aiTargetObj.fpPos[1];
				int targetX = fpPos[0] + disX;
				int targetY = fpPos[1] + disY;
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
				// Inside the range on both axes, the evade continues until the timer runs out,
				// after which evade checks are disabled for 2.0 s. Outside the range, the object
				// resumes wandering at once.
				if( disX <= fpAIMaxChaseRange )
				{
					disY = disY < 0 ? -disY : disY;
					if( disY <= fpAIMaxChaseRange )
					{
						fpEvadeTimer -= GameApp.fp_deltatime;
						if( fpEvadeTimer <= 0 )
						{
							fpEvadeTimer = 0;
							fpEvadeDisableTimer = 131072;
							aiGotoStateWander();
						}
						break;
					}
				}
				
				aiGotoStateWander();
				break;
			}
			case 6: // Falling
				// Horizontal motion stops once the fall animation has been replaced.
				if( animState != 8 )
				{
					fpVel[0] = 0;
				}
				break;
			case 7: // Puffed-up
				updateSimpleMovement();
				
				// When the puff timer runs out, the object flees the player.
				if( fpPuffTimer > 0 )
				{
					fpPuffTimer -= GameApp.fp_deltatime;
					if( fpPuffTimer <= 0 )
					{
						fpPuffTimer = 0;
						fpAnimScaleRate = 65536;
						aiGotoStateEvade(game.player, cfpDefaultEvadeSharkRange);
					}
				}
				break;
			case 9: // Lunging
				// Ends the lunge, with evade checks off for 1.0 s, once its animation has been
				// replaced; otherwise keeps steering toward the player.
				if( animState != 13 )
				{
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
				// Returns to wandering, with evade checks off for 1.0 s, once the attack animation
				// is over.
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
						// Dynamite: above the surface it falls under 20.0 per second squared and
						// spins two turns a second. Below it, its velocity eases toward 0 across
						// and 4.0 down at 16.0 per second squared, it spins half a turn a second,
						// and it bubbles on about half the frames.
						int spinSpeed = 0x140000;
						spinSpeed = ((((spinSpeed) ^ (GameApp.fp_deltatime)) & 0x8000000) != 0) ? (int) (-(-((long) spinSpeed
								* (long) GameApp.fp_deltatime) >> 16)) : (int) (((long) spinSpeed * (long) GameApp.fp_deltatime) >> 16);
						if( fpPos[1] <= cfpWaterHeight )
						{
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
					// The torpedo only leaves a trail; its straight flight comes from the velocity
					// set in initTorpedo.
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

	/**
	 * Per-frame player logic. Outside game state 2 only the health bar updates. In play it handles
	 * beaching recovery, bite detection, wake splashes, boosting, health drain and poison, tint,
	 * shake reset, HUD values, the kill chain timer and the heartbeat sound.
	 */
	private void updatePlayer() {
		final int dt = GameApp.fp_deltatime;

		if (game.gameState != 2) {
			// The bar value is health halved, in whole units, so 100.0 shows 50.
			int health = (fpHealth >> 1);
			GameApp.gameScreen.setHealthBarPerc((health < 0) ? -((-health) >> 16) : (health >> 16));
		} else {
			// beaching

			if (fpPos[1] >= cfpWaterHeight) {
				// At or below the surface the position is saved as the last good one, or, after a
				// beaching, the shark is put back there.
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
			// Wake: within 0.5 above to 1.0 below the surface, and moving across faster than 10.0.
			if (fpDiff < 0x8000
					&& fpDiff > -0x10000
					&& Math.abs(fpVel[0]) > 0xa0000) {
				doSplashFX(6, fpPos[0]);
			}

			/* Charging and Boosting */

			boolean boosting = false;
			// Boost comes from the on-screen pad when enabled, and otherwise from key mask 2048.
			if(FrontEnd.dpad_enabled)			
				boosting = GameScreen.dpad_boost;
			else
				boosting = BaseScreen.keysDown(2048);
			
			// set only when the boost is (re)started this frame
			boolean chargePress = false;
			// Releasing the button clears the lock. Holding while unlocked restarts the 0.1 s
			// grace and marks this frame as pressed, and a press with no grace left also starts a
			// charge. Holding while locked does nothing.
			if (boosting == false) {
				playerChargeLock = false;
			} else if (!playerChargeLock) {
				if (fpPlayerChargeTime == 0) {
					startCharge();
				}
				fpPlayerChargeTime = 6553; // 0.1
				chargePress = true;
			}

			if (fpPlayerChargeTime > 0) {
				if (GameLogic.randBoolean()) {
					GameScreen.effects.create(1, 1, fpPos[0],
							fpPos[1]);
				}

				// The charge factor is then taken from the level, from 0.5 at the first level to
				// 1.0 at the top. The charge scale is the factor plus 0.25, capped at 1.0 above
				// 0.75: at a level fraction of 0.2, the factor is 0.6 and the scale 0.85.
				fpPlayerChargeFactor = fpPlayerChargeLevel;
				fpPlayerChargeFactor = FixedPoint.linearInterpolate(
						fpSharkLevelFrac, cfpSmallSharkChargeScale,
						0x10000);				
				fpPlayerChargeScale = fpPlayerChargeFactor > (0xc000) ? 0x10000
						: (fpPlayerChargeFactor + 0x4000);

				// drain boost bar
				fpPlayerChargeLevel -= ((cfpChargeDrainRate ^ dt) & 0x8000000) != 0
						? -(int) (((long) -cfpChargeDrainRate * dt) >> 16)
						: (int) (((long) cfpChargeDrainRate * dt) >> 16);

				// An empty bar locks boosting until the button is released and ends the grace time
				// at once.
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
					// Refills only while unlocked and below 1.0, at 0.1 per second, or 0.2 with
					// cheat 0, capped at 1.0.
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
			// Health drains by the level's rate, plus 8.0 while poisoned: at level 0 that is 2.25
			// per second normally and 10.25 when poisoned.
			if (fpPlayerPoisonTimeRemaining > 0) {
				fpHealthModifier = fpHealthModifier + cfpPlayerPoisonRate;
				fpPlayerPoisonTimeRemaining = fpPlayerPoisonTimeRemaining
						- dt < 0 ? 0 : fpPlayerPoisonTimeRemaining - dt;
			}
			fpHealth = fpHealth - (((fpHealthModifier ^ dt) & 0x8000000) != 0
					? -(int) (((long) -fpHealthModifier * dt) >> 16)
					: (int) (((long) fpHealthModifier * dt) >> 16));

			// Reaching zero starts the death state once.
			if (fpHealth <= 0) {
				fpHealth = 0;
				if (animState != 7) {
					nextAnimState(7);
				}
			}

			int health = (fpHealth >> 1);
			GameApp.gameScreen.setHealthBarPerc((health < 0) ? -((-health) >> 16) : (health >> 16));

			// Poison tint: remaining time over 2.5 s, times 4 and shifted into an angle, spans
			// four full turns over the poison, so the absolute sine pulses the green tint eight
			// times.
			if (fpPlayerPoisonTimeRemaining > 0) {
				int fpVal = (int) (((long) fpPlayerPoisonTimeRemaining << 16) / cfpPlayerPoisonTime);
				fpVal <<= 2;
				fpVal = FixedPoint.sinLut((fpVal << 8) & 16777215);
				fpVal = fpVal < 0 ? -fpVal : fpVal;
				tintColor = GfxUtils.lerpColour(fpVal, 0xffffff,
						0x0080ff80);
			} else if (fpPlayerDamageTintTimeRemaining > 0) {
				// The damage tint blends by the remaining fraction of the 1.0 s tint time and
				// counts down to zero.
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
				// Owed shakes are dropped if something moved the shark out of the bite and shake
				// states.
				playerNumShakesRequired = 0;
			}

			// status update
			GameApp.gameScreen.setScoreText(game.playerScore);
			// Boost bar in whole percent: a level of 0.5 shows 50.
			int percent = fpPlayerChargeLevel*100;
			GameApp.gameScreen.setBoostBarPerc((percent < 0) ? -((-percent) >> 16) : (percent >> 16));

			// killchain
			game.fpPlayerKillChainTimer -= dt;
			// The kill chain resets once its timer runs out.
			if (game.fpPlayerKillChainTimer <= 0) {
				game.resetKillChain();
			}

			fpBeachedTextLockTimer = fpBeachedTextLockTimer - dt < 0 ? 0
					: fpBeachedTextLockTimer - dt;

			updatePlayerHeartbeatSound();
		}

	}

	/**
	 * Starts a boost with a 0.1 s grace, a sound and a vibration. The charge factor is set from
	 * the bar level here, and updatePlayer replaces it with the level-based factor.
	 */
	public void startCharge() {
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

	/**
	 * Ends a boost and locks it, so holding the button does not restart boosting until it is
	 * released.
	 */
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
		playerChargeLock = true;
	}

	/**
	 * Check for collisions between the player's mouth and bite-able stuff. Also
	 * do additional setup if the player actually chooses to bite something.
	 */
	private void checkPlayerBite() {
		// return immediately if not in the appropriate animation state
		if (!(animState == 2 || animState == 3)) {
			return;
		}

		// setup mouth collision test
		int biteRange;
		// Starts a bite, only from the swim and turn states, when something that can be bitten
		// will be in reach in 0.2 s. biteRange is the side of the bite square, 4.0 times the
		// shark's scale. The first overlapping object ends the search, and a bite during a turn
		// flips facing at once and restores normal animation speed.
		if (fpScale == 0x10000) {
			biteRange = cfpSharkBiteRange;
		} else {
			// apply scale
			biteRange = ((cfpSharkBiteRange ^ fpScale) & 0x8000000) != 0
					? -(int) (((long) -cfpSharkBiteRange * fpScale) >> 16)
					: (int) (((long) cfpSharkBiteRange * fpScale) >> 16);
		}

		// The mouth box is the predicted mouth position centred in a biteRange square.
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

			if (collTestRectVsRect(tempRect, tempRect2)) {
				biteAnim = true;
				break;
			}
		}

		if (biteAnim) {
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
		// Decides whether a wanderer reacts to the shark. While the disable timer runs, it only
		// counts down. Sets 4 and 6 do not react here; otherwise persons, subs and fish use a
		// sight box chosen by set and, when the shark is inside it on both axes, puff, lunge,
		// attack, chase or flee, again by set.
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
						fpSeeSharkRangeX = cfpBlowfishSeeSharkRangeX;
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

					if (Math.abs(this.fpPos[0]
							- GameLogic.player.fpPos[0]) <= fpSeeSharkRangeX
							&& Math.abs(this.fpPos[1]
									- GameLogic.player.fpPos[1]) <= fpSeeSharkRangeY) {

						// A blowfish puffs only when the shark is on the side it faces: a positive
						// x difference means the shark lies toward lower x, which matches
						// facingLeft.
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
							
							// The sub starts chasing only from wander.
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
		// Takes points as whole units, so 40 becomes 40.0, resets the kill chain and restores
		// normal animation speed. At zero health the boost ends and the shark dies. Otherwise it
		// plays the hurt animation, starts the red tint unless poisoned, and vibrates longer for
		// hits of 30 or more.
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

		fpHealth -= points < 0 ? -(-points << 16) : points << 16; // FIX_ONE*points;
		fpAnimScaleRate = 0x10000;

		if (fpHealth <= 0) {
			fpHealth = 0;
			stopCharge();

			nextAnimState(7);
		} else {
			nextAnimState(6);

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
		// The health cap is the level's hit points, and any excess health is trimmed. A level-up
		// happens only when the new score reaches the next row's threshold, one level per call and
		// no further than row 9. For example, at level 1 a score moving from 1495 to 1505 crosses
		// 1500 and sets level 2, refilling health to 120.0.
		fpHealthCap = sharkTable[sharkLevel][4];
		fpHealthCap = fpHealthCap < 0 ? -(-fpHealthCap << 16) : fpHealthCap << 16; // FIX_ONE*fpHealthCap;

		fpHealth += health < 0 ? -(-health << 16) : health << 16; // FIX_ONE*health;

		// cap health points
		if (fpHealth > fpHealthCap) {
			fpHealth = fpHealthCap;
		}

		// award points; check and update shark level as needed
		game.playerScore += points;

		int maxSharkLevel = 9;
		if (sharkLevel < maxSharkLevel
				&& game.playerScore >= sharkTable[sharkLevel + 1][0]) {
			setSharkLevel(sharkLevel + 1, true, true);
		}

	}

	// collect a bonus item: award its points, show the item message and record which one it was
	public void collectBonus()
	{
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
		// Points depend on how many items were taken before, not on which item this is; the tenth
		// item scores 25000 whatever it is.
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

		// Item 2 plays an extra sound.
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
		
		// Both vectors are normalised, so the result is the cosine of the angle between them: 1.0
		// when moving straight at the point, 0 when moving across it, and negative when moving
		// away.
		VecMath.norm2d(tempPos,tempPos);
		VecMath.norm2d(tempPos2,fpVel);
		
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
		// Clip rectangle pixels shifted left by 12 give 1/16 unit per pixel, so a 32-pixel frame
		// is 2.0 wide.
		int w = animSprite.gfx.getClipRectWidth(animSprite.frame)<<12;
		int h = animSprite.gfx.getClipRectHeight(animSprite.frame)<<12;
		
		int scale = fpScale;
		// Set 4 doubles its box, and doubles it again while its spawner's fields 4 and 5 are 1 and
		// 0. Set 8 also doubles, as does a flying pelican more than 2.0 above the water.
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

		out[0] = fpPos[0]-(w>>1);	// get the corner of the extents given the centre
		out[1] = fpPos[1]-(h>>1);
		out[2] = w;
		out[3] = h;
	}

	// basic extents use the first frame of the anim set, scaled by fpScale
	public void initBasicExtents()
	{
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
		// Uses the same 1/16 unit per pixel as getExtents, but with no per-set doubling.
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
		int w = fpBasicExtents[2];
		int h = fpBasicExtents[3];
		
		fpBasicExtents[0] = fpPos[0]-(w>>1);
		fpBasicExtents[1] = fpPos[1]-(h>>1);
	}
	
	
	// is the point inside or on the edge of our extents
	public boolean collTestPoint(int x,int y)
	{
		return !((x < fpExtents[0]) || (y < fpExtents[1])
			|| (x > fpExtents[0]+fpExtents[2]) || (y > fpExtents[1]+fpExtents[3]));	
	}
	
	// does this (x,y,w,h) rectangle overlap us
	public boolean collTestRect(int[] v)
	{
		// Edges are exclusive here, so boxes that only touch do not overlap; collTestPoint, by
		// contrast, counts the edge.
		return !((v[0] >= fpExtents[0]+fpExtents[2]) || (v[1] >= fpExtents[1]+fpExtents[3]) ||
			 (v[0]+v[2] <= fpExtents[0]) || (v[1]+v[3] <= fpExtents[1]));
	}

	// does the other object's extents overlap ours
	public boolean collTestObj(GameObj obj)
	{
		return collTestRect(obj.fpExtents);
	}

	/**
	 * Point-in-rectangle test on an x, y, width, height array, edges included.
	 */
	public static boolean collTestPointVsRect(int x,int y,int[] r)
	{
		return !((x < r[0]) || (y < r[1]) || (x > r[0]+r[2]) || (y > r[1]+r[3]));
	}
	
	/**
	 * Overlap of two x, y, width, height rectangles, touching edges excluded.
	 */
	public static boolean collTestRectVsRect(int[] a,int[] b)
	{
		return !((a[0] >= b[0]+b[2]) || (a[1] >= b[1]+b[3]) ||
			(a[0]+a[2] <= b[0]) || (a[1]+a[3] <= b[1]));
	}
	/**
	 * Places the mouth 3.0 ahead of and 1.0 below the centre, scaled by the shark's size, mirrored
	 * to the facing side, and tilted by sin of the rotation times the forward offset. At scale
	 * 0.5, facing right with no rotation, the mouth is 1.5 right and 0.5 down. During a turn it is
	 * at the centre.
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
		if (animState == 3)
		{
			x =  y = 0;
		}
		else if (facingLeft)
		{
			int fpSin = FixedPoint.sinLut(fpRot);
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
		// The player, boats, subs, mines and projectiles cannot be bitten at all. Birds and bonus
		// items can also be bitten in the idle and flying states; everything else only while
		// swimming, turning, puffing up or panicking.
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
		// Uses the current mouth position with no prediction, so the bite reaches everything
		// touching a square 4.0 times the scale wide. Each object hit dies, unless it is puffed
		// while the shark is below level 5 and not boosting, in which case the shark is hurt
		// instead.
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
						// The shoal bonus fires when the spawner's fields 4 and 5 are 1 and 0 and
						// field 8 is above 1. It pays field 8 times the type's points times the
						// score multiplier, so field 8 of 4 on a 10-point type with multiplier 1
						// gives 40.
						if ((spawnerData[4] == 1)
							&& (spawnerData[5] == 0)
							&& (spawnerData[8] > 1))
						{
							shoalBonus = true;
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
					
					// Shakes interpolate between the type's minimum and maximum columns by level
					// fraction and are halved while boosting. The bite uses the most shakes and
					// the slowest shake speed among all its kills.
					int shakes = FixedPoint.linearInterpolate(fpSharkLevelFrac,fpMinShakes,fpMaxShakes);
					if (fpPlayerChargeTime > 0) shakes>>=1;
					if (numShakes < shakes) numShakes = shakes;
					
					if (numShakes >= 1)
					{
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
						// Poison replaces any damage tint and resets the kill chain.
						fpPlayerPoisonTimeRemaining = cfpPlayerPoisonTime;
						fpPlayerDamageTintTimeRemaining = 0;
						playerJellyShaken = true;
						game.resetKillChain();
					}
					
					if ((obj.animSet == 10) && (cfpWaterHeight - obj.fpPos[1] > cfpPelicanBigScoreHeight))
					{
						airPelicanCaught = true;
					}

					// Set when the shark is moving downward faster than 10.0 as it takes a
					// swimmer.
					if (((obj.animSet == 1) || (obj.animSet == 12)) && (fpVel[1] > (10<<16)))
					{
						swimmerCaughtAbovePlayer = true;
					}

					// numKills counts the victims. killedType becomes the single animSet eaten, or
					// -2 once two kinds are mixed.
					numKills++;
					
					// enemy type eaten
					if (killedType == -1)	killedType = obj.animSet;
					else if (killedType != obj.animSet) killedType = -2;
					
					// multikill message
					int fanfareType = typeInfo[18];
					// updateMultiKill decides whether this kill completes a multikill for its
					// fanfare type, and the last kill that does so chooses the message.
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

		// When hurt, the shark takes the puffed object's damage and is knocked directly away from
		// it at 4.0, with a full collision blend.
		if (damaged)
		{
			inflictDamage(typeData[damageObj.animSet][17]);
			
			// bounce away from what hurt us
			tempPos[0] = fpPos[0] - damageObj.fpPos[0];
			tempPos[1] = fpPos[1] - damageObj.fpPos[1];
			VecMath.norm2d(tempPos,tempPos);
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
			// A new bite does not lower the shakes owed; the larger of the pending and new counts
			// is kept.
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
			// score becomes the points gained during this bite.
			score = game.playerScore - score;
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
				// The eat sound is the type's sound column, or a random id up to its maximum
				// column when one is given.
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
				// A multikill message takes precedence over a shoal bonus message, which takes
				// precedence over a single-kill line.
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

		// Vibrates only when something was eaten and nothing hurt, and for longer after a
		// jellyfish.
		if ((numKills>0) && !damaged)
		{
			FrontEnd.vibrate(playerJellyShaken?200:50);
		}
	}
	
	// points you get from eating me
	public int getPointsForKill()
	{
		int points = 0;
		// The player scores nothing, and neither does a sub without a spawner. A pelican more than
		// 3.5 above the water is worth 60, and bonus items are not multiplied; a 10-point fish
		// with multiplier 3 is worth 30.
		if ((objType!=1) && ((objType!=5) || (spawner!=-1)))
		{
			points = typeData[animSet][15];

			// airborne pelicans are worth more
			if (animSet == 10)
			{
				if (cfpWaterHeight - fpPos[1] > cfpPelicanBigScoreHeight)
				{
					points = 60;
				}
			}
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
		// aiGotoStateDie awards the normal points; the amount shown here is the type's points
		// times the multiplier, computed again.
		aiGotoStateDie();
		game.npcNumKilled[animSet]++;
		int score = typeData[animSet][15]*game.scoreMultiplier;
		GameApp.gameScreen.addEatText(score,""+score);
		
		SoundBank.sfxPlay(34,false,100,0);
	}

/**
 * Example: reflecting (0.6, 0.8) about the upward normal (0, -1) gives a dot of 0.8, doubled to
 * 1.6, so the result is (0, -1.6) plus (0.6, 0.8), that is (0.6, -0.8).
 */
public final static void reflect2d(final int[] result, final int[] line, final int[] vector)
	{
		// reflect vector about a line normal: result = vector - 2 * (line . vector) * line
		reverse[0] = -vector[0];
		reverse[1] = -vector[1];
		int dot = (int)(((long)(line[0] ^ reverse[0]) & 0x8000000 ) != 0? -((long)(-line[0])*reverse[0]>>16):((long)line[0]*reverse[0]>>16)) + (int)(((long)(line[1] ^ reverse[1]) & 0x8000000 ) != 0? -((long)(-line[1])*reverse[1]>>16):((long)line[1]*reverse[1]>>16));
		dot = (int)(((long)((1<<17) ^ dot) & 0x8000000 ) != 0? -((long)(-dot)*(1<<17)>>16):((long)dot*(1<<17)>>16));
		result[0] = (int)(((long)(line[0] ^ dot) & 0x8000000 ) != 0? -((long)(-line[0])*dot>>16):((long)line[0]*dot>>16));
		result[1] = (int)(((long)(line[1] ^ dot) & 0x8000000 ) != 0? -((long)(-line[1])*dot>>16):((long)line[1]*dot>>16));
		result[0] += vector[0];
		result[1] += vector[1];
	}
	
	/**
	 * Responds to a tile or surface hit, given the surface normal and the pre-move position.
	 * Inside the ignore window it only restarts the window. Otherwise it undoes the move and
	 * halves speeds above 2.0. It then either reflects the direction off the surface or, if
	 * already moving away, sends the object out along the normal and nudges it 1/16 along it.
	 * Finally it sets a full collision blend and ends any evade timer.
	 */
	private void collReact(final int[] normal, final int[] oldPos) {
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

			if (dot < 0) {
				// Moving into the surface, so reflect direction and rescale by speed
				reflect2d(fpVel, normal, fpDir);
				fpVel[0] = (int)(((long)(fpVel[0] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-fpVel[0])*fpSpeed>>16):((long)fpVel[0]*fpSpeed>>16));
				fpVel[1] = (int)(((long)(fpVel[1] ^ fpSpeed) & 0x8000000 ) != 0? -((long)(-fpVel[1])*fpSpeed>>16):((long)fpVel[1]*fpSpeed>>16));
				
				if (objType == 1 && fpCollReactBlend < (1<<15)) {
					// only vibrate if recently not colled
					FrontEnd.vibrate(50);
				}
				fpCollReactBlend = 65536;	// 1.0 (no wiggle or anims)
			} else {
				if (objType == 1) {
					Log.i("HungryShark", "DODGY DOT"+"- dir " + FixedPoint.toString_fp(fpDir[0]) + ", " + FixedPoint.toString_fp(fpDir[1]) + ", normal " + FixedPoint.toString_fp(normal[0]) + ", " + FixedPoint.toString_fp(normal[1]) + ", dot " + FixedPoint.toString_fp(dot));
				}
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
	 * Sends the beached shark back toward the last good position at 25.0 across, choosing a
	 * vertical speed for a ballistic arc that lands there under a 70.0 downward acceleration. For
	 * example, 5.0 away takes 0.2 s, and 1.0 up gives -5.0 minus 7.0, that is -12.0. When the x
	 * distance is zero, only the undo and the x velocity apply and the beached flag is not set.
	 */
	private void collReactBeached(final int[] oldPos) {
		// Special handler for beaching of player... do a short "slide up beach effect"
		if (objType != 1) {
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
		if (deltaX < 0) {
			fpVel[0] = -fpSpeed;
		} else {
			fpVel[0] = fpSpeed;
		}
		int fpTime = (int)(((long)deltaX << 16)/fpVel[0]);
		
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
	
	/**
	 * Boat versus shark. While the boat is not already jolting, the shark's box is tested against
	 * the boat's box, narrowed and trimmed at the bottom by offsets scaled to the shark. A first
	 * contact with the shark rising steeply starts a jolt.
	 */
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
				
				if (!joltLock) {	// only jolt when first collide with boat
					joltLock = true;
					// Shark direction and speed determine the jolt
					VecMath.norm2d(fpDir, player.fpVel);
					int fpSpeed = VecMath.len2d(player.fpVel);
					if (fpDir[1] <= cfpBoatJoltMinYDir) {
						
						fpJoltPhase = 65536;
						// A boosted hit at 20.0 or more gives a full jolt and tips out the
						// fisherman riding the boat; a slower hit scales the jolt by speed over
						// 20.0.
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
		
		// Only while the sub swims or turns. On contact, the shark is reflected off the line from
		// the sub's centre to the shark, keeping its speed, and moved again at once. While
		// boosting, touching the cockpit point, 2.0 in from the sub's facing end and tilted with
		// the sub, destroys it.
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
					player.updateMovement();
				}

				// Check for sub destruction
				if (fpPlayerChargeFactor > 0) {
					// Work out where cabin is
					int fpCockpitX;
					if (facingLeft) {
						fpCockpitX = fpExtents[0] + (1 << 17);
					} else {
						fpCockpitX = fpExtents[0] + fpExtents[2] - (1 << 17);
					}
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
				
		// Shrinks the shark's box by 3.0 and 2.0 scaled to its size. On overlap the mine explodes,
		// hurts the shark by its damage column, knocks it away at 16.0, counts as eaten for
		// achievements, and deletes itself.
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
			GameScreen.effects.create(5, 1, fpPos[0], fpPos[1]);
			GameScreen.effects.create(3, 10, fpPos[0], fpPos[1]);
			
		
			player.inflictDamage(typeData[animSet][17]);
			// Knock shark away from the mine
			tempPos[0] = player.fpPos[0] - fpPos[0];
			tempPos[1] = player.fpPos[1] - fpPos[1];
			VecMath.norm2d(tempPos, tempPos);
			player.fpVel[0] = (int)(((long)(tempPos[0] ^ (1<<20)) & 0x8000000 ) != 0? -((long)(-tempPos[0])*(1<<20)>>16):((long)tempPos[0]*(1<<20)>>16));
			player.fpVel[1] = (int)(((long)(tempPos[1] ^ (1<<20)) & 0x8000000 ) != 0? -((long)(-tempPos[1])*(1<<20)>>16):((long)tempPos[1]*(1<<20)>>16));
			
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
		
		// While the sailfish swims and the shark swims or bites, the nose point is the facing
		// extent edge tilted by the fish's rotation. The shark is hurt when its centre is within
		// half the fish's height of that point vertically and within half its width horizontally.
		if (animState == 2) {
			// Only while the player is in these states
			if (player.animState == 2 || player.animState == 4) {
				int eye;
				
				// Point at the front extent, rotated by the fish's angle
				if (facingLeft) {
					eye = fpPos[1] + (int)(((long)(FixedPoint.sinLut(fpRot) ^ (fpExtents[0] - fpPos[0])) & 0x8000000 ) != 0? -((long)(-FixedPoint.sinLut(fpRot))*(fpExtents[0] - fpPos[0])>>16):((long)FixedPoint.sinLut(fpRot)*(fpExtents[0] - fpPos[0])>>16));
				} else {
					eye = fpPos[1] + (int)(((long)(FixedPoint.sinLut(fpRot) ^ (fpExtents[0] + fpExtents[2] - fpPos[0])) & 0x8000000 ) != 0? -((long)(-FixedPoint.sinLut(fpRot))*(fpExtents[0] + fpExtents[2] - fpPos[0])>>16):((long)FixedPoint.sinLut(fpRot)*(fpExtents[0] + fpExtents[2] - fpPos[0])>>16));
				}
				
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
		
		// The shark is hurt only while swimming or biting and overlapping this object; divers and
		// set 9 add their own sound and message.
		if (player.animState == 2 || player.animState == 4) {
			if (collTestRect(player.fpExtents)) {
				// Attack collision detected
				player.inflictDamage(typeData[animSet][17]);
				GameScreen.effects.create(GameLogic.randBoolean()?6+2:6+6, 1, fpPos[0], fpPos[1]);
				GameScreen.effects.create(1, 1, fpPos[0], fpPos[1]);
				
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
	
	/**
	 * On overlap, the projectile hurts the shark, spawns an effect and sound, and deletes itself.
	 */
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
		
		if (collTestRect(player.fpExtents)) {
			// Projectile hit detected
			player.inflictDamage(typeData[animSet][17]);
			GameScreen.effects.create(5, 1, fpPos[0], fpPos[1]);
			SoundBank.sfxPlay(1, false, 100, 0);
			
			requestDelete();
		}
	}

	/**
	 * Steers toward the shoal centre, offset by a pulsing ellipse. The radius is sin of the radius
	 * phase times the shoal's scale s[5] and the type's axis scales, and the angle follows the
	 * rotation phase. The type's rates advance both phases each second.
	 */
	private void updateShoalMovement() {
		final int dt = GameApp.fp_deltatime;
		
		int[] s = game.spawner.shoals[shoal];
		int[] def = Spawner.shoalTypeTable[s[1]];
		
		int fpDesiredX = s[2];
		int fpDesiredY = s[3];
    	
		// offset target point from the shoal position by a pulsing, rotating radius
		int r1  = FixedPoint.sinLut(fpShoalRadiusPhase);
		r1 = ((r1 ^ s[5]) & 0x8000000) != 0 ? -(int) ((long) -r1 * s[5] >> 16) : (int) ((long) r1 * s[5] >> 16);
		int fpAxayssx = ((r1 ^ def[2]) & 0x8000000) != 0 ? -(int) ((long) -r1 * def[2] >> 16)
				: (int) ((long) r1 * def[2] >> 16);
		int fpAxayssy = ((r1 ^ def[3]) & 0x8000000) != 0 ? -(int) ((long) -r1 * def[3] >> 16)
				: (int) ((long) r1 * def[3] >> 16);
    	
	 	fpDesiredX += ((fpAxayssx ^ FixedPoint.sinLut(fpShoalRotPhase + 4194304)) & 0x8000000) != 0
	 			? -(int) ((long) -fpAxayssx * FixedPoint.sinLut(fpShoalRotPhase + 4194304) >> 16)
	 			: (int) ((long) fpAxayssx * FixedPoint.sinLut(fpShoalRotPhase + 4194304) >> 16);
	 	fpDesiredY += ((fpAxayssy ^ FixedPoint.sinLut(fpShoalRotPhase)) & 0x8000000) != 0
	 			? -(int) ((long) -fpAxayssy * FixedPoint.sinLut(fpShoalRotPhase) >> 16)
	 			: (int) ((long) fpAxayssy * FixedPoint.sinLut(fpShoalRotPhase) >> 16);
    	
	 	// advance rotation and radius phases
	 	fpShoalRotPhase += ((def[6] ^ dt) & 0x8000000) != 0 ? -(int) ((long) -def[6] * dt >> 16)
	 			: (int) ((long) def[6] * dt >> 16);
	 	fpShoalRotPhase &= 0xffffff;
    		
	 	fpShoalRadiusPhase += ((def[7] ^ dt) & 0x8000000) != 0 ? -(int) ((long) -def[7] * dt >> 16)
	 			: (int) ((long) def[7] * dt >> 16);
	 	fpShoalRadiusPhase &= 0xffffff;
    	
	 	goTowardsPoint(fpDesiredX, fpDesiredY);
     	
	}

	/**
	 * The wander target traces sine waves of the ranges around home. Each phase advances at move
	 * speed times 128 over its range per second, so speed 2.0 over a range of 25.0 advances 671088
	 * units, about 1/25 of a turn, per second. A zero range leaves its phase fixed.
	 */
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
    	if (fpAIWanderRangeX > 0) {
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

	/**
	 * Steers the velocity toward move speed in the direction of the point, accelerating at twice
	 * the move speed per second, so from rest it reaches speed in 0.5 s. At the point itself the
	 * desired velocity is zero. Horizontal types drop the vertical part, and a recent collision
	 * blends in the bounce velocity.
	 */
	public void goTowardsPoint(int fpDesiredX, int fpDesiredY) {
		final int dt = GameApp.fp_deltatime;
    	
    	int fpDesiredSpeed = fpMoveSpeed;
    	
    	int vx = fpDesiredX - fpPos[0];
    	int vy = fpDesiredY - fpPos[1];
    	int d = (((vx ^ vx) & 0x8000000) != 0 ? -(int) ((long) -vx * vx >> 16) : (int) ((long) vx * vx >> 16))
    			+ (((vy ^ vy) & 0x8000000) != 0 ? -(int) ((long) -vy * vy >> 16) : (int) ((long) vy * vy >> 16));
    	d = FixedPoint.sqrt_bits(d);

    	int fpDesiredVelX = 0, fpDesiredVelY = 0;
    	
    	if (d > 0) {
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
        	// The blend weight is twice the collision blend, capped at 1.0, so the bounce velocity
        	// is kept fully until the blend falls to 0.5.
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
        // With a rotation limit, the sprite turns toward its velocity. Without one, it flips by
        // the sign of its x velocity, through the turn animation if the type has one.
        if (fpRotSpeed > 0) {
        	pointInDirection(fpVel[0], fpVel[1], fpRotSpeed, canFlip, doBlend);
        }
        else {
        	// no direction pointing set, we need to set face left or right directly
        	if (canFlip) {
    			// direct trigger flip
				if (animState == 2 || animState == 12) {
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

	/**
	 * Sets rotation from the direction (vx, vy). asin of the unit x part gives 0 for straight
	 * along +x and a quarter turn for straight up or down, mirrored for negative x and negated for
	 * downward. Facing follows vx, through the turn animation when canFlip is set. Rotation is
	 * then mirrored for right-facing sprites, clamped to plus or minus fpRotSpeed when that is
	 * under a quarter turn, zeroed during a turn, and eased at a quarter turn per second when
	 * doBlend is set.
	 */
	public void pointInDirection(int vx, int vy, int fpRotSpeed, boolean canFlip, boolean doBlend) {
	   	
	   	int oldRot = fpRot;
	   	
	   	int d = (((vy ^ vy) & 0x8000000) != 0 ? -(int) ((long) -vy * vy >> 16) : (int) ((long) vy * vy >> 16))
	   			+ (((vx ^ vx) & 0x8000000) != 0 ? -(int) ((long) -vx * vx >> 16) : (int) ((long) vx * vx >> 16));
	   	d = FixedPoint.sqrt_bits(d);
	   	
	   	int vxa = 65536;
	   	if (d > 0) {
	   		vxa = (int) (((long) vx << 16) / d);
	   	}
	   	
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
    	
    	fpRot &= 0xffffff;

    	if (animState == 3) {
    		fpRot = 0;
    	}

    	if (doBlend) {
        	fpRot = GameLogic.moveAngle(oldRot, fpRot,
        			((0x400000 ^ GameApp.fp_deltatime) & 0x8000000) != 0
        			? -(int) (-4194304L * GameApp.fp_deltatime >> 16) : (int) (4194304L * GameApp.fp_deltatime >> 16));
    	}

	}

	
	
	/**
	 * Spawns the splash effect for splashType at x on the water line. A shark at level 6 or more
	 * gets two splashes, 2.0 to either side, for exits and entries. The big exit and entry also
	 * play sounds and vibrate; type 4 is a burst of ten with a sound; types 5 and 6 are a single
	 * small effect.
	 */
	public void doSplashFX(int splashType, int x) {
	    boolean extraBig = objType == 1 && sharkLevel >= 6;
	    
	    switch(splashType) {
	    case 0: 
	    	if (extraBig) {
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
	/**
	 * Starts a looping ambient sound when the first active object of swimmers (sets 1 and 12
	 * together), divers or subs appears. The caller raises npcNumActive first, so the count reads
	 * 1.
	 */
	public void checkStartAmbientLoop() {
    	switch(animSet) {
    		case 1: 
    		case 12:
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

	/**
	 * Stops the ambient loop when the last object of the group goes; requestDelete lowers the
	 * count first.
	 */
	public void checkStopAmbientLoop() {
    	switch(animSet) {
    		case 1: 
    		case 12:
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
	/**
	 * Keeps the heartbeat loops matching health: critical below 20.0, low from 20.0 up to 40.0,
	 * and none at zero or at 40.0 and above. Unwanted loops stop first and missing ones then
	 * start, so at most one plays.
	 */
	public void updatePlayerHeartbeatSound() {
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
		
		if (fpHealth > 0) {
        	if (fpHealth < cfpHealthWarningLevelCritical) {
        		wantsCritical = true;
        	}
        	else if (fpHealth < cfpHealthWarningLevelLow) {
        		wantsLow = true;
        	}
        }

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
	 * Display name for an animSet number, or an empty string for any number not listed.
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
	/**
	 * Display name for a bonus item id, or an empty string outside 0 to 9.
	 */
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
				break;
			default:
				return "";
		}
		return "";
	}

	/**
	 * Writes the player-wide statics in a fixed order that loadStaticVars reads back. A stream
	 * error is logged and the remaining values are skipped.
	 */
	public static void saveStaticVars( DataOutputStream outputStream )
	{
		if( outputStream == null ) // check for valid stream 
		{
			Log.i( "HungryShark", "Assertion Failure: outputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[4636]" );
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		try
		{		
			Log.i( "HungryShark", "Save: save static vars" );

			outputStream.writeInt( fpPlayerMouthPos[0] );
			outputStream.writeInt( fpPlayerMouthPos[1] );

			outputStream.writeInt( fpPlayerLastGoodPos[0] );
			outputStream.writeInt( fpPlayerLastGoodPos[1] );

			outputStream.writeInt( fpPlayerRotCalcVel[0] );
			outputStream.writeInt( fpPlayerRotCalcVel[1] );

			outputStream.writeInt( playerShakeCount );
			outputStream.writeInt( playerNumShakesRequired );

			outputStream.writeInt( sharkLevel );
			outputStream.writeInt( fpSharkLevelFrac );

			outputStream.writeInt( fpPlayerChargeTime );
			outputStream.writeInt( fpPlayerChargeLevel );
			outputStream.writeInt( fpPlayerChargeFactor );
			outputStream.writeInt( fpPlayerChargeScale );

			outputStream.writeInt( playerChargeLock ? 1 : 0 );		

			outputStream.writeInt( fpPlayerNoBreachTimer );
			outputStream.writeInt( fpPlayerShakeSpeedScale );

			outputStream.writeInt( fpPlayerDeathFallSpeed );
			
			outputStream.writeInt( playerNumBonusItemsCollected );
			outputStream.writeInt( playerWhichBonusItemsCollected );
			outputStream.writeInt( fpPlayerPoisonTimeRemaining );
			outputStream.writeInt( fpPlayerDamageTintTimeRemaining );

			outputStream.writeInt( fpBeachedTextLockTimer );
			outputStream.writeInt( playerBeached ? 1 : 0 );

			outputStream.writeInt( playerTotalEaten );

			for( int i = 0;i < 25;i++ )			
				outputStream.writeInt( playerTotalSpecificEaten[i] );		
		}
		catch( Exception exception )
		{
			Log.i( "HungryShark", "GameObj.saveStaticVars exception" );
		}
	}		
	

	/**
	 * Reads one object's fields in the order saveState wrote them. animSet is read before the
	 * sprite state because the sprite needs that set's images, and stored save IDs are turned back
	 * into object links. Errors are logged and rethrown.
	 */
	public void loadState( DataInputStream inputStream )
	{
		if( inputStream == null ) // check for valid stream 
		{
			Log.i( "HungryShark", "Assertion Failure: inputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[4677]" );
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		try
		{		
			Log.i( "HungryShark", "LOAD: loading obj, allocIndex " + allocIndex );

			objType = inputStream.readInt();
			hidden = inputStream.readInt() != 0;
			
			animSet = inputStream.readInt();
			animState = inputStream.readInt();
			fpAnimStateTime = inputStream.readInt();

			animSprite.loadState( inputStream, AnimData.animSets[animSet] );

			spawner = inputStream.readInt();
			shoal = inputStream.readInt();

			compoundObjType = inputStream.readInt();
			bonusFrame = inputStream.readInt();
			
			fpPos[0] = inputStream.readInt();
			fpPos[1] = inputStream.readInt();

			fpVel[0] = inputStream.readInt();
			fpVel[1] = inputStream.readInt();

			GameApp.inputStreamReadIntArray( inputStream, fpExtents );
			GameApp.inputStreamReadIntArray( inputStream, fpBasicExtents );

			facingLeft = inputStream.readInt() != 0;
			
			fpRot = inputStream.readInt();
			fpScale = inputStream.readInt();
			fpFadeAlpha = inputStream.readInt();
			tintColor = inputStream.readInt();

			fpInitSpeed = inputStream.readInt();
			fpEvadeSpeed = inputStream.readInt();
			fpMoveSpeed = inputStream.readInt();

			fpEvadeTimer = inputStream.readInt();
			fpEvadeDisableTimer = inputStream.readInt();
			fpCollReactBlend = inputStream.readInt();
			tempCollIgnoreFrames = inputStream.readInt();			

			fpAnimScaleRate = inputStream.readInt();

			specialSwimAnim = inputStream.readInt();
			fpPuffTimer = inputStream.readInt();
			fpHealth = inputStream.readInt();

			loopCounter = inputStream.readInt();
			loopCounterType = inputStream.readInt();
			numGibsSpawned = inputStream.readInt();
	
			aiState = inputStream.readInt();
			
			fpAIHomePos[0] = inputStream.readInt();
			fpAIHomePos[1] = inputStream.readInt();
			fpAIWanderRangeX = inputStream.readInt();
			fpAIWanderRangeY = inputStream.readInt();

			fpAIWanderPhaseX = inputStream.readInt();
			fpAIWanderPhaseY = inputStream.readInt();

			aiTargetObj = game.getGameObjFromSaveID( inputStream.readInt() );

			fpAIMaxChaseRange = inputStream.readInt();
			fpFireDelay = inputStream.readInt();
			fpAIMiscTimer = inputStream.readInt();

			aiMiscData = inputStream.readInt();

			// links to other objects are stored as save IDs
			detachedChild = game.getGameObjFromSaveID( inputStream.readInt() );
			detachedParent = game.getGameObjFromSaveID( inputStream.readInt() );

			fpShoalRadiusPhase = inputStream.readInt();
			fpShoalRotPhase = inputStream.readInt();			    

			fpJoltPhase = inputStream.readInt();
			fpJoltScale = inputStream.readInt();

			joltLock = inputStream.readInt() != 0;
		}
		catch( Exception exception )
		{
			Log.i( "HungryShark", "GameObj.loadState.exception" );
			throw new RuntimeException( exception );
		}
	}	

	/**
	 * Reads the statics in the order saveStaticVars wrote them. Unlike saving, a failure here is
	 * rethrown.
	 */
	public static void loadStaticVars( DataInputStream inputStream )
	{		
		if( inputStream == null ) // check for valid stream 
		{
			Log.i( "HungryShark", "Assertion Failure: inputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[4743]" );
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		try
		{
			Log.i( "HungryShark", "LOAD: load static vars" );

			fpPlayerMouthPos[0] = inputStream.readInt();
			fpPlayerMouthPos[1] = inputStream.readInt();

			fpPlayerLastGoodPos[0] = inputStream.readInt();
			fpPlayerLastGoodPos[1] = inputStream.readInt();

			fpPlayerRotCalcVel[0] = inputStream.readInt();
			fpPlayerRotCalcVel[1] = inputStream.readInt();

			playerShakeCount = inputStream.readInt();
			playerNumShakesRequired = inputStream.readInt();

			sharkLevel = inputStream.readInt();
			fpSharkLevelFrac = inputStream.readInt();

			fpPlayerChargeTime = inputStream.readInt();
			fpPlayerChargeLevel = inputStream.readInt();
			fpPlayerChargeFactor = inputStream.readInt();
			fpPlayerChargeScale = inputStream.readInt();

			playerChargeLock = inputStream.readInt() != 0;

			fpPlayerNoBreachTimer = inputStream.readInt();
			fpPlayerShakeSpeedScale = inputStream.readInt();

			fpPlayerDeathFallSpeed = inputStream.readInt();
			
			playerNumBonusItemsCollected = inputStream.readInt();
			playerWhichBonusItemsCollected = inputStream.readInt();
			fpPlayerPoisonTimeRemaining = inputStream.readInt();
			fpPlayerDamageTintTimeRemaining = inputStream.readInt();

			fpBeachedTextLockTimer = inputStream.readInt();		
			playerBeached = inputStream.readInt() != 0;

			playerTotalEaten = inputStream.readInt();
			
			for( int i = 0;i < 25;i++ )
				playerTotalSpecificEaten[i] = inputStream.readInt();
		}
		catch( Exception exception )
		{
			Log.i( "HungryShark", "GameObj.loadStaticVars exception" );
			throw new RuntimeException( exception );
		}
	}

	/**
	 * Writes this object's fields in the order loadState reads them, storing links as save IDs.
	 * Errors are logged and swallowed.
	 */
	public void saveState( DataOutputStream outputStream )
	{
		// check for valid stream 
		if( outputStream == null )
		{
			Log.i( "HungryShark", "Assertion Failure: outputStream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameObj.java[4568]" );
			try
			{
				throw new Exception();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		try
		{		
			Log.i( "HungryShark", "Save: saving object, allocIndex " + allocIndex );

			outputStream.writeInt( objType );
			outputStream.writeInt( hidden ? 1 : 0 );

			outputStream.writeInt( animSet );
			outputStream.writeInt( animState );
			outputStream.writeInt( fpAnimStateTime );

			animSprite.saveState( outputStream );

			outputStream.writeInt( spawner );
			outputStream.writeInt( shoal );

			outputStream.writeInt( compoundObjType );
			outputStream.writeInt( bonusFrame );

			outputStream.writeInt( fpPos[0] );
			outputStream.writeInt( fpPos[1] );

			outputStream.writeInt( fpVel[0] );
			outputStream.writeInt( fpVel[1] );			
			
			GameApp.outputStreamWriteIntArray( outputStream, fpExtents );
			GameApp.outputStreamWriteIntArray( outputStream, fpBasicExtents );

			outputStream.writeInt( facingLeft ? 1 : 0 );
			
			outputStream.writeInt( fpRot );
			outputStream.writeInt( fpScale );
			outputStream.writeInt( fpFadeAlpha );
			outputStream.writeInt( tintColor );
			
			outputStream.writeInt( fpInitSpeed );
			outputStream.writeInt( fpEvadeSpeed );
			outputStream.writeInt( fpMoveSpeed );

			outputStream.writeInt( fpEvadeTimer );
			outputStream.writeInt( fpEvadeDisableTimer );
			outputStream.writeInt( fpCollReactBlend );
			outputStream.writeInt( tempCollIgnoreFrames );
			
			outputStream.writeInt( fpAnimScaleRate );

			outputStream.writeInt( specialSwimAnim );
			outputStream.writeInt( fpPuffTimer );
			outputStream.writeInt( fpHealth );
			
			outputStream.writeInt( loopCounter );
			outputStream.writeInt( loopCounterType );
			outputStream.writeInt( numGibsSpawned );
						
			outputStream.writeInt( aiState );						

			outputStream.writeInt( fpAIHomePos[0] );
			outputStream.writeInt( fpAIHomePos[1] );
			outputStream.writeInt( fpAIWanderRangeX );
			outputStream.writeInt( fpAIWanderRangeY );

			outputStream.writeInt( fpAIWanderPhaseX );
			outputStream.writeInt( fpAIWanderPhaseY );

			outputStream.writeInt( game.getGameObjSaveID( aiTargetObj ) );
			
			outputStream.writeInt( fpAIMaxChaseRange );
			
			outputStream.writeInt( fpFireDelay );
			outputStream.writeInt( fpAIMiscTimer );

			outputStream.writeInt( aiMiscData );			

			// links to other objects are stored as save IDs
			outputStream.writeInt( game.getGameObjSaveID( detachedChild ) );
			outputStream.writeInt( game.getGameObjSaveID( detachedParent ) );

			outputStream.writeInt( fpShoalRadiusPhase );
			outputStream.writeInt( fpShoalRotPhase );			    

			outputStream.writeInt( fpJoltPhase );
			outputStream.writeInt( fpJoltScale );

			outputStream.writeInt( joltLock ? 1 : 0 );
		}
		catch( Exception exception )
		{
			Log.i( "HungryShark", "GameObj.saveState exception"  );
		}
	}
	
	// shoal completion bonus - select a text from randomized options

	public static String strShoalBonus( final int numberOfItemsEaten )
	{
		// biteKill passes killedType, so the argument is compared with animSet numbers. Sets 2, 4,
		// 5 and 14 have their own lines, and any other value gives the default.
		String text = "SHOAL BONUS!";

		switch( numberOfItemsEaten )
		{
			case 2:
				switch( GameLogic.randRange( 0, 5 ) )
				{
					case 0: text = "DOLPHIN FRIENDLY"; break;
					case 1: text = "TUNA CHUNKS"; break;
					case 2: text = "SKIPJACK SURPRISE"; break;
					case 3: text = "NO MAYO"; break;
					case 4: text = "LOONEY TUNAS"; break;
					case 5: text = "A TUNA MATATA"; break;
					default: break;
				}
				break;
				
			case 4:
				switch( GameLogic.randRange( 0, 3 ) )
				{
					case 0: text = "SCHOOL'S OUT"; break;
					case 1: text = "WIPED OUT"; break;
					case 2: text = "EVERY LAST ONE"; break;
					case 3: text = "SWALLOW THE LEADER"; break;
					default: break;
				}
				break;

			case 5:
				switch( GameLogic.randRange( 0, 3 ) )
				{
					case 0: text = "SAIL SNACKER"; break;
					case 1: text = "PLAIN SAILING"; break;
					case 2: text = "SAIL AWAY"; break;
					case 3: text = "FINTASTIC"; break;
					default: break;
				}
				break;

			case 14:
				switch( GameLogic.randRange( 0, 2 ) )
				{
					case 0: text = "PENGUIN PICK UP"; break;
					case 1: text = "ICEBURGER"; break;
					case 2: text = "FROZEN FOOD"; break;
					default: break;
				}
				break;
			default: 
				text = "SHOAL BONUS!";
				break;
		}

		return text;
	}

	// single kill bonus - select a text from randomized options

	public static String strSingleKill( final int numJUnitiesEatenSoFar, final boolean flying, final boolean afloat )
	{
		// biteKill passes its swimmer flag as flying and its airborne-pelican flag as afloat, and
		// these are checked first, in that order. Otherwise the first argument is matched against
		// animSet numbers, and unlisted numbers give an empty string.
		if( flying == true )
		{
			switch( GameLogic.randRange( 0, 2 ) )
			{
				case 0: return "DEATH FROM ABOVE";
				case 1: return "AERIAL ATTACK";
				case 2: return "INCOMING!";
			}
		}
		
		if( afloat == true )
		{
			switch( GameLogic.randRange( 0, 2 ) )
			{
				case 0: return "AIR TO AIR";
				case 1: return "IN FLIGHT MEAL";
				case 2: return "SLAM DUNK";
			}
		}
		
		switch( numJUnitiesEatenSoFar )
		{
			default:
				return "";

			case 1:
				switch( GameLogic.randRange( 0, 3 ) )
				{
					case 0: return "ERGH!";
					case 1: return "TASTES LIKE CHICKEN";
					case 2: return "MAN EATER";
					case 3: return "HUNK CHUNKS";
				}
				break;

			case 6:
				switch( GameLogic.randRange( 0, 2 ) )
				{
					case 0: return "JELLY BELLY";
					case 1: return "YUK!";
					case 2: return "STING!";
				}
				break;

			case 12:
				switch( GameLogic.randRange( 0, 3 ) )
				{
					case 0: return "ARRRGH!";
					case 1: return "TAKEAWAY";
					case 2: return "BIKINI BAIT";
					case 3: return "DINNER DATE";
				}
				break;

			case 13:
				switch( GameLogic.randRange( 0, 3 ) )
				{
					case 0: return "BURP!";
					case 1: return "SCUBA SCOFFING";
					case 2: return "SCUBA SNACK";
					case 3: return "AQUALUNCH";
				}
				break;

			case 16:
				switch( GameLogic.randRange( 0, 3 ) )
				{
					case 0: return "ROCK THE BOAT";
					case 1: return "NEEDS A BIGGER BOAT";
					case 2: return "FISHERMAN'S FIEND";
					case 3: return "CATCH OF THE DAY";
				}
				break;

			case 18:
				switch( GameLogic.randRange( 0, 3 ) )
				{
					case 0: return "TOASTED SUB";
					case 1: return "FOOT LONG";
					case 2: return "CAN OPENER";
					case 3: return "DAS KAPUT";
				}
				break;

			case 21:
				switch( GameLogic.randRange( 0, 2 ) )
				{
					case 0: return "MAN BURGER";
					case 1: return "SMASH AND GRAB";
					case 2: return "DOWN IN ONE";
				}
				break;
				
		}

		return "";
	}
}
