/*
 * Runs a fixed pool of 50 particle effects stored in parallel static arrays indexed by slot, with
 * each slot's behaviour taken from one row of a preset table. create fills free slots with a
 * randomised size, lifetime, position and velocity from the chosen preset, and starts an
 * AnimSprite on one of the image sequences loaded in the constructor. process advances every
 * active slot by one game step: it animates, interpolates scale and tint, ages, moves and frees
 * slots. paint then draws the active slots relative to the camera. The constructor must run first,
 * since it loads the images, registers the instance and allocates the sprites through reset.
 */
package com.dorbeno.j2me.game;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.GfxUtils;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ImageLoader;

class Effects {
  /**
   * Column indices into each presetTable row. Each row must hold exactly eNumParams values in this
   * order. Min/max pairs are passed to GameLogic.randRange, the colour-blend delay scales the
   * chosen lifetime, and the spawn radii are added to the spawn point.
   */
  public static final int eParamEffectMin = 0;
  public static final int eParamEffectMax = 1;
  public static final int eParamSize0Min = 2;
  public static final int eParamSize0Max = 3;
  public static final int eParamSize1Min = 4;
  public static final int eParamSize1Max = 5;
  public static final int eParamBlendMode = 6;
  public static final int eParamColor0 = 7;
  public static final int eParamColor1 = 8;
  public static final int eParamColorBlendDelay = 9;
  public static final int eParamSpawnRadiusX = 10;
  public static final int eParamSpawnRadiusY = 11;
  public static final int eParamSpreadMin = 12;
  public static final int eParamSpreadMax = 13;
  public static final int eParamSpeedMin = 14;
  public static final int eParamSpeedMax = 15;
  public static final int eParamLifeMin = 16;
  public static final int eParamLifeMax = 17;
  public static final int eParamAnimRate = 18;
  public static final int eParamFlags = 19;
  public static final int eNumParams = 20;
  /**
   * Bit flags OR-ed into the eParamFlags column and copied per slot into flags[]; paint, process
   * and create each test one of them.
   */
  public static final int eFlagSharkMouthRelative = 1;
  public static final int eFlagDeleteAboveWaterSurface = 2;
  public static final int eFlagScaleAnimToFitLifeTime = 4;
  /**
   * Indices into effectNames and gfxEffects. A preset's effect min/max columns pick a random index
   * in that range, so ePresetPlankton's 9..12 chooses one of the four plankton sequences and the
   * blood presets' 0..3 mix splatters and clouds.
   */
  public static final int eEffectBloodSplatterSmall = 0;
  public static final int eEffectBloodSplatterLarge = 1;
  public static final int eEffectBloodCloudSmall = 2;
  public static final int eEffectBloodCloudLarge = 3;
  public static final int eEffectGibSmall = 4;
  public static final int eEffectGibMedium = 5;
  public static final int eEffectGibLarge = 6;
  public static final int eEffectBubble = 7;
  public static final int eEffectMineExplode = 8;
  public static final int eEffectPlankton1 = 9;
  public static final int eEffectPlankton2 = 10;
  public static final int eEffectPlankton3 = 11;
  public static final int eEffectPlankton4 = 12;
  public static final int eEffectSplashSmall = 13;
  public static final int eEffectSplashLarge = 14;
  public static final int eEffectSplashFroth = 15;
  public static final int eEffectCircle = 16;
  public static final int eEffectGibDiverHead = 17;
  public static final int eEffectGibDiverLeg = 18;
  public static final int eEffectGibHuman1 = 19;
  public static final int eEffectGibHuman2 = 20;
  public static final int eNumEffects = 21;
  /**
   * Row indices into presetTable, so the rows below must stay in this order; create logs an
   * assertion for values outside 0..eNumPresets-1.
   */
  public static final int ePresetAmbientBubble = 0;
  public static final int ePresetKillBubble = 1;
  public static final int ePresetSubKillBubble = 2;
  public static final int ePresetExplosionBubble = 3;
  public static final int ePresetPlankton = 4;
  public static final int ePresetMineExplosion = 5;
  public static final int ePresetBloodSmall = 6;
  public static final int ePresetBloodMedium = 7;
  public static final int ePresetBloodLarge = 8;
  public static final int ePresetBloodXLarge = 9;
  public static final int ePresetGibSmall = 10;
  public static final int ePresetGibMedium = 11;
  public static final int ePresetGibLarge = 12;
  public static final int ePresetGibDiverHead = 13;
  public static final int ePresetGibDiverLeg = 14;
  public static final int ePresetGibHuman = 15;
  public static final int ePresetSplashRandom = 16;
  public static final int ePresetSplashEnter = 17;
  public static final int ePresetSplashEnterSmall = 18;
  public static final int ePresetSplashExit = 19;
  public static final int ePresetSplashWake = 20;
  public static final int ePresetCollectBonusWoosh = 21;
  public static final int ePresetBloodJellyfish = 22;
  public static final int ePresetGibJellyfish = 23;
  public static final int ePresetBloodXXLarge = 24;
  public static final int eNumPresets = 25;
  /**
   * Values for the eParamBlendMode column, handed unchanged to AnimSprite.blendMode.
   */
  public static final int eBlendNormal = 0;
  public static final int eBlendAdd = 1;
  /**
   * Size of the slot pool; once every slot is active, create drops further spawns without notice.
   */
  public static final int cMaxEffects = 50;
  /**
   * Image sequence names in eEffect order, so the constructor's lookup leaves the sequence for
   * effect i in gfxEffects[i].
   */
  private static String effectNames[] = { "bloodsplatter-small", "bloodsplatter-large", "bloodcloud-small", "bloodcloud-large", "gib-small", "gib-medium", "gib-large", "bubble", "mine-explode", "plankton1",
      "plankton2", "plankton3", "plankton4", "splash-small", "splash-large", "splash-froth", "particle", "diver-head-gib", "diver-leg-gib", "human-gib1", "human-gib2" };
  /**
   * One row per preset, columns in eParam order. Sizes, speeds, spreads, lifetimes, the blend
   * delay and the animation rate are 16.16 fixed point, with 65536 as 1.0. Colours are ARGB ints,
   * and most rows fade by ending on the same RGB with alpha 0x00. When a particle's chosen life is
   * 0, it is removed when its single animation pass ends, not by lifetime.
   */
  private static int presetTable[][] = {
    // ePresetAmbientBubble
    { 7, 7, 32768, FixedPoint.stringToFP("0.7"),
        65536, 65536,
        eBlendNormal,
        0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.95"),
        0,
        0,
        FixedPoint.stringToFP("0.7"), 65536, // spread
        131072, 262144, // speed
        196608, 262144, // life
        16384, // animation rate
        eFlagDeleteAboveWaterSurface // flags
    },
    // ePresetKillBubble
    { 7, 7, FixedPoint.stringToFP("0.7"), 65536,
        65536, 65536,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, FixedPoint.stringToFP("0.3"),
        65536, 131072,
        262144, 65536,
        65536, 16384,
        eFlagDeleteAboveWaterSurface },

    // ePresetSubKillBubble
    { 7, 7, FixedPoint.stringToFP("0.7"), 65536,
        65536, 65536,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 131072,
        98304, FixedPoint.stringToFP("0.3"),
        65536, 131072,
        262144, 65536,
        65536, 16384,
        eFlagDeleteAboveWaterSurface },

    // ePresetExplosionBubble
    { 7, 7, 65536, 65536,
        65536, 65536,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        65536, -65536,
        65536, 393216,
        786432, 65536,
        65536, 16384,
        eFlagDeleteAboveWaterSurface },

    // ePresetPlankton
    { 9, 12, 49152, 65536,
        65536, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 0,
        0, 32768,
        65536, 196608,
        393216, 131072,
        131072, 65536,
        eFlagDeleteAboveWaterSurface },

    // ePresetMineExplosion
    { 8, 8, 131072, 131072,
        131072, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0xFFFFFFFF,
        0, 0,
        0, 0,
        0, 0,
        0, 65536,
        65536, 65536,
        eFlagScaleAnimToFitLifeTime },

    // ePresetBloodSmall
    { 0, 3, 32768, 32768,
        98304, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -65536,
        65536, 0,
        65536, 49152,
        65536, 65536,
        0 },

    // ePresetBloodMedium
    { 0, 3, 49152, 49152,
        98304, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -65536,
        65536, 0,
        65536, 49152,
        65536, 65536,
        0 },

    // ePresetBloodLarge
    { 0, 3, 65536, 65536,
        98304, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -65536,
        65536, 0,
        65536, 49152,
        65536, 65536,
        0 },

    // ePresetBloodXLarge
    { 0, 3, 65536, 65536,
        98304, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 98304,
        49152, -65536,
        65536, 65536,
        131072, 65536,
        98304, 65536,
        0 },

    // ePresetGibSmall
    { 4, 6, 32768, 32768,
        98304, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -49152,
        -65536, 196608,
        262144, 49152,
        65536, 65536,
        0 },

    // ePresetGibMedium
    { 4, 6, 49152, 49152,
        98304, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -49152,
        -65536, 196608,
        262144, 49152,
        65536, 65536,
        0 },

    // ePresetGibLarge
    { 4, 6, 65536, 65536,
        98304, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -49152,
        -65536, 196608,
        262144, 49152,
        65536, 65536,
        0 },

    // ePresetGibDiverHead
    { 17, 17, 65536, 65536,
        65536, 65536,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -49152,
        -65536, 196608,
        262144, 98304,
        131072, 65536,
        0 },

    // ePresetGibDiverLeg
    { 18, 18, 65536, 65536,
        65536, 65536,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -49152,
        -65536, 196608,
        262144, 98304,
        131072, 65536,
        0 },

    // ePresetGibHuman
    { 19, 20, 65536, 65536,
        65536, 65536,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.8"), 65536,
        32768, -49152,
        -65536, 196608,
        262144, 98304,
        131072, 65536,
        0 },

    // ePresetSplashRandom
    { 13, 15, 65536, 65536,
        131072, 262144,
        eBlendNormal, 0xFFFFFFFF,
        0xFFFFFFFF,
        0, 524288,
        0, 0,
        0, 0,
        0, 32768,
        98304, 65536,
        eFlagScaleAnimToFitLifeTime },

    // ePresetSplashEnter
    { 14, 14, 98304, 131072,
        65536, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0xFFFFFFFF,
        0, 262144,
        0, 0,
        0, 0,
        0, 32768,
        98304, 65536,
        eFlagScaleAnimToFitLifeTime },

    // ePresetSplashEnterSmall
    { 14, 14, 49152, 65536,
        65536, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0xFFFFFFFF,
        0, 131072,
        0, 0,
        0, 0,
        0, 32768,
        98304, 65536,
        eFlagScaleAnimToFitLifeTime },

    // ePresetSplashExit
    { 13, 13, 98304, 131072,
        65536, 131072,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.5"), 131072,
        0, 0,
        0, 0,
        0, 49152,
        65536, 65536,
        eFlagScaleAnimToFitLifeTime },

    // ePresetSplashWake
    { 15, 15, 32768, 65536,
        65536, 98304,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.5"), 65536,
        0, 0,
        0, 0,
        0, 32768,
        49152, 65536,
        eFlagScaleAnimToFitLifeTime },

    // ePresetCollectBonusWoosh
    { 16, 16, 32768, 32768,
        98304, 131072,
        eBlendAdd, 0xFFFFFFFF, // tint color
        0xFF000000, // tint color
        0, 32768,
        32768, -65536,
        65536, 131072,
        262144, 65536,
        65536, 16384,
        0 },

    // ePresetBloodJellyfish
    { 0, 3,
        49152,
        49152,
        98304,
        131072,
        eBlendNormal,
        0xFF0080FF,
        0x000080FF,
        FixedPoint.stringToFP("0.8"),
        65536,
        32768,
        -65536,
        65536,
        0,
        65536,
        49152,
        65536,
        65536,
        0 },

    // ePresetGibJellyfish
    { 4, 6,
        49152,
        49152,
        98304,
        131072,
        eBlendNormal,
        0xFF0080FF,
        0x000080FF,
        FixedPoint.stringToFP("0.8"),
        65536,
        32768,
        -49152,
        -65536,
        196608,
        262144,
        49152,
        65536,
        65536,
        0 },

    // ePresetBloodXXLarge
    { 0, 3, 131072, 163840,
        163840, 196608,
        eBlendNormal, 0xFFFFFFFF,
        0x00FFFFFF,
        FixedPoint.stringToFP("0.5"), 131072,
        131072, -131072,
        131072, 98304,
        131072, 65536,
        98304, 65536,
        0 } };

  // state
  public static AnimSprite animSprite[] = new AnimSprite[cMaxEffects];
  /**
   * Per-slot state indexed 0..cMaxEffects-1. A slot's entries mean something only while active[i]
   * is true, and create overwrites them when it reuses the slot. Positions and velocities are
   * 16.16 world units.
   */
  public static boolean active[] = new boolean[cMaxEffects];
  public static int presetID[] = new int[cMaxEffects];
  public static int fpPosX[] = new int[cMaxEffects];
  public static int fpPosY[] = new int[cMaxEffects];
  public static int fpVelX[] = new int[cMaxEffects];
  public static int fpVelY[] = new int[cMaxEffects];
  /**
   * fpLifeTime counts up from 0 by the game step, and the slot is freed when it reaches
   * fpLifeTimeMax; a max of 0 disables this.
   */
  public static int fpLifeTime[] = new int[cMaxEffects];
  public static int fpLifeTimeMax[] = new int[cMaxEffects];
  /**
   * Lifetime at which the tint starts moving from colour 0 to colour 1: fpLifeTimeMax scaled by
   * the preset's blend delay.
   */
  public static int fpColorBlendStartTime[] = new int[cMaxEffects];
  /**
   * Starting and ending sprite scale; process interpolates between them across the lifetime.
   */
  public static int fpSize0[] = new int[cMaxEffects];
  public static int fpSize1[] = new int[cMaxEffects];
  public static int flags[] = new int[cMaxEffects];
  /**
   * Sequences resolved once in the constructor and indexed by effect; create starts sprites on
   * them.
   */
  private ImageSequence gfxEffects[];
  private ImageSet isEffects;
  /**
   * Most recently constructed Effects; a second construction only logs an assertion and then
   * replaces it.
   */
  public static Effects instance = null;

  /**
   * Loads the effects image set, resolves every named sequence into gfxEffects and hands three
   * menu sequences to FrontEnd, then allocates the sprite pool through reset. A missing sequence
   * only logs an assertion and leaves a null in gfxEffects.
   */
  public Effects() {
    gfxEffects = new ImageSequence[eNumEffects];
    // Requests 32-bit ARGB pixels for this image before the image set is created.
    ImageLoader.setImagePixelFormat("/effects_00.png",
        Bitmap.Config.ARGB_8888);
    // Assertion idiom used throughout: log the message, print the stack trace of a
    // thrown-and-caught exception, then carry on as normal.
    if (instance != null) {
      Log.i("HungryShark",
          "Assertion Failure: instance == null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Effects.java[382]");
      try {
        throw new Exception();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    instance = this;

    isEffects = new ImageSet("/effects.is", false);
    for (int i = 0; i < eNumEffects; i++) {
      gfxEffects[i] = isEffects.getImageSequence(effectNames[i]);
      if (gfxEffects[i] == null) {
        Log.i("HungryShark",
            "Assertion Failure: gfxEffects[i] != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Effects.java[389]");
        try {
          throw new Exception();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // menu images stored in the effects image set
    FrontEnd.gfxMenuEndGame = isEffects
        .getImageSequence("endgame");
    FrontEnd.gfxMenuResume = isEffects
        .getImageSequence("resume");
    FrontEnd.gfxMenuReplay = isEffects
        .getImageSequence("re-play");

    // Ensures all cMaxEffects sprites exist and every slot is free before create or process
    // touches the pool.
    reset();
  }

  /**
   * Allocates each AnimSprite only the first time, so sprites are reused across resets. Only
   * active[] is cleared; the other per-slot arrays keep stale values until create overwrites them.
   */
  public void reset() {
    for (int i = 0; i < cMaxEffects; i++) {
      if (Effects.animSprite[i] == null) {
        Effects.animSprite[i] = new AnimSprite();
      }
      Effects.active[i] = false;
    }
  }

  /**
   * Delegates to the image set; the sequences already stored in gfxEffects are not looked up
   * again.
   */
  public void reload() {
    isEffects.reloadImages();
  }

  public void unload() {
    isEffects.unloadImages();
  }

  /**
   * Spawns up to numSpawn particles of the preset around (posX, posY), taking free slots from
   * index 0 upward. Each particle draws its own effect, sizes, lifetime, offset, speed and angle
   * from the preset row. If fewer slots are free, the rest are dropped. If numSpawn starts at 0 or
   * below, it never counts down to 0, so every free slot is filled.
   */
  public void create(int preset, int numSpawn, int posX, int posY) {
    if (preset < 0 || preset >= eNumPresets) {
      Log.i("HungryShark",
          "Assertion Failure: (preset >=0) && (preset < eNumPresets)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Effects.java[421]");
      try {
        throw new Exception();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // When isCheatEnabled(1) is true, each of the four blood presets from small to extra large
    // becomes ePresetBloodXXLarge with four times the count, so 3 small spawns become 12 XXLarge
    // ones.
    if(FrontEnd.instance.isCheatEnabled(1)) {
      if (preset == ePresetBloodSmall) {
        if (numSpawn <= 0) {
          Log.i("HungryShark",
              "Assertion Failure: numSpawn > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Effects.java[425]");
          try {
            throw new Exception();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        preset = ePresetBloodXXLarge;
        numSpawn *= 4;
      } else if (preset == ePresetBloodMedium) {
        if (numSpawn <= 0) {
          Log.i("HungryShark",
              "Assertion Failure: numSpawn > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Effects.java[428]");
          try {
            throw new Exception();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        preset = ePresetBloodXXLarge;
        numSpawn *= 4;
      } else if (preset == ePresetBloodLarge) {
        if (numSpawn <= 0) {
          Log.i("HungryShark",
              "Assertion Failure: numSpawn > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Effects.java[431]");
          try {
            throw new Exception();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        preset = ePresetBloodXXLarge;
        numSpawn *= 4;
      } else if (preset == ePresetBloodXLarge) {
        if (numSpawn <= 0) {
          Log.i("HungryShark",
              "Assertion Failure: numSpawn > 0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/Effects.java[434]");
          try {
            throw new Exception();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        preset = ePresetBloodXXLarge;
        numSpawn *= 4;
      } 
    }
      for (int i = 0; i < cMaxEffects; i++) {
      if (!Effects.active[i]) {
        presetID[i] = preset;
        // The effect index, starting size and ending size come from this row. The ending size is
        // the starting size times a random factor from the Size1 columns, so a start of 0.5 with a
        // factor of 1.5 gives 32768 × 98304 >> 16 = 49152, or 0.75.
        int tableEntry[] = presetTable[preset];

        /* choose a type */
        int effect = GameLogic.randRange(tableEntry[eParamEffectMin],
            tableEntry[eParamEffectMax]);

        /* determine submodel starting size */
        fpSize0[i] = GameLogic.randRange(tableEntry[eParamSize0Min],
            tableEntry[eParamSize0Max]);

        /* derive submodel ending size from starting size (sign-aware fixed-point multiply) */
        fpSize1[i] = ((fpSize0[i] ^ GameLogic.randRange(tableEntry[eParamSize1Min],
            tableEntry[eParamSize1Max])) & 0x8000000) != 0
            ? -(int) ((long) -fpSize0[i] * GameLogic.randRange(tableEntry[eParamSize1Min],
                tableEntry[eParamSize1Max]) >> 16)
            : (int) ((long) fpSize0[i] * GameLogic.randRange(tableEntry[eParamSize1Min],
                tableEntry[eParamSize1Max]) >> 16);

        /* set timers */
        fpLifeTime[i] = 0;
        // Lifetime in 16.16. A value of 0 means no lifetime limit, which also turns looping off
        // below.
        fpLifeTimeMax[i] = GameLogic.randRange(tableEntry[eParamLifeMin],
            tableEntry[eParamLifeMax]);
        // Blend start is the lifetime times the delay fraction, so a life of 3.0 with a delay of
        // 0.8 starts blending at about 2.4. A delay of 0 gives a start of 0, which process treats
        // as blending over the whole life.
        fpColorBlendStartTime[i] = ((fpLifeTimeMax[i] ^ tableEntry[eParamColorBlendDelay]) & 0x8000000) != 0
            ? -(int) ((long) -fpLifeTimeMax[i] * tableEntry[eParamColorBlendDelay] >> 16)
            : (int) ((long) fpLifeTimeMax[i] * tableEntry[eParamColorBlendDelay] >> 16);

        /* set starting position in 2D world */
        int spawnRadiusX = tableEntry[eParamSpawnRadiusX];
        // The spawn point is jittered independently on each axis by up to the preset's radius; a
        // radius of 0 gives a range of zero width.
        int spawnRadiusY = tableEntry[eParamSpawnRadiusY];
        fpPosX[i] = posX
            + GameLogic.randRange(-spawnRadiusX, spawnRadiusX);
        fpPosY[i] = posY
            + GameLogic.randRange(-spawnRadiusY, spawnRadiusY);

        /* set velocity vector */
        int fpVel = GameLogic.randRange(
            tableEntry[Effects.eParamSpeedMin],
            tableEntry[Effects.eParamSpeedMax]);
        int fpAngle = GameLogic.randRange(
            tableEntry[Effects.eParamSpreadMin],
            tableEntry[Effects.eParamSpreadMax]);

        // The spread value becomes a sine-table index by shifting left 6. The code treats 1<<22 as
        // a quarter turn, since it adds that to get the X component from the same table, and masks
        // to 24 bits to wrap. Spread 1.0 (65536) is therefore index 1<<22.
        int angLutY = fpAngle << 6;

        // Randomly mirrors the angle by taking (1<<23) minus it, which keeps the Y component and
        // flips X, so particles leave to either side; index 1<<22 maps to itself.
        if (GameLogic.randBoolean()) {
          angLutY = (1 << 23) - angLutY;
        }
        angLutY = angLutY & 0x00ffffff;

        // X takes the table at the index plus a quarter turn, and Y takes the negated sine. A
        // larger sine therefore moves the particle toward smaller Y, the direction process treats
        // as toward the water surface.
        fpVelX[i] = ((FixedPoint.sinLut(angLutY + (1 << 22)) ^ fpVel) & 0x8000000) != 0
            ? -(int) ((long) -fpVel * FixedPoint.sinLut(angLutY + (1 << 22)) >> 16)
            : (int) ((long) fpVel * FixedPoint.sinLut(angLutY + (1 << 22)) >> 16);
        fpVelY[i] = ((-FixedPoint.sinLut(angLutY) ^ fpVel) & 0x8000000) != 0
            ? -(int) ((long) -fpVel * -FixedPoint.sinLut(angLutY) >> 16)
            : (int) ((long) fpVel * -FixedPoint.sinLut(angLutY) >> 16);

        active[i] = true;
        flags[i] = tableEntry[eParamFlags];
        int animRate = tableEntry[eParamAnimRate];
        // Looping suits particles removed by lifetime; with no lifetime, the animation plays once
        // and process frees the slot when it finishes.
        boolean loop = fpLifeTimeMax[i] > 0;
        if ((flags[i] & Effects.eFlagScaleAnimToFitLifeTime) != 0) {
          // The default duration is one tenth of 1.0 per frame, and 65536/10 truncates to 6553.
          // The rate is that duration divided by the lifetime, so 8 frames give 52424: about 0.8
          // over a life of 1.0, and 104848 over a life of 0.5.
          int defaultAnimTime = (1 << 16) / 10
              * gfxEffects[effect].numFrames;
          if (fpLifeTimeMax[i] > 0) {
            animRate = (int) (((long) defaultAnimTime << 16)
                / (long) fpLifeTimeMax[i]);
          } else {
            // With no lifetime, the animation runs at a rate of 1.0 and stops on its last frame.
            animRate = 1 << 16;
          }
          loop = false; // draw to last frame of
                        // animation
        }

        // The sprite starts at the starting size and colour 0; process takes over both from the
        // next step.
        animSprite[i].startAnim(gfxEffects[effect], effect,
            loop, false, animRate);
        animSprite[i].fpScale = fpSize0[i];
        animSprite[i].tintColor = tableEntry[eParamColor0];
        animSprite[i].blendMode = tableEntry[eParamBlendMode];
        // The count is checked only after a slot is filled, so the scan stops as soon as numSpawn
        // spawns have been placed.
        numSpawn--;
        if (numSpawn == 0) {
          break;
        }
      }
    }
  }

  /**
   * Advances each active slot by GameApp.fp_deltatime. A slot is freed when its lifetime ends,
   * when it rises above the water line under eFlagDeleteAboveWaterSurface, or, for a slot with no
   * lifetime, when the sprite reports its animation finished.
   */
  public void process() {

    int fpGameStep = GameApp.fp_deltatime;

    for (int i = 0; i < cMaxEffects; i++) {
      if (active[i]) {
        Effects.animSprite[i].animate(fpGameStep); // add on "time"
        // Slots with a lifetime keep running whatever the sprite's finished bit says; only
        // lifetime or the water check frees them.
        boolean deleteUsingLifeTime = (fpLifeTimeMax[i] > 0);
        // 0x10: animation has finished playing
        if (deleteUsingLifeTime
            || ((Effects.animSprite[i].playFlags & 0x10) == 0)) {
          // work out some blending values
          int preset = presetID[i];
          if (preset >= 0) {
            // Fraction of life elapsed, in 16.16: 32768 of 65536 gives 32768, one half. It is
            // taken before this step's time is added.
            int lifeTimePerCent = (int) (((long) fpLifeTime[i] << 16) / (long) fpLifeTimeMax[i]);

            // interpolate the scale
            if (fpSize0[i] != fpSize1[i]) {
              int modelScale = FixedPoint.linearInterpolate(
                  lifeTimePerCent, fpSize0[i], fpSize1[i]);
              animSprite[i].fpScale = modelScale;
            }

            // interpolate tint color

            int tableEntry[] = presetTable[presetID[i]];

            int col0 = tableEntry[eParamColor0];
            int col1 = tableEntry[eParamColor1];
            // Rows whose two colours are equal keep the tint that create set.
            if (col0 != col1) {
              int startYPos = fpColorBlendStartTime[i];
              // With a positive blend start, the fraction is rebased to the life remaining after
              // the start: for life 3.0, start 2.4 and current 2.7, it is 0.3/0.6 = 0.5, and it
              // stays 0 before the start. A start of 0 reuses the whole-life fraction.
              if (startYPos > 0) {
                if (fpLifeTime[i] <= startYPos) {
                  lifeTimePerCent = 0;
                } else {
                  lifeTimePerCent = (int) (((long) (fpLifeTime[i] - startYPos) << 16) / (long) (fpLifeTimeMax[i] - startYPos));
                }
              }
              animSprite[i].tintColor = GfxUtils
                  .lerpColourWithAlpha(lifeTimePerCent, col0, col1);
            }
          }

          // delete using lifetimes
          if (deleteUsingLifeTime) {
            // increment life time
            fpLifeTime[i] += fpGameStep;
            // A slot freed here is still moved this step, but it is not painted or processed
            // afterwards.
            if (fpLifeTime[i] >= fpLifeTimeMax[i]) {
              active[i] = false; // delete self
            }
          }
          // add velocity to position
          Effects.fpPosX[i] += ((fpVelX[i] ^ fpGameStep) & 0x8000000) != 0
              ? -(int) ((long) -fpVelX[i] * fpGameStep >> 16)
              : (int) ((long) fpVelX[i] * fpGameStep >> 16);
          // Y advances the same way as X above: velocity times step, both 16.16, shifted back by
          // 16 bits.
          Effects.fpPosY[i] += ((fpVelY[i] ^ fpGameStep) & 0x8000000) != 0
              ? -(int) ((long) -fpVelY[i] * fpGameStep >> 16)
              : (int) ((long) fpVelY[i] * fpGameStep >> 16);

          if ((flags[i] & Effects.eFlagDeleteAboveWaterSurface) != 0) {
            // A Y smaller than Water.cfpWaterLevel is above the surface, which matches the
            // negative Y velocity that create gives to upward movers.
            if (Effects.fpPosY[i] < Water.cfpWaterLevel) {
              active[i] = false; // delete self
            }
          }
        } else {
          // Reached only for slots with no lifetime whose animation has finished.
          active[i] = false; // delete self
        }
      }
    }
  }

  /**
   * Draws each active slot's sprite at its position converted to screen pixels. The
   * camera-relative world offset is multiplied by 16 and truncated toward zero, then offset by
   * half the display, so the camera sits at the screen centre.
   */
  public void paint(Graphics g) {
    for (int i = 0; i < cMaxEffects; i++) {
      if (active[i]) {
        int fpDrawX = Effects.fpPosX[i];
        int fpDrawY = Effects.fpPosY[i];
        // Shark-mouth-relative slots store an offset, so the current GameObj.fpPlayerMouthPos is
        // added each frame and the particle follows the mouth.
        if ((flags[i] & eFlagSharkMouthRelative) != 0) {
          fpDrawX += GameObj.fpPlayerMouthPos[0];
          fpDrawY += GameObj.fpPlayerMouthPos[1];
        }
        // scale camera-relative position by 16 and truncate toward zero
        int fpRelX = (((fpDrawX - TiledLevel.fpGameCameraX) ^ 0x100000) & 0x8000000) != 0
            ? -(int) (-(fpDrawX - TiledLevel.fpGameCameraX) * 1048576L >> 16)
            : (int) ((fpDrawX - TiledLevel.fpGameCameraX) * 1048576L >> 16);
        int fpRelY = (((fpDrawY - TiledLevel.fpGameCameraY) ^ 0x100000) & 0x8000000) != 0
            ? -(int) (-(fpDrawY - TiledLevel.fpGameCameraY) * 1048576L >> 16)
            : (int) ((fpDrawY - TiledLevel.fpGameCameraY) * 1048576L >> 16);
        // An offset of 2.5 (163840) times 16 is 2621440, whose integer part is 40 pixels. An
        // offset of -2.5 gives -40, not -41, because the negative branch shifts the magnitude.
        int cameraRelX = fpRelX < 0 ? -(-fpRelX >> 16) : fpRelX >> 16;
        int cameraRelY = fpRelY < 0 ? -(-fpRelY >> 16) : fpRelY >> 16;
        // Moves the origin from the camera to the centre of the display.
        cameraRelX += BaseScreen.displayWidth >> 1;
        cameraRelY += BaseScreen.displayHeight >> 1;

        Effects.animSprite[i].paint(g, cameraRelX, cameraRelY);
      }
    }
  }
}
