package com.dorbeno.j2me.game;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class GameObj
{
	public static void saveStaticVars( DataOutputStream outputStream )
	{
		// This only logs and prints a stack trace; execution carries on. With a null stream the
		// first write throws inside the try below and ends in its catch.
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
		
		// Writes must match loadStaticVars field for field and in the same order. This block is 50
		// ints, 200 bytes: 25 single values and then the 25 per-type counts.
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

			// Booleans are stored as whole ints, 1 or 0. The loader treats any nonzero value as
			// true.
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

			// The count 25 has to match both the size of playerTotalSpecificEaten and the loop in
			// loadStaticVars.
			for( int i = 0;i < 25;i++ )			
				outputStream.writeInt( playerTotalSpecificEaten[i] );		
		}
		catch( Exception exception )
		{
			Log.i( "HungryShark", "GameObj.saveStaticVars exception" );
		}
	}		
	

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

		// Reads must match saveState field for field and in the same order. Any field added or
		// moved there has to be moved here too, or every later field is read from the wrong
		// offset.
		try
		{		
			// allocIndex is only logged here. It is neither saved nor loaded, so it keeps the
			// value the object already had.
			Log.i( "HungryShark", "LOAD: loading obj, allocIndex " + allocIndex );

			objType = inputStream.readInt();
			hidden = inputStream.readInt() != 0;
			
			animSet = inputStream.readInt();
			animState = inputStream.readInt();
			fpAnimStateTime = inputStream.readInt();

			// animSet must already be read here, because the sprite picks its animation set by
			// that index. Reading it later would index with the previous object's value.
			animSprite.loadState( inputStream, AnimData.animSets[animSet] );

			spawner = inputStream.readInt();
			shoal = inputStream.readInt();

			compoundObjType = inputStream.readInt();
			bonusFrame = inputStream.readInt();
			
			fpPos[0] = inputStream.readInt();
			fpPos[1] = inputStream.readInt();

			fpVel[0] = inputStream.readInt();
			fpVel[1] = inputStream.readInt();

			// The extents arrays are read through the GameApp helper. They must match the encoding
			// of GameApp.outputStreamWriteIntArray used in saveState.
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

			// The int is a save ID from getGameObjSaveID, not an object. The target object must be
			// reachable through game when this runs, and game must be set before any object is
			// loaded.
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
		}
	}	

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
		}
	}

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

		// Writes must match loadState field for field and in the same order.
		try
		{		
			Log.i( "HungryShark", "Save: saving object, allocIndex " + allocIndex );

			outputStream.writeInt( objType );
			outputStream.writeInt( hidden ? 1 : 0 );

			outputStream.writeInt( animSet );
			outputStream.writeInt( animState );
			outputStream.writeInt( fpAnimStateTime );

			// The sprite writes its own block between fpAnimStateTime and spawner. loadState reads
			// it back at the same point.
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

			// Object links are written as IDs from game, so game must be set before saving.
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
		String text = "SHOAL BONUS!";

		switch( numberOfItemsEaten )
		{
			case 2:
				// The cases cover 0 to 5. Any other result falls to default and keeps the text set
				// above.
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
		
		// Counts without a case return an empty string. The break after each inner switch reaches
		// the final return "" when the random value matches no case.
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

	public static int[] fpPlayerMouthPos = new int[2];
	public static int[] fpPlayerLastGoodPos = new int[2];
	public static int[] fpPlayerRotCalcVel = new int[2];

	public static int fpSharkLevelFrac;
	public static int fpPlayerChargeTime;
	public static int fpPlayerChargeLevel;
	public static int fpPlayerChargeFactor;
	public static int fpPlayerChargeScale;

	public static boolean playerChargeLock;
	public static int sharkLevel;

	public static int fpPlayerNoBreachTimer;
	public static int fpPlayerShakeSpeedScale;

	public static int fpPlayerDeathFallSpeed;
	
	public static int playerNumBonusItemsCollected;
	public static int playerWhichBonusItemsCollected;

	public static int playerShakeCount;
	public static int playerNumShakesRequired;

	public static int fpPlayerPoisonTimeRemaining;
	public static int fpPlayerDamageTintTimeRemaining;

	public static int fpBeachedTextLockTimer;
	public static boolean playerBeached;

	public static int playerTotalEaten;
	/**
	 * Fixed at 25 entries. The save and load loops use the same literal.
	 */
	public static int[] playerTotalSpecificEaten = new int[25];

	/**
	 * Shared by every object and needed to turn links into save IDs and back. It stays null until
	 * it is set.
	 */
	public static GameLogic game = null;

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
}
