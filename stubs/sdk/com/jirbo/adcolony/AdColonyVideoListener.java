// Stand-in for the AdColony SDK's AdColonyVideoListener: told when a video ad has finished playing.
package com.jirbo.adcolony;

public interface AdColonyVideoListener
{
	void onAdColonyVideoFinished();
}
