/*
 * Hides and empties the sharpy overlay of the activity held by a SinglePhotoTask, drops the title
 * label, returns to NORMAL mode and shows the edit label; isInteractive is left as it is.
 */
package com.dordanor.SingleShot;

import android.view.View;

import unnamed.SinglePhotoTask;

public final class ClearOverlayRunnable implements Runnable {

    public final SinglePhotoTask activity;

    public ClearOverlayRunnable (SinglePhotoTask activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SinglePhotoActivity act = activity.activity;
        act.sharpyOverlay.setVisibility(View.GONE);
        act.sharpyOverlay.removeAllViews();
        act.titleLabel = null;
        act.setViewMode(SinglePhotoActivity.ViewMode.NORMAL);
        act.editLabel.setVisibility(View.VISIBLE);
    }
}
