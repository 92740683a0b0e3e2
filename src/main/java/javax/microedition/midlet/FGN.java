package javax.microedition.midlet;

import android.util.Log;

/**
 * Publisher network hook. MIDlet creates one when the game view is shown and never uses it again;
 * the messages themselves come from FGNPerBlue, so this only notes that it started.
 */
public class FGN {
	public FGN(MIDlet activity)
	{
		Log.i("HungryShark", "FGN started for " + activity.getClass().getSimpleName());
	}
}
