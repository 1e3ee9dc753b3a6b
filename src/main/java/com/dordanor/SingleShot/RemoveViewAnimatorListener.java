/*
 * Handles an animation that takes a view off the screen. isAnimating stays set while it runs. At
 * the end, the view is detached from rootParent, the touch lock is enabled, the footer is
 * refreshed and input is allowed again.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the edit controls while a view animates out, then removes the view and restores the normal mode.
 */
public final class RemoveViewAnimatorListener extends AnimatorListenerAdapter {

    public final SinglePhotoActivity activity;
    public final View view;

    public RemoveViewAnimatorListener (SinglePhotoActivity activity, View view) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        SinglePhotoActivity act = activity;
        act.isAnimating = true;
        act.bottomDescription.setVisibility(View.GONE);
        act.editGroup.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SinglePhotoActivity act = activity;
        // The view is removed before NORMAL mode is restored, so the transition runs with the view
        // already out of the hierarchy.
        act.rootParent.removeView(view);
        act.isAnimating = false;
        act.transitionTo(SinglePhotoActivity.ViewMode.NORMAL, false, false);
        act.touchLock.enable();
        act.refreshFooterUi();
        act.isInteractive = true;
    }
}
