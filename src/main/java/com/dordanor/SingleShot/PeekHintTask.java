/*
 * Decides whether the peek hint should play and, if so, posts a FitPhotoAnimationTask for the
 * captured page to the UI thread. The cap is read from the stored single_photo.peek count, which
 * this task does not change.
 */
package com.dordanor.SingleShot;

import android.view.View;

import unnamed.CloudUploader;

public final class PeekHintTask
    implements Runnable
{
    public final int pageIndex;
    public final SinglePhotoActivity activity;

    public PeekHintTask(SinglePhotoActivity activity, int pageIndex)
    {
        this.pageIndex = pageIndex;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        SinglePhotoActivity activity = this.activity;
        int peeks = activity.prefs.getInt("single_photo.peek", 0);

        // Only hint in the normal view, without the bottom bar, at most three times
        if (activity.isMiniApp || activity.isBackPhoto ||
            activity.viewMode != SinglePhotoActivity.ViewMode.NORMAL ||
            (activity.bottomBar != null && activity.bottomBar.getVisibility() == View.VISIBLE) ||
            CloudUploader.isEventEnabled("SINGLEPHOTO_VIEW_DETAILS") ||
            peeks >= 3 ||
            activity.suppressPeek)
        {
            return;
        }

        // The page index is passed along so the animation can skip itself if the user has moved to
        // another page by then.
        activity.runOnUiThread(new FitPhotoAnimationTask(this, pageIndex));
    }
}
