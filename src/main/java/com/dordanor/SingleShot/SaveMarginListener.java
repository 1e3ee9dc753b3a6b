package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import unnamed.ConstraintParams;

/**
 * Records the description input's final top margin as titleOffset.
 */
public final class SaveMarginListener
    extends AnimatorListenerAdapter
{
    public final SinglePhotoActivity activity;

    public SaveMarginListener(SinglePhotoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;
        // The layout params must be ConstraintParams, or this cast throws.
        ConstraintParams layoutParams =
            (ConstraintParams) activity.descriptionInput.getLayoutParams();

        // Save the top margin for later use
        activity.titleOffset = layoutParams.topMargin;
    }
}
