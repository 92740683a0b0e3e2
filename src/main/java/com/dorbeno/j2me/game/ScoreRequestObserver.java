/*
 * Receives the outcome of a Scoreloop score-list download and moves ScoreloopManager's numeric
 * state accordingly. On success it copies each score's result, minor result and user login into
 * ScoreloopManager's parallel arrays. It also records the first entry's rank and the current
 * user's row, and blanks the unused slots. Cancellation and failure set other states; failures
 * also set failReason. Only the failure path checks that the callback came from the current
 * scoresController.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.model.User;

import java.util.List;

class ScoreRequestObserver implements RequestControllerObserver {

    @Override
    public void requestControllerDidReceiveResponse(RequestController aRequestController) {
        // The check only logs; the response is still processed in whatever state the manager is
        // in.
        if (ScoreloopManager.state != 2) {
            Log.i("HungryShark", "Assertion Failure: ScoreloopManager.state == ScoreloopManager.eStateReading\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreRequestObserver.java[46]");
            new Exception().printStackTrace();
        }
        if (ScoreloopManager.cancelRequest) {
            Log.i("HungryShark","Score request succeeded but user cancelled");
            // The downloaded scores are discarded, and the cancel flag is cleared so the next
            // request is not treated as cancelled.
            ScoreloopManager.state = 7;
            ScoreloopManager.cancelRequest = false;
        } else {
            Log.i("HungryShark","Score request succeeded");
            int maxScores = ScoreloopManager.readScores.length;
            if (ScoreloopManager.readNames.length != maxScores) {
                Log.i("HungryShark", "Assertion Failure: ScoreloopManager.readNames.length == maxScores\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreRequestObserver.java[58]");
                new Exception().printStackTrace();
            }
            Log.i("HungryShark","Score list:");
            List<com.scoreloop.client.android.core.model.Score> scores = ScoreloopControllers.instance.scoresController.getScores();
            int numScores = scores.size();
            Log.i("HungryShark","Table size: " + numScores);
            // -1 means the current user is not among the returned scores.
            HiscoreScreen.globalPosition = -1;
            String currentUserIdentifier = ScoreloopManager.getCurrentUser().getIdentifier();

            for(int i = 0; i < numScores; ++i) {
                com.scoreloop.client.android.core.model.Score score = scores.get(i);
                // Only the first score's rank is stored, as the table's starting position.
                if (i == 0) {
                    ScoreloopManager.readTableStart[0] = score.getRank();
                    Log.i("HungryShark","Start position " + ScoreloopManager.readTableStart[0]);
                }

                double dResult = score.getResult();
                double dMinorResult = score.getMinorResult();
                // The double-to-int cast truncates toward zero, so 1234.9 becomes 1234.
                int result = (int)dResult;
                int minorResult = (int)dMinorResult;
                User user = score.getUser();
                if (user == null) {
                    Log.i("HungryShark", "Assertion Failure: user != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreRequestObserver.java[83]");
                    new Exception().printStackTrace();
                }
                String name = user.getLogin();
                Log.i("HungryShark","Found a score: " + result + " user name: " + name + ", time " + minorResult);
                ScoreloopManager.readScores[i] = result;
                ScoreloopManager.readTimes[i] = minorResult;
                ScoreloopManager.readNames[i] = name;
                // Players are matched by identifier, not login; if the same user appears more than
                // once, the last matching row wins.
                if (user.getIdentifier().equals(currentUserIdentifier)) {
                    HiscoreScreen.globalPosition = i;
                }
            }

            Log.i("HungryShark","End of score list");
            // Blanks stale slots from earlier reads: with 10 slots and 3 scores, slots 3 to 9 get
            // 0, 0 and an empty name.
            if (numScores < maxScores) {
                Log.i("HungryShark","Padding score table, " + (maxScores - numScores) + " entries");

                for(int i = numScores; i < maxScores; ++i) {
                    ScoreloopManager.readScores[i] = 0;
                    ScoreloopManager.readTimes[i] = 0;
                    ScoreloopManager.readNames[i] = "";
                }
            }

            // Set only after every slot is written, so readers that wait for this state see a full
            // table.
            ScoreloopManager.state = 5;
        }
    }

    @Override
    public void requestControllerDidFail(RequestController aRequestController, Exception exception) {
        Log.i("HungryShark","Score download request failed");
        // A reply from a controller replaced by resetSession leaves the state untouched.
        if (aRequestController != ScoreloopControllers.instance.scoresController) {
            Log.i("HungryShark","Old controller object?  Ignoring...");
        } else if (ScoreloopControllers.isRequestCancellation(exception)) {
            ScoreloopManager.failReason = 2;
            ScoreloopManager.state = 6;
        } else {
            Log.i("HungryShark","Network error?");
            ScoreloopManager.resetSessionRequest = true;
            ScoreloopManager.failReason = 1;
            ScoreloopManager.state = 6;
        }

    }
}
