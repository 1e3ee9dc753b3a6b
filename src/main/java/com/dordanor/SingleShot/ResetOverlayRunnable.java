/*
 * Hides and empties the sharpy overlay, clears the title label, and returns to NORMAL mode with
 * the edit label shown. As its last step it makes the activity interactive again.
 */
package com.dordanor.SingleShot;

import android.view.View;

public final class ResetOverlayRunnable implements Runnable {

    public final SinglePhotoActivity activity;

    public ResetOverlayRunnable (SinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SinglePhotoActivity act = activity;
        act.sharpyOverlay.setVisibility(View.GONE);
        act.sharpyOverlay.removeAllViews();
        act.titleLabel = null;
        act.setViewMode(SinglePhotoActivity.ViewMode.NORMAL);
        act.editLabel.setVisibility(View.VISIBLE);
        act.isInteractive = true;
    }
}
