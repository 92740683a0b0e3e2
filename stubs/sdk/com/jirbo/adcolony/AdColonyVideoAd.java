// Stand-in for the AdColony SDK's AdColonyVideoAd: show plays nothing and never finishes by itself; the listener waits in AdColony for a test to finish the video.
package com.jirbo.adcolony;

public class AdColonyVideoAd
{
	public AdColonyVideoAd()
	{
	}

	public void show(AdColonyVideoListener listener)
	{
		AdColony.setPendingListener(listener);
	}
}
