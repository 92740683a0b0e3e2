// Stand-in for the Flurry SDK's FlurryAgent: analytics sessions and events; every call accepts nulls and does nothing.
package com.flurry.android;

import java.util.Map;

import android.content.Context;

public class FlurryAgent
{
	private FlurryAgent()
	{
	}

	public static void onStartSession(Context context, String apiKey)
	{
	}

	public static void onEndSession(Context context)
	{
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
	}
}
