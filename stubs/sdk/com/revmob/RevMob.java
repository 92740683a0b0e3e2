// Stand-in for the RevMob SDK's RevMob: start returns a session object that shows no ads.
package com.revmob;

import android.app.Activity;

public class RevMob
{
	private RevMob()
	{
	}

	public static RevMob start(Activity activity, String applicationId)
	{
		return new RevMob();
	}
}
