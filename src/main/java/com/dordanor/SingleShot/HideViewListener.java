/*
 * Animator listener that removes the activity's done label once the attached animation ends.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideViewListener
    extends AnimatorListenerAdapter
{
    public final SinglePhotoActivity activity;

    public HideViewListener(SinglePhotoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        activity.doneLabel.setVisibility(View.GONE);
    }
}
