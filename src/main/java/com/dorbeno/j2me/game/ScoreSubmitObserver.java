/*
 * Receives the outcome of a score submission, mirroring the download observer: callbacks from
 * anything but the current scoreController are ignored. A failure sets state 9, with failReason 2
 * for a cancellation, or 1 plus a session-reset request otherwise. A success sets state 8, or 10
 * when the user had cancelled, clearing the cancel flag.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

class ScoreSubmitObserver implements RequestControllerObserver {
    @Override
    public void requestControllerDidFail(RequestController aRequestController, Exception exception) {
        Log.i("HungryShark","Score submit request failed");
        if (aRequestController != ScoreloopControllers.instance.scoreController) {
            Log.i("HungryShark","Old controller object?  Ignoring...");
        } else if (ScoreloopControllers.isRequestCancellation(exception)) {
            ScoreloopManager.failReason = 2;
            ScoreloopManager.state = 9;
        } else {
            Log.i("HungryShark","Network error?");
            ScoreloopManager.resetSessionRequest = true;
            ScoreloopManager.failReason = 1;
            ScoreloopManager.state = 9;
        }
    }

    @Override
    public void requestControllerDidReceiveResponse(RequestController aRequestController) {
        if (aRequestController != ScoreloopControllers.instance.scoreController) {
            Log.i("HungryShark","Old controller object?  Ignoring...");
        } else if (ScoreloopManager.cancelRequest) {
            Log.i("HungryShark","Score submit request succeeded but user cancelled");
            ScoreloopManager.state = 10;
            ScoreloopManager.cancelRequest = false;
        } else {
            Log.i("HungryShark","Score submit request succeeded");
            ScoreloopManager.state = 8;
        }
    }
}
