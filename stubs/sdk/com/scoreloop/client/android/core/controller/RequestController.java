// Stand-in for the Scoreloop SDK's RequestController: base of the score, scores and user controllers; answers each request from the in-memory ScoreServer after the call returns.
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.ScoreServer;
import com.scoreloop.client.android.core.model.Session;

public abstract class RequestController
{
	/** The server's work for one request; true when the observer is then told of a response. */
	interface Request
	{
		boolean perform();
	}

	final Session session;
	private final RequestControllerObserver observer;

	RequestController(Session session, RequestControllerObserver observer)
	{
		this.session = session;
		this.observer = observer;
	}

	/** How long the server takes to answer, so that the game's spinner shows meanwhile. */
	private static final long cAnswerMillis = 250;

	/**
	 * Posts the request to the main Looper, so the observer is called after the requesting
	 * method has returned, never inside it, and cAnswerMillis later. While the server's failure
	 * switch is on, the request ends in requestControllerDidFail instead.
	 */
	void send(final Request request)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (ScoreServer.isFailing())
				{
					observer.requestControllerDidFail(RequestController.this, new Exception("Scores server unreachable"));
				}
				else if (request.perform())
				{
					observer.requestControllerDidReceiveResponse(RequestController.this);
				}
			}
		}, cAnswerMillis);
	}
}
