package com.dordanor.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.AdapterHolder;
import unnamed.DelayedTask;
import unnamed.VisibilityChangedListener;

public class VisibilityAwareImageView extends AppCompatImageView {
   public VisibilityChangedListener visibilityListener;

   @Override
   public final void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      this.notifyViewVisibility(visibility);
   }

   @Override
   public final void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      this.notifyViewVisibility(visibility);
   }

   public void setVisibilityChangedListener(VisibilityChangedListener listener) {
      this.visibilityListener = listener;
   }

   // Cancels the pending task and reschedules it while the view is visible.
   private void notifyViewVisibility(int currentVisibility) {
      VisibilityChangedListener listener = this.visibilityListener;
      if (listener != null) {
         // The listener must be an AdapterHolder, otherwise the cast throws. The task is posted on
         // the holder's view, which need not be this one.
         AdapterHolder holder = (AdapterHolder)listener;
         View view = (VisibilityAwareImageView)holder.view;
         DelayedTask task = (DelayedTask)holder.task;
         // Removing first stops repeated visible notifications from queuing duplicate tasks. 0 is
         // VISIBLE.
         view.removeCallbacks(task);
         if (currentVisibility == 0) {
            view.postDelayed(task, holder.delayMillis);
         }
      }

   }

   public VisibilityAwareImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
