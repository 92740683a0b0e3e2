// Stand-in for the Scoreloop SDK's Client: the game's handle on the scores service; it makes one Session with one local User.
package com.scoreloop.client.android.core.model;

import android.content.Context;

public class Client
{
	private final Session session;
	private Range gameModes;

	/** The observer is accepted and never called; the game passes null. */
	public Client(Context context, String gameIdentifier, String gameSecret, Object observer)
	{
		session = new Session(ScoreServer.newLocalUser());
	}

	public void setGameModes(Range modes)
	{
		gameModes = modes;
	}

	public Session getSession()
	{
		return session;
	}
}
