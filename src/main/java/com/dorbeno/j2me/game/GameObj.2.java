package com.dorbeno.j2me.game;

import android.util.Log;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.lcdui.Graphics;

class GameObj {
    public static int fpBeachedTextLockTimer;
    public static int fpPlayerChargeFactor;
    public static int fpPlayerChargeLevel;
    public static int fpPlayerChargeScale;
    public static int fpPlayerChargeTime;
    public static int fpPlayerDamageTintTimeRemaining;
    public static int fpPlayerNoBreachTimer;
    public static int fpPlayerPoisonTimeRemaining;
    public static int fpPlayerShakeSpeedScale;
    public static int fpSharkLevelFrac;
    public static boolean playerBeached;
    public static boolean playerChargeLock;
    public static int playerNumBonusItemsCollected;
    public static int playerNumShakesRequired;
    public static int playerShakeCount;
    public static int playerTotalEaten;
    public static int playerWhichBonusItemsCollected;
    public static int sharkLevel;

    public static GameLogic game = null;

    /**
     * Each row holds 22 entries, many in 16.16 fixed point, where 65536 is 1.0 and 2097152 is
     * 32.0. The stringToFP calls run once, when the class loads. There are 25 rows.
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
     * Row 0 is empty, so reading any entry from it throws. Every other row has exactly 3 entries,
     * the last in 16.16.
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
     * 11 rows of 8 entries. The first column never decreases, and the last two rows share 60000.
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

    public static int[] bonusItemScoreTable = {250, 500, 1000, 2250, 3500, 4500, 6000, 8000, 12500, 25000};

    /**
     * These statics are shared by every instance, so all objects see the same player state.
     */
    public static int[] fpPlayerMouthPos = new int[2];
    public static int[] fpPlayerLastGoodPos = new int[2];
    public static int[] fpPlayerRotCalcVel = new int[2];
    public static int[] playerTotalSpecificEaten = new int[25];

    /**
     * Scratch buffers shared by every instance. paint overwrites tempPos on each visible draw.
     */
    public static int[] tempPos = new int[2];
    public static int[] tempPos2 = new int[2];
    public static int[] tempRect = new int[4];
    public static int[] tempRect2 = new int[4];
    /**
     * Unit vectors in 16.16, in the order +x, -x, -y, +y.
     */
    final static int[][] fpSolidNormal = new int[][]{ {65536, 0}, {-65536, 0}, {0, -65536}, {0, 65536} };
    static int[][] fpCheckPoints;
    static int[] fpCastDir;
    private static int[] reverse;
    private static int[] fpDir;

    public int aiMiscData;
    public int aiState;
    public GameObj aiTargetObj;
    public int allocIndex;
    public int animSet;
    public int animState;
    public int bonusFrame;
    public int compoundObjType;
    public GameObj detachedChild;
    public GameObj detachedParent;
    public boolean facingLeft;
    public int fpAIMaxChaseRange;
    public int fpAIMiscTimer;
    public int fpAIWanderPhaseX;
    public int fpAIWanderPhaseY;
    public int fpAIWanderRangeX;
    public int fpAIWanderRangeY;
    public int fpAnimScaleRate;
    public int fpAnimStateTime;
    public int fpCollReactBlend;
    public int fpEvadeDisableTimer;
    public int fpEvadeSpeed;
    public int fpEvadeTimer;
    public int fpFadeAlpha;
    public int fpFireDelay;
    public int fpHealth;
    public int fpInitSpeed;
    public int fpJoltPhase;
    public int fpJoltScale;
    public int fpMoveSpeed;
    public int fpPuffTimer;
    public int fpRot;
    public int fpScale;
    public int fpShoalRadiusPhase;
    public int fpShoalRotPhase;
    boolean hidden;
    public boolean joltLock;
    public int loopCounter;
    public int loopCounterType;
    public int numGibsSpawned;
    public int objType;
    public int shoal;
    public int spawner;
    public int specialSwimAnim;
    public int tempCollIgnoreFrames;
    public int tintColor;
    public AnimSprite animSprite = null;

    public int[] fpPos = new int[2];
    public int[] fpVel = new int[2];
    public int[] fpExtents = new int[4];
    public int[] fpBasicExtents = new int[4];
    public int[] fpAIHomePos = new int[2];
    int[] fpNormal = new int[2];

    public boolean allocated = false;
    public boolean deleted = false;

    static {
        fpCheckPoints = new int[4][2];
        fpCastDir = new int[2];
        reverse = new int[2];
        fpDir = new int[2];
    }

    public GameObj() {
        animSprite = new AnimSprite();
        reset();
    }

    /**
     * Leaves allocated, deleted and allocIndex untouched, and does not clear the static player
     * fields.
     */
    public void reset() {

        objType = 0;
        hidden = false;
        animSet = 0;
        animState = 0;
        // -1 means no spawner, which requestDelete tests for.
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
        
        facingLeft = true;
        fpRot = 0;
        // 1 << 16 is 1.0 in 16.16. Scale and alpha start at full, health at 100.0.
        fpScale = (1 << 16);

        fpFadeAlpha = (1 << 16);
        // The alpha byte is left zero here because paint ORs the alpha from fpFadeAlpha into the
        // top byte.
        tintColor = 0x00FFFFFF;

        fpMoveSpeed = 0;
        fpEvadeSpeed = 0;
        fpInitSpeed = 0;
        fpEvadeDisableTimer = 0;
        fpEvadeTimer = 0;
        fpCollReactBlend = 0;
        tempCollIgnoreFrames = 3;
        fpAnimScaleRate = 1<<16;
        specialSwimAnim = -1;
        fpPuffTimer = 0;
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
     * Clears only static state, so it affects every instance whatever object it is called on.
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
        // Charge level starts at 1.0, not 0.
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
        // 25 matches both the playerTotalSpecificEaten length and the typeData row count. Change
        // all three together.
        for ( int i = 0 ; i < 25 ; i ++ )
        	playerTotalSpecificEaten[i] = 0;

    }

    /**
     * Call once per object, because each call decrements npcNumActive again. deleted is set last,
     * after the counters are updated.
     */
    public void requestDelete() {


        if(spawner != -1)
        	game.spawner.notifyObjectDeleted(spawner);
        else if(animSet == 10)
        	game.spawner.notifyBirdDeleted();

        // A negative animSet skips both the count and the ambient loop check, since it cannot
        // index npcNumActive.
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

    public void process () {

        // Deleted objects are skipped entirely. The update steps always run in this order.
        if ( !deleted ) {

        	updateAIState();
            updateAnimState();
            updateAnimation();
            updateMovement();
            updateCulling();

        }

    }

    public void paint(Graphics g) {

        if ( ! deleted && !hidden ) {

            // Objects outside the visible rectangle are not drawn at all.
            if ( collTestRect(game.rectVisible) ) {

                TiledLevel.worldToScreenPos( tempPos, fpPos );

                animSprite.flipped = ! facingLeft;

                // animSet 14 draws with the opposite flip to every other set.
                if (animSet == 14)
                    animSprite.flipped = !animSprite.flipped;

                animSprite.fpRot = fpRot;
                animSprite.fpScale = fpScale;
                // fade alpha goes into the top byte of the tint colour
                animSprite.tintColor = ((fpFadeAlpha >= (1<<16)) ? 0xFF000000
                        : (fpFadeAlpha * 255 < 0 ? -(-(fpFadeAlpha * 255) >> 16) : fpFadeAlpha * 255 >> 16) << 24)
                        | tintColor;
                // Only animSet 6 uses blend mode 1.
                animSprite.blendMode = (animSet == 6 ? 1 : 0);
                animSprite.paint(g, tempPos[0], tempPos[1] );

            }

        }

    }
    
    /**
     * Draws at the given screen coordinates. There is no deleted, hidden or visibility test, and
     * fade and tint are ignored.
     */
    public void paintFakeShark(Graphics g, int x, int y) {

        animSprite.flipped = ! facingLeft;
        animSprite.fpRot = fpRot;
        animSprite.fpScale = fpScale;
        animSprite.tintColor = 0xFFFFFFFF;
        animSprite.blendMode = 0;
        animSprite.paint(g, x, y );
    }


    public void updateAnimation() {

    	if(!hidden) {
	        int dt = GameApp.fp_deltatime;
	
	       	// At exactly 1.0 the step is skipped. Otherwise dt is multiplied in 64 bits before the
	       	// >> 16, so the product cannot overflow. A rate of 0x8000 halves dt.
	       	if ( fpAnimScaleRate != (1<<16) ) {
	
	            if ( ( (fpAnimScaleRate ^ dt) & 0x8000000) != 0)
	                dt = - (int)( (long)(- dt) * (long)fpAnimScaleRate >> 16);
	            else
	                dt = (int)( (long)dt * (long)fpAnimScaleRate >> 16);
	
	        }
	        
	        // player animates twice as fast while charging
	        if(objType == 1 && fpPlayerChargeFactor > 0) {
	        	// The doubling applies after the rate scaling, so a rate of 0.5 while charging
	        	// leaves dt unchanged.
	        	dt <<= 1;
	        }
	
	        animSprite.animate( dt );

        }

    }
}
