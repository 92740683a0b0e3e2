// Stand-in for the GetJar SDK's GetJarContext: what createContext hands back; it keeps the app key, the Context and the ResultReceiver that results would go to.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarContext
{
	final String appKey;
	final Context context;
	final ResultReceiver receiver;

	GetJarContext(String appKey, Context context, ResultReceiver receiver)
	{
		this.appKey = appKey;
		this.context = context;
		this.receiver = receiver;
	}
}
