/*
 * Runs sharpy only after face detection has finished. It hides the hint and edit controls and
 * switches to NOCONTROLS. It then locks input, puts the current bitmap in sharpyResult and hands
 * the work to a thread named SharpyThread.
 */
package com.dordanor.SingleShot;

import android.util.Log;
import android.view.View;

import unnamed.EventLogger;
import unnamed.SharpyTask;
import unnamed.TaskRunner3;

/**
 * Starts sharpy processing of the current photo on a background thread.
 */
public final class SharpyRunnable implements Runnable {

    public final SinglePhotoActivity activity;

    public SharpyRunnable (SinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SinglePhotoActivity act = activity;

        // Before face detection finishes, the request is only logged and dropped, and the UI does
        // not change.
        if (!act.faceDetectionDone) {
            Log.w("SinglePhotoActivity", "SinglePhotoActivity.onClick: Trying to do sharpy before face detection");
            EventLogger.logDebug("SHARPY_PRE_FACE_DETECTION");
            return;
        }

        // When an animator is still set, a task is queued on the UI thread; this method does not
        // wait for it and continues below.
        if (act.currentAnimator != null) {
            act.runOnUiThread(new TaskRunner3(7, this));
        }

        act.hintRoot.setVisibility(View.GONE);
        act.editLabel.setVisibility(View.GONE);
        act.transitionTo(SinglePhotoActivity.ViewMode.NOCONTROLS, false, false);
        act.isInteractive = false;

        act.sharpyResult = act.currentBitmap;

        new Thread(new SharpyTask(act, 8), "SharpyThread").start();
    }
}
