/*
 * Animator listener for a view transition. At start it swaps the bottom bar for a transparent
 * toolbar and edit label, marks the activity animating and refreshes the description. At end it
 * hides the done label, updates the frame group and records the new base scale. It then runs
 * endAction, or switches to NORMAL when endAction is null.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import unnamed.MatrixScratch;

public final class SinglePhotoTransitionListener
    extends AnimatorListenerAdapter
{
    public final Runnable endAction;
    public final SinglePhotoActivity activity;

    public SinglePhotoTransitionListener(SinglePhotoActivity activity,
        Runnable endAction)
    {
        this.endAction = endAction;
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;

        activity.bottomBar.setVisibility(View.GONE);
        activity.toolbar.setVisibility(View.VISIBLE);

        // The toolbar is visible but fully transparent, with alpha 0.
        activity.toolbar.setAlpha(0);
        activity.editLabel.setVisibility(View.VISIBLE);
        activity.editLabel.setAlpha(0);

        activity.isAnimating = true;
        activity.updateDescriptionText();
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;

        activity.doneLabel.setVisibility(View.GONE);
        // The alpha is reset to 1 so the label is opaque when it is next shown.
        activity.doneLabel.setAlpha(1.0f);

        activity.updateFrameGroup();

        // Set the base scale
        activity.baseScale = MatrixScratch.getMatrixScale(activity.photoView.getImageMatrix());

        // baseScale is recorded before endAction runs, so zoom checks such as
        // FitPhotoAnimationTask's compare against the post-transition scale.
        if (endAction != null)
        {
            endAction.run();
        }
        else
        {
            activity.setViewMode(SinglePhotoActivity.ViewMode.NORMAL);
        }
    }
}
