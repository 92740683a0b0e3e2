// Stand-in for the Scoreloop SDK's ScoreController: submits one score of the session's user to the in-memory ScoreServer.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.ScoreServer;
import com.scoreloop.client.android.core.model.Session;

public class ScoreController extends RequestController
{
	public ScoreController(Session session, RequestControllerObserver observer)
	{
		super(session, observer);
	}

	public void submitScore(final Score score)
	{
		send(new Request()
		{
			@Override
			public boolean perform()
			{
				ScoreServer.submitScore(session, score);
				return true;
			}
		});
	}
}
