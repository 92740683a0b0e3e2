// Stand-in for the Scoreloop SDK's UserController: sends the session user's login and e-mail to the in-memory ScoreServer, which accepts or refuses them.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.ScoreServer;
import com.scoreloop.client.android.core.model.Session;

public class UserController extends RequestController
{
	private final UserControllerObserver userObserver;

	public UserController(Session session, UserControllerObserver observer)
	{
		super(session, observer);
		userObserver = observer;
	}

	/** Sends the login and e-mail the session's user holds now; a refusal leaves the user as it is. */
	public void submitUser()
	{
		final String login = session.getUser().getLogin();
		final String email = session.getUser().getEmailAddress();
		send(new Request()
		{
			@Override
			public boolean perform()
			{
				switch (ScoreServer.submitUser(session, login, email))
				{
					case ScoreServer.eUserNameTaken:
						userObserver.userControllerDidFailOnUsernameAlreadyTaken(UserController.this);
						return false;
					case ScoreServer.eUserEmailInvalid:
						userObserver.userControllerDidFailOnInvalidEmailFormat(UserController.this);
						return false;
					case ScoreServer.eUserEmailTaken:
						userObserver.userControllerDidFailOnEmailAlreadyTaken(UserController.this);
						return false;
					default:
						return true;
				}
			}
		});
	}
}
