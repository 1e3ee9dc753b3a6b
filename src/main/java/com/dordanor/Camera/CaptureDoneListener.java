/*
 * Moves a CaptureIndicatorDrawable on to Done when its Finishing animation ends; the other
 * callbacks do nothing.
 */
package com.dordanor.Camera;

import android.animation.Animator;

public final class CaptureDoneListener implements Animator.AnimatorListener {
  public final CaptureIndicatorDrawable drawable;

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
      // changeState strips listeners before cancelling, so a replaced animator never gets here.
      this.drawable.changeState(CaptureIndicatorDrawable.CaptureState.Done);
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }

  @Override
  public final void onAnimationStart(Animator animator) {
  }

  public CaptureDoneListener(CaptureIndicatorDrawable drawable) {
      this.drawable = drawable;
  }
}
