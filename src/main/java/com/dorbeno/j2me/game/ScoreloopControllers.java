/*
 * Holds the Scoreloop controllers for score submission, score-list download and user update, each
 * bound to its own observer and a shared Session. The constructor publishes the object as the
 * static instance, which the observers compare against. resetSession replaces all six objects, so
 * callbacks still arriving from the replaced controllers fail the observers' identity checks and
 * are ignored.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.scoreloop.client.android.core.controller.RequestCancelledException;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Session;

class ScoreloopControllers {
    public ScoreSubmitObserver scoreSubmitObserver;
    public ScoreRequestObserver scoreRequestObserver;
    public UpdateUserObserver updateUserObserver;
    public ScoreController scoreController;
    public ScoresController scoresController;
    public UserController userController;
    /**
     * true while the constructor builds the controllers; resetSession itself never changes it.
     */
    public boolean invalid;
    public static ScoreloopControllers instance;

    public ScoreloopControllers(Session session) {
        // Published before the controllers exist, so the observers' comparisons refer to this
        // object from the start.
        instance = this;
        this.invalid = true;
        this.resetSession(session);
        this.invalid = false;
    }

    public static boolean isRequestCancellation(Exception anException) {
        boolean result = false;
        // Only RequestCancelledException counts; any other exception, or null, gives false, since
        // instanceof is false for null.
        if (anException instanceof RequestCancelledException) {
            Log.i("HungryShark","Request cancellation exception");
            result = true;
        }

        return result;
    }

    /**
     * Fresh observers and controllers are built for the given session; old controllers keep their
     * old observers, and those observers now see a different controller in instance and ignore the
     * replies.
     */
    public void resetSession(Session session) {
        Log.i("HungryShark","Attempting to reset session");
        this.scoreSubmitObserver = new ScoreSubmitObserver();
        if (this.scoreSubmitObserver == null) {
            Log.i("HungryShark", "Assertion Failure: scoreSubmitObserver != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopControllers.java[51]");
            new Exception().printStackTrace();
        }

        this.scoreRequestObserver = new ScoreRequestObserver();
        if (this.scoreRequestObserver == null) {
            Log.i("HungryShark", "Assertion Failure: scoreRequestObserver != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopControllers.java[54]");
            new Exception().printStackTrace();
        }

        this.updateUserObserver = new UpdateUserObserver();
        if (this.updateUserObserver == null) {
            Log.i("HungryShark", "Assertion Failure: updateUserObserver != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopControllers.java[57]");
            new Exception().printStackTrace();
        }

        // Each observer is created before the controller that takes it, so no controller is built
        // with a null observer.
        this.scoreController = new ScoreController(session, this.scoreSubmitObserver);
        if (this.scoreController == null) {
            Log.i("HungryShark", "Assertion Failure: scoreController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopControllers.java[63]");
            new Exception().printStackTrace();
        }

        this.scoresController = new ScoresController(session, this.scoreRequestObserver);
        if (this.scoresController == null) {
            Log.i("HungryShark", "Assertion Failure: scoresController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopControllers.java[66]");
            new Exception().printStackTrace();
        }

        this.userController = new UserController(session, this.updateUserObserver);
        if (this.userController == null) {
            Log.i("HungryShark", "Assertion Failure: userController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopControllers.java[69]");
            new Exception().printStackTrace();
        }

    }
}
