// Stand-in for the Scoreloop SDK's UserControllerObserver: also told why the stand-in server refused a submitted user.
package com.scoreloop.client.android.core.controller;

public interface UserControllerObserver extends RequestControllerObserver
{
	void userControllerDidFailOnEmailAlreadyTaken(UserController controller);

	void userControllerDidFailOnInvalidEmailFormat(UserController controller);

	void userControllerDidFailOnUsernameAlreadyTaken(UserController controller);
}
