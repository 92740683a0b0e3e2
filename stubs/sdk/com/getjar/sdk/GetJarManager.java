// Stand-in for the GetJar SDK's GetJarManager: makes a GetJarContext without contacting anything, and never throws.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager
{
	private GetJarManager()
	{
	}

	public static GetJarContext createContext(String appKey, Context context, ResultReceiver receiver)
	{
		return new GetJarContext();
	}
}
