/*
 * An image view that passes each visibility change to one optional VisibilityChangedListener, as
 * the new visibility value. Changes to the view or an ancestor and changes to its window both go
 * through the same notify step.
 */
package com.dordanor.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.VisibilityChangedListener;

public class VisibilityAwareImageView extends AppCompatImageView {
   public VisibilityChangedListener visibilityListener;

   @Override
   public final void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      // The value is the visibility of changedView, which may be an ancestor rather than this
      // view.
      this.notifyViewVisibility(visibility);
   }

   @Override
   public final void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      this.notifyViewVisibility(visibility);
   }

   /**
    * Null removes the listener, and notifications are skipped while none is set.
    */
   public void setVisibilityChangedListener(VisibilityChangedListener listener) {
      this.visibilityListener = listener;
   }

   private void notifyViewVisibility(int currentVisibility) {
      VisibilityChangedListener listener = this.visibilityListener;
      if (listener != null) {
         listener.onVisibilityChanged(currentVisibility);
      }
   }

   public VisibilityAwareImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /** The other versions' name of the listener. */
   public interface OnVisibilityChangedListener extends VisibilityChangedListener {
   }
}
