/*
 * Moves a CaptureIndicatorDrawable on to Hide once its Done fade-in ends; the other callbacks do
 * nothing.
 */
package com.dordanor.Camera;

import android.animation.Animator;

public final class CaptureHideListener implements Animator.AnimatorListener {
  public final CaptureIndicatorDrawable drawable;

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
      // Only a Done animation that runs its full 250 ms reaches this, since changeState removes
      // listeners before cancelling.
      this.drawable.changeState(CaptureIndicatorDrawable.CaptureState.Hide);
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }

  @Override
  public final void onAnimationStart(Animator animator) {
  }

  public CaptureHideListener(CaptureIndicatorDrawable drawable) {
      this.drawable = drawable;
  }
}
