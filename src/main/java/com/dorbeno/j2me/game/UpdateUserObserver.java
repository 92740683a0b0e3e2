/*
 * Receives the callbacks of a Scoreloop user-update request and records the outcome in
 * ScoreloopManager's static fields. Each failure sets a failReason code and state 9. Success sets
 * state 8, or state 10 if cancelRequest was set before the response came back. The class keeps no
 * state of its own.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;

class UpdateUserObserver implements UserControllerObserver
{
	public void userControllerDidFailOnEmailAlreadyTaken(UserController controller)
	{
		Log.i("HungryShark","Update user: email already taken");
		ScoreloopManager.failReason=3;
		ScoreloopManager.state=9;
	}

	public void userControllerDidFailOnInvalidEmailFormat(UserController controller)
	{
		Log.i("HungryShark","Update user: email invalid");
		ScoreloopManager.failReason=4;
		ScoreloopManager.state=9;
	}

	public void userControllerDidFailOnUsernameAlreadyTaken(UserController controller)
	{
		Log.i("HungryShark","Update user: username already taken");
		ScoreloopManager.failReason=5;
		ScoreloopManager.state=9;
	}

	public void requestControllerDidFail(RequestController requestController, Exception exception)
	{
		Log.i("HungryShark","Update user failed");
	    // A cancelled request gets reason 2 and leaves the session alone. Any other failure counts
	    // as a network error, gets reason 1 and asks for a session reset.
	    if (ScoreloopControllers.isRequestCancellation(exception) == true)
	    {
			ScoreloopManager.failReason=2;
			ScoreloopManager.state=9;
	    }
	    else
	    {
	    	Log.i("HungryShark","Network error?");
	    	ScoreloopManager.resetSessionRequest=true;
			ScoreloopManager.failReason=1;
	    	ScoreloopManager.state=9;
	    }
	}

	public void requestControllerDidReceiveResponse(RequestController requestController)
	{
		// A success that arrives after the user cancelled is reported as state 10, not 8. The flag
		// is then cleared so the next request starts unflagged.
		if (ScoreloopManager.cancelRequest)
		{
			Log.i("HungryShark","Username update request succeeded but user cancelled");
			ScoreloopManager.state=10;
			ScoreloopManager.cancelRequest=false;
		}
		else
		{
			Log.i("HungryShark","Update user succeeded, apparently");
			ScoreloopManager.state = 8;
		}
	}
};
