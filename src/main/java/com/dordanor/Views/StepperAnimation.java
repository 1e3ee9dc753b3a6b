/*
 * An Animator driven through an int step property, whose setter is kept by @Keep and acts only
 * when the value changes. Its start, cancel, timing and running-state overrides are final, and
 * setInterpolator always refuses a custom interpolator with IllegalStateException.
 */
package com.dordanor.Views;

import android.animation.Animator;
import android.animation.TimeInterpolator;

import androidx.annotation.Keep;

public class StepperAnimation extends Animator {
   public int step;

   @Keep
   public void setStep(int value) {
      if (this.step != value) {
         this.step = value;
         ((Object)null).getClass();
         throw null;
      }

   }

   @Override
   public final void start() {
      throw null;
   }

   @Override
   public final void cancel() {
      throw null;
   }

   @Override
   public final boolean isRunning() {
      throw null;
   }

   @Override
   public final Animator setDuration(long l) {
      throw null;
   }

   @Override
   public final long getDuration() {
      throw null;
   }

   @Override
   public final void setStartDelay(long l) {
      throw null;
   }

   @Override
   public final long getStartDelay() {
      throw null;
   }

   @Override
   public final void setInterpolator(TimeInterpolator value) {
      throw new IllegalStateException("Stepper animation cannot have a custom interpolator");
   }
}
