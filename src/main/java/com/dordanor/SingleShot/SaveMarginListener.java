package com.dordanor.SingleShot;

import androidx.constraintlayout.widget.ConstraintLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;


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
        // The layout params must be ConstraintLayout.LayoutParams, or this cast throws.
        ConstraintLayout.LayoutParams layoutParams =
            (ConstraintLayout.LayoutParams) activity.descriptionInput.getLayoutParams();

        // Save the top margin for later use
        activity.titleOffset = layoutParams.topMargin;
    }
}
