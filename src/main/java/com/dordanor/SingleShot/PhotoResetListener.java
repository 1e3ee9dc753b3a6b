/*
 * Marks the activity busy while the attached animation runs. When it ends, the listener saves
 * edits, broadcasts the index, restores the photo's alpha and clears the next photo before
 * reloading.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PhotoResetListener
    extends AnimatorListenerAdapter
{
    public final SinglePhotoActivity activity;

    public PhotoResetListener(SinglePhotoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;

        activity.isAnimating = true;
        activity.isInteractive = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        SinglePhotoActivity activity = this.activity;

        // Save active edits so they're not lost
        activity.saveEdits(false);

        SinglePhotoActivity.broadcastCurrentIndex(activity);

        // 255 is fully opaque in setImageAlpha's 0 to 255 range.
        activity.photoView.setImageAlpha(255);
        activity.nextPhotoView.setImageBitmap(null);
        activity.nextBitmap = null;

        // The flags are cleared before the reload. ThumbnailLoaderTask holds back its decoded
        // photo while isAnimating is true.
        activity.isInteractive = true;
        activity.isAnimating = false;

        activity.loadCurrentImage();
        activity.transitionTo(activity.viewMode, false, false);
    }
}
