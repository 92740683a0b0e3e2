// Stand-in for the Scoreloop SDK's Session: the local User and whether the scores service has accepted a request yet.
package com.scoreloop.client.android.core.model;

public class Session
{
	private final User user;

	/** Server generation in which a request last succeeded; 0 means never. */
	int authenticatedEpoch = 0;

	Session(User user)
	{
		this.user = user;
		user.session = this;
	}

	public User getUser()
	{
		return user;
	}

	/** False until the first successful request, and again after ScoreServer.reset(). */
	public boolean isAuthenticated()
	{
		return ScoreServer.isAuthenticated(this);
	}
}
