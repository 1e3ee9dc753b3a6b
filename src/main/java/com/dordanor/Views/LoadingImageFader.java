/*
 * A FrameLayout with a fadeStage setter marked @Keep so it stays reachable by name, plus hooks on
 * window attach and detach and on visibility changes; setVisibility calls FrameLayout first, then
 * handles VISIBLE separately from the other values.
 */
package com.dordanor.Views;

import android.annotation.SuppressLint;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

@SuppressLint({"AppCompatCustomView"})
public class LoadingImageFader extends FrameLayout {

   @Keep
   private void setFadeStage(int stage) {
      throw null;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      throw null;
   }

   @Override
   public final void onDetachedFromWindow() {
      throw null;
   }

   @Override
   public void setVisibility(int visibility) {
      super.setVisibility(visibility);
      if (visibility == VISIBLE) {
         throw null;
      }

      throw null;
   }

   protected LoadingImageFader() {
      super(null);
   }
}
