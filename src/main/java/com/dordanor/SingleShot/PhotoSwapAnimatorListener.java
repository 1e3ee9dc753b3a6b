/*
 * Handles the animation that swaps one photo for the next. At the start, input is locked and an
 * animation is marked as running. At the end, the current photo is deleted and both photo views
 * are reset. When direction is -1 the index steps back. The photo at the resulting index is then
 * loaded and shown, and input is unlocked.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class PhotoSwapAnimatorListener extends AnimatorListenerAdapter {

    public final SinglePhotoActivity activity;
    public final int direction;

    public PhotoSwapAnimatorListener (SinglePhotoActivity activity, int direction) {
        this.direction = direction;
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        SinglePhotoActivity act = activity;
        act.isAnimating = true;
        act.isInteractive = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SinglePhotoActivity act = activity;
        act.deleteCurrentPhoto();
        act.photoView.setTranslationY(0.0F);
        act.photoView.setImageAlpha(0xFF);
        act.nextBitmap = null;
        act.nextPhotoView.setImageBitmap(null);
        act.photoView.setImageBitmap(act.nextBitmap);

        View slideReminder = act.frameRecycler;
        if (slideReminder != null)
            slideReminder.setAlpha(1.0F);

        // Only -1 steps the index back, for example from 3 to 2, and rebroadcasts the grid and the
        // index. Any other direction keeps currentIndex for the path lookup below.
        if (direction == -1) {
            act.currentIndex--;
            act.broadcastReloadGrid();
            SinglePhotoActivity.broadcastCurrentIndex(act);
        }

        act.loadQuadsFromFile((String) act.photoPaths.get(act.currentIndex), true);
        act.loadCurrentImage();
        act.transitionTo(SinglePhotoActivity.ViewMode.NORMAL, false, false);
        act.isAnimating = false;
        act.isInteractive = true;
    }
}
