// Stand-in for the AdColony SDK's AdColony: configure does nothing; it keeps the listener of the video being "shown" until the test-only finishPendingVideo.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony
{
	private static AdColonyVideoListener pendingListener;

	private AdColony()
	{
	}

	public static void configure(Activity activity, String appVersion, String appId, String zoneId)
	{
	}

	static synchronized void setPendingListener(AdColonyVideoListener listener)
	{
		pendingListener = listener;
	}

	/**
	 * Test only: finishes the pending video once, calling its listener on the caller's thread.
	 * Returns false when no video is pending.
	 */
	public static boolean finishPendingVideo()
	{
		AdColonyVideoListener listener;
		synchronized (AdColony.class)
		{
			listener = pendingListener;
			pendingListener = null;
		}
		if (listener == null)
		{
			return false;
		}
		listener.onAdColonyVideoFinished();
		return true;
	}
}
