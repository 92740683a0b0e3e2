/*
 * Plays background music through a single MediaPlayer and sound effects through a shared
 * SoundPool, both chosen by index into arrays of raw resource ids. Each effect index owns at most
 * one current stream id, with its volume, pause, loop and fade state kept in parallel static
 * arrays. musicSetFiles and sfxSetFiles must run before the play calls, and sfxSetFiles creates
 * the pool and loads every effect. process must be called each frame to advance fades using the
 * application's fixed-point delta time. sfxSaveLoops and sfxRestoreLoops nest by a counter to
 * restart looping effects after an interruption, and shutdown releases both players.
 */
package com.dorbeno.j2me.lib.snd;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;

public class SoundBank {

	private static SoundBank instance = null;
	
	/**
	 * Volumes are percentages from 0 to 100, and every conversion special-cases 100 so that it
	 * maps to exactly 1.0f.
	 */
	public static final int cDefaultVolume = 100;
	public static boolean soundEnabled = true;
	/**
	 * Maximum number of simultaneous streams passed to the SoundPool constructor.
	 */
	public static final int cNumSFXStreams = 8;
	
	private static int[] musicFiles;
	private static int musicNumFiles = 0;
	private static int[] sfxFiles;
	private static int sfxNumFiles = 0;
	/**
	 * Nesting depth of sfxSaveLoops calls: only the first save takes a snapshot, and only the
	 * restore that brings the count back to 0 replays it.
	 */
	private static int sfxSavedLoopsCallCount = 0;

	private static MediaPlayer musicPlayer = null;
	private static SoundPool sfxPool = null;
	/**
	 * Stream id returned by SoundPool.play for each effect's latest playback; 0 means no active
	 * stream, and every stop path resets it to 0.
	 */
	private static int[] sfxStreamID;
	private static int[] sfxVolume;
	private static boolean sfxPaused[];
	private static boolean sfxLooping[];	
	private static boolean sfxSavedLooping[];	
	/**
	 * -1 means no track is loaded or the music was stopped; musicPlay compares against it to
	 * decide whether to reload.
	 */
	private static int musicCurrent = -1;
	private static int musicVolume;
	private static boolean musicPaused;
	private static boolean musicLooping;	
	/**
	 * Sample ids from SoundPool.load; sfxPlay treats 0 as not loaded and skips playback.
	 */
	private static int sfxSoundID[];
	/**
	 * Fade duration in fixed point: a value above 0 marks a fade in progress, 0 means none, and
	 * sfxFadingOut gives the direction.
	 */
	private static int sfxFadeTimeTotal[]; 
	private static int sfxFadeTimeCurrent[]; 
	private static boolean sfxFadingOut[]; 
	
	// log a failed assertion with a stack trace, then carry on
	private static void enforce(String message, boolean condition) {
		// Failures are only logged, never thrown, so the caller always carries on after a failed
		// check; the throw and catch exist just to print a stack trace from this point.
		if (!condition) {
			Log.i("HungryShark", "Assertion Failure: " + message);
			try {
				throw new Exception();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// init files by passing array of file names as int [] of R.raw file IDs
	public static void musicSetFiles(int fileIDs[]) {
		Log.i("HungryShark", "musicSetFiles");
		if (instance == null) instance = new SoundBank();
		
		musicFiles = fileIDs;
		musicVolume = cDefaultVolume;
		musicCurrent = -1;
		musicPaused = false;
		musicLooping = false;
		
		musicNumFiles = fileIDs.length;
		for (int i=0; i < musicNumFiles; i++)
			Log.i("HungryShark", "Music file " + i + ": " + fileIDs[i]);
		Log.i("HungryShark", "--------");
	}

	// init files by passing array of file names as int [] of R.raw file IDs
	public static void sfxSetFiles(int fileIDs[]) {
		Log.i("HungryShark", "sfxSetFiles");
		if (instance == null) instance = new SoundBank();
		
		sfxFiles = fileIDs;
		sfxNumFiles = fileIDs.length;

		// The pool plays on the music audio stream with source quality 0 and allows cNumSFXStreams
		// concurrent streams.
		sfxPool = new SoundPool(cNumSFXStreams, AudioManager.STREAM_MUSIC, 0);
		enforce("sfxPool != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[93]",
				sfxPool != null);
		
		sfxStreamID = new int[sfxNumFiles];
		sfxSoundID = new int[sfxNumFiles];
		sfxVolume = new int[sfxNumFiles];
		sfxPaused = new boolean[sfxNumFiles];
		sfxLooping = new boolean[sfxNumFiles];
		sfxSavedLooping = new boolean[sfxNumFiles];
		sfxFadeTimeTotal = new int[sfxNumFiles]; 
		sfxFadeTimeCurrent = new int[sfxNumFiles]; 
		sfxFadingOut = new boolean[sfxNumFiles]; 
		
		// Every effect is loaded up front, so sfxPlay only needs the stored sample id.
		for (int i=0; i < sfxNumFiles; i++) {
			sfxLoad(i);
			sfxStreamID[i] = 0;
			sfxVolume[i] = 0;
			sfxPaused[i] = false;
			sfxLooping[i] = false;			
			sfxSavedLooping[i] = false;			
			sfxFadeTimeTotal[i] = 0;	
		}
	}
	
	// load music file into memory 
	public static boolean musicLoad(int i) {
		Log.i("HungryShark", "SoundBank.musicLoad id " + i);
		try {
			// The previous player is reset and released before a new one is created, so at most
			// one MediaPlayer exists at a time.
			if (musicPlayer != null) {
				musicPlayer.reset();
				musicPlayer.release();
				musicPlayer = null;
			}				
			// MediaPlayer.create returns null on failure; that case falls through to mark no track
			// as current.
			musicPlayer = MediaPlayer.create(Application.instance, musicFiles[i]);
			if (musicPlayer != null) {
				musicCurrent = i;
				return true;
			}
		}
		catch (IllegalArgumentException e) {
			Log.i("HungryShark", "\n\n*******************************************************\nSoundBank: failed to load music IAE: " + e.toString() + " " + musicFiles[i] + "\n*******************************************************\n\n");
		}
		catch (Exception e) {
			Log.i("HungryShark", "\n\n*******************************************************\nSoundBank: failed to load music E: " + e.toString() + "\n*******************************************************\n\n");
		}
		musicCurrent = -1;
		return false;		
	}

	// load sound effect into the sound pool
	public static boolean sfxLoad(int i) {
		try {
			enforce("sfxPool != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[145]",
					sfxPool != null);
			// Loads with priority 0 and stores the returned sample id that sfxPlay later uses.
			sfxSoundID[i] = sfxPool.load(Application.instance, sfxFiles[i], 0);
			Log.i("HungryShark", "Sound FX " + i + " id " + sfxSoundID[i]);
			return true;
		}
		catch (IllegalArgumentException e) {
			Log.i("HungryShark", "\n\n*******************************************************\nSoundBank: failed to load music IAE: " + e.toString() + " " + sfxFiles[i] + "\n*******************************************************\n\n");
		}
		catch (Exception e) {
			Log.i("HungryShark", "\n\n*******************************************************\nSoundBank: failed to load music E: " + e.toString() + "\n*******************************************************\n\n");
		}
		return false;		
	}
	
	public static void shutdown() {
		Log.i("HungryShark", "SoundBank.shutdown");
		
		// The player is stopped before reset and release; nulling it lets musicLoad and
		// musicSetVolume detect that it is gone.
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}		

		if (sfxPool != null) {

			// turn off any streaming sound effects (inc. looping ones)
			for (int i=0; i < sfxNumFiles; i++) {
				// Each active stream is silenced by clearing its loop and zeroing its volume
				// before the whole pool is released.
				if (sfxStreamID[i] !=0) {
					sfxPool.setLoop(sfxStreamID[i], 0);
					sfxPool.setVolume(sfxStreamID[i], 0, 0);				
				}
			}
			
			sfxPool.release();
			sfxPool = null;
			// After shutdown these arrays are null; sfxIsLooping checks for that, while the other
			// methods rely on the sfxPool null check.
			sfxSoundID = null;
			sfxStreamID = null;
		}

		musicCurrent = -1;
		Application.gc();
	}
	
	// ---------------------------------------------------------------------
	// Music control
	// ---------------------------------------------------------------------
		
	public static int musicGetCurrent() {
		return musicCurrent;
	}	
	
	public static int musicGetVolume() {
		return musicVolume;
	}

	public static void musicPlay(int i, boolean looping, int volume) {
		Log.i("HungryShark", "musicPlay id " + i + ", looping " + looping + ", volume " + volume);
		
		enforce("(idx >= 0) && (idx < musicNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[221]",
				(i>= 0) && (i<musicNumFiles));
			
		if (soundEnabled) {	
			// The track is reloaded only when the index changes; musicStop sets musicCurrent to
			// -1, so playing after a stop re-creates the player, because a stopped MediaPlayer
			// must be prepared again before start.
			if (musicCurrent != i && !musicLoad(i)) return;
			musicPlayer.start();
			musicPlayer.setLooping(looping);
			// Example: a volume of 50 becomes 0.5f for both channels.
			float fVol = volume == 100 ? 1.0f : 0.01f * (float) volume;	
			musicPlayer.setVolume(fVol,fVol);			
			musicCurrent = i;
			musicVolume = volume;
			musicPaused = false;
			musicLooping = looping;
		}		
	}

	// if fpFadeInTime > 0, volume fades in from 0 to target volume
	public static void sfxPlay(int i, boolean looping, int volume, int fpFadeInTime) {
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[243]",
				(i>= 0) && (i<sfxNumFiles));
			
		if (soundEnabled && (sfxPool != null)) {	
			
			// An unloaded effect skips playback but still has its pause and loop flags updated
			// below.
			if (sfxSoundID[i] != 0) {
				// if looping, stop current loop: max 1 loop per sound
				if (sfxLooping[i] && (sfxStreamID[i] !=0))
					sfxPool.setLoop(sfxStreamID[i], 0);
				// One stream per index: the previous stream is muted before its id is overwritten
				// by the new play.
				sfxPool.setVolume(sfxStreamID[i], 0, 0);
									
				sfxVolume[i] = volume;
				sfxFadeTimeTotal[i] = fpFadeInTime; 
				
				// record fade in
				if (fpFadeInTime > 0) {
					// when fading, sfxVolume will also be checked with fpFadeTime
					// when calculating volume for setVolume call
					sfxFadeTimeCurrent[i] = 0; 
					sfxFadingOut[i] = false; 
					// A fade-in starts the stream silent, while sfxVolume keeps the target that
					// process ramps toward.
					volume = 0;	
				}
				
				float fVol = volume == 100 ? 1.0f : 0.01f * (float) volume;	
				// Looping plays get priority 1 and loop count -1 (forever); one-shots get priority
				// 0 and loop count 0; the rate is 1.0 in both cases.
				sfxStreamID[i] = sfxPool.play(sfxSoundID[i], fVol, fVol, 
						looping?1:0 /* priority */, looping ? -1 : 0, 1.0f);				
			}
								
			sfxPaused[i] = false;
			sfxLooping[i] = looping;

		}		
	}
	
	// stop music playback
	public static void musicStop() {
		Log.i("HungryShark", "SoundBank.musicStop()");
		
		// just stop rather than releasing and unloading file
		if (musicPlayer != null)
			musicPlayer.stop();
		musicCurrent = -1;
	}	
	
	// specify fixed point time to fade out over
	// fpFadeOutTime of 0 does a non fading stop
	public static void sfxStop(int i, int fpFadeOutTime) {
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[294]",
				(i>= 0) && (i<sfxNumFiles));

		// A fade-out only records timing here; process lowers the volume and calls sfxStop(i, 0)
		// once the time has elapsed.
		if (fpFadeOutTime > 0) {
			sfxFadeTimeTotal[i] = fpFadeOutTime;
			sfxFadeTimeCurrent[i] = 0; 
			sfxFadingOut[i] = true; 
		}	
		// else non fade stop
		else if (sfxPool != null) {
			if (sfxStreamID[i] != 0) {
				sfxPool.setLoop(sfxStreamID[i], 0);
				sfxPool.setVolume(sfxStreamID[i], 0, 0);
				sfxStreamID[i] = 0;
			}
		}
	}		

	// stream id may be null, so use sfxPool != null test to see if its even loaded	
	public static void sfxStopAll() {
		Log.i("HungryShark", "SoundBank.sfxStopAll()");
		if (sfxPool != null) {
			for (int i=0; i < sfxNumFiles; i++)
				if (sfxStreamID[i] !=0) {
					sfxPool.setLoop(sfxStreamID[i], 0);
					sfxPool.setVolume(sfxStreamID[i], 0, 0);
					sfxStreamID[i] = 0;
				}
		}
	}

	// stream id may be null, so use sfxPool != null test to see if its even loaded	
	public static void sfxPause(int i, boolean pause) {
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[345]",
				(i>= 0) && (i<sfxNumFiles));

		if (sfxPool != null) {
			
			if (sfxStreamID[i] != 0) {
				// The paused flag changes only when a stream exists, so pausing an idle effect
				// leaves sfxPaused unchanged.
				if (pause) sfxPool.pause(sfxStreamID[i]);
				else sfxPool.resume(sfxStreamID[i]);
				sfxPaused[i] = pause;	
			}
		}			
	}

	public static boolean sfxIsPaused(int i) {
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[361]",
					(i>= 0) && (i<sfxNumFiles));
		return sfxPaused[i];		
	}
	
	public static boolean sfxIsLooping(int i) {
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[367]",
				(i>= 0) && (i<sfxNumFiles));
		// An effect reports looping only while it also has a live stream, so a stopped loop
		// returns false.
		return sfxLooping[i] && sfxStreamID != null && (sfxStreamID[i] !=0);		
	}
	
	public static boolean sfxIsFadingIn(int i) {
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[373]",
				(i>= 0) && (i<sfxNumFiles));
		return (sfxFadeTimeTotal[i] > 0 && !sfxFadingOut[i]);		
	}
	
	public static boolean sfxIsFadingOut(int i) {
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[379]",
				(i>= 0) && (i<sfxNumFiles));
		return (sfxFadeTimeTotal[i] > 0 && sfxFadingOut[i]);		
	}
	
	// percent volume: 0=silent to 100=max //
	public static void musicSetVolume(int vol) {
		Log.i("HungryShark", "SoundBank.musicSetVolume " + vol);
	
		enforce("(vol >=0) && (vol <= 100)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[387]",
				(vol >=0) && (vol <= 100));

		musicVolume = vol;
		if (musicPlayer != null) {
			float fVol = vol == 100 ? 1.0f : 0.01f * (float) vol;	
			musicPlayer.setVolume(fVol,fVol);			
		}
	}
	
	// percent volume: 0=silent to 100=max //
	// set volume of currently playing sound //
	public static void sfxSetVolume(int i, int vol) {
		Log.i("HungryShark", "SoundBank.sfxSetVolume() id " + i + ", volume " + vol);
		
		enforce("(idx >= 0) && (idx < sfxNumFiles)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/snd/SoundBank.java[400]",
				(i>= 0) && (i<sfxNumFiles));
		
		// check playing /available
		if (sfxPool != null && sfxStreamID[i] != 0) {
			sfxVolume[i] = vol;
			
			// set volume, if not currently fading
			if (sfxFadeTimeTotal[i] == 0) {
				float fVol = vol == 100 ? 1.0f : 0.01f * (float) vol;	
				sfxPool.setVolume(sfxStreamID[i], fVol, fVol);
			}
					
		}
	}

	public static void sfxSaveLoops() {
		// Example: two saves raise the count to 2; the first restore drops it to 1 and returns,
		// and the second drops it to 0 and replays.
		sfxSavedLoopsCallCount++;
		if (sfxSavedLoopsCallCount > 1) return;
		for (int i=0; i < sfxNumFiles; i++) 
			sfxSavedLooping[i] = sfxLooping[i] && !sfxPaused[i] && sfxStreamID != null && (sfxStreamID[i] !=0) 
				&& (sfxFadeTimeTotal[i] <= 0 || !sfxFadingOut[i]);	
	}

	// expects sfxSaveLoops to be called before this
	public static void sfxRestoreLoops() {
		sfxSavedLoopsCallCount--;
		if (sfxSavedLoopsCallCount > 0) return;
		for (int i=0; i < sfxNumFiles; i++) {
			if (sfxSavedLooping[i]) {
				// Saved loops restart at their stored volume with no fade-in, and their flag is
				// cleared so they replay only once.
				sfxPlay(i, true, sfxVolume[i], 0);
				sfxSavedLooping[i] = false;
			}
		}		
	}	

	// clear already stored restore loops
	public static void sfxClearSavedLoops() {
		for (int i=0; i < sfxNumFiles; i++)
			sfxSavedLooping[i] = false;
		// Resetting the counter means the next sfxSaveLoops call takes a fresh snapshot.
		sfxSavedLoopsCallCount = 0;
	}
	
	public static void enableSound(boolean enabled) {
		Log.i("HungryShark", "SoundBank.enableSound " + enabled);
		soundEnabled = enabled;
		
		// stop all sounds
		if (!soundEnabled) {
			musicStop();
			sfxStopAll();
		}
	}

	public static void process() {
		// Fixed-point frame time, read once and added to every active fade.
		int deltatime = Application.fp_deltatime;

		for (int i=0; i < sfxNumFiles; i++)  {

			if (sfxFadeTimeTotal[i] > 0 && sfxPool != null) {
				
				if (sfxFadingOut[i]) {
					sfxFadeTimeCurrent[i] += deltatime;
					
					// Once the elapsed time reaches the total, the fade is cleared so later frames
					// skip this effect, and the stream is stopped without another fade.
					if (sfxFadeTimeCurrent[i] >= sfxFadeTimeTotal[i]) {
						sfxFadeTimeTotal[i] = 0;		
						sfxStop(i, 0);
					}
					else {		
						// Example: a total of 131072 (2.0) and a current of 32768 (0.5) give 0.75;
						// with sfxVolume 60 that becomes 0.45.
						float fCurrentVolume = 1.0f - 
							(float) sfxFadeTimeCurrent[i] / (float) sfxFadeTimeTotal[i];			
						if (sfxVolume[i] < 100)
							fCurrentVolume = sfxVolume[i] * fCurrentVolume * 0.01f;
						sfxPool.setVolume(sfxStreamID[i], fCurrentVolume, fCurrentVolume);		
					}
				}
				else {
					sfxFadeTimeCurrent[i] += deltatime;	
	
					if (sfxFadeTimeCurrent[i] >= sfxFadeTimeTotal[i]) {
						// When a fade-in completes, the fade is cleared and the stream is set to
						// its exact target volume, so it ends without a partial step.
						sfxFadeTimeTotal[i] = 0;		
						float fCurrentVolume = 1.0f;
						if (sfxVolume[i] < 100)
							fCurrentVolume = sfxVolume[i] * 0.01f;
						sfxPool.setVolume(sfxStreamID[i], fCurrentVolume, fCurrentVolume);
					}
					else {
						// Example: halfway through a fade-in to volume 80, the level is 0.5 * 80 *
						// 0.01 = 0.4.
						float fCurrentVolume = (float) sfxFadeTimeCurrent[i] / 
							(float) sfxFadeTimeTotal[i];
						if (sfxVolume[i] < 100)
							fCurrentVolume = sfxVolume[i] * fCurrentVolume * 0.01f;
						
						sfxPool.setVolume(sfxStreamID[i], fCurrentVolume, fCurrentVolume);
					}
				}
			}
		}
	}
	
}
