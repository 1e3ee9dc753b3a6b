/*
 * Animator listener that hides the mic icon when the animation starts, unless a back photo is
 * shown, and removes the frame group when it ends.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class OverlayFadeListener
    extends AnimatorListenerAdapter
{
    public final SinglePhotoActivity activity;

    public OverlayFadeListener(SinglePhotoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;

        if (!activity.isBackPhoto)
        {
            // INVISIBLE keeps the icon's space in layout, while GONE on frameGroup gives up its
            // space.
            if (activity.micIcon != null)
            {
                activity.micIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        activity.frameGroup.setVisibility(View.GONE);
    }
}
