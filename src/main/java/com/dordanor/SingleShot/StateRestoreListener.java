/*
 * Animator listener that blocks interaction while a state-restoring animation runs and re-enables
 * it and the description input at the end.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class StateRestoreListener
    extends AnimatorListenerAdapter
{
    public final boolean showControls;
    public final SinglePhotoActivity activity;

    public StateRestoreListener(SinglePhotoActivity activity,
        boolean showControls)
    {
        this.showControls = showControls;
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;

        activity.isInteractive = false;
        activity.isAnimating = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;

        activity.isInteractive = true;
        activity.isAnimating = false;

        // The footer is refreshed only when showControls is false.
        if (!showControls)
        {
            activity.refreshFooterUi();
        }

        activity.descriptionInput.setEnabled(true);
    }
}
