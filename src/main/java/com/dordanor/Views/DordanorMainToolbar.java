/*
 * Keeps the logo and sync containers centred across the toolbar while keeping them clear of the
 * other visible children. onAttachedToWindow looks both containers up by id. Each onLayout first
 * lets MaterialToolbar place every child, then finds the free band between the nearest children on
 * the left and right of the centre, and re-centres each container inside that band. A centred
 * container that would cross the band's edge first runs its overlap listener, if one is set, and
 * is placed again without it; with no listener it is shrunk evenly on both sides to fit.
 */
package com.dordanor.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.colorize.R;

import java.util.Arrays;
import java.util.List;

public class DordanorMainToolbar extends MaterialToolbar {
   public View logoContainer;
   public View syncContainer;
   public Runnable logoOverlapListener;
   public Runnable syncOverlapListener;

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      this.logoContainer = this.findViewById(R.id.logo_container);
      this.syncContainer = this.findViewById(R.id.sync_container);
   }

   @Override
   public final void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      // The two containers are left out so they don't narrow their own band.
      List<View> ignoredViews = Arrays.asList(this.logoContainer, this.syncContainer);
      int width = this.getMeasuredWidth();
      int center = width / 2;
      int safeLeft = this.getPaddingLeft();
      int safeRight = width - this.getPaddingRight();

      // Finds the free band around the centre. Visible children entirely left of the centre push
      // safeLeft right, and those entirely right push safeRight left. Children straddling the
      // centre are ignored.
      for(int i = 0; i < this.getChildCount(); ++i) {
         View view = this.getChildAt(i);
         if (view.getVisibility() != View.GONE && !ignoredViews.contains(view)) {
            // Example: with padding 16, width 400 and centre 200, a child ending at 120 moves
            // safeLeft from 16 to 120.
            if (view.getRight() < center && view.getRight() > safeLeft) {
               safeLeft = view.getRight();
            }

            if (view.getLeft() > center && view.getLeft() < safeRight) {
               safeRight = view.getLeft();
            }
         }
      }

      Pair<Integer, Integer> safeLeftRight = new Pair<>(safeLeft, safeRight);
      this.positionWithoutOverlap(this.logoContainer, safeLeftRight, this.logoOverlapListener);
      this.positionWithoutOverlap(this.syncContainer, safeLeftRight, this.syncOverlapListener);
   }

   public final void positionWithoutOverlap(View v, Pair<Integer, Integer> safeLeftRight, Runnable overlapListener) {
      if (v.getVisibility() != View.GONE) {
         int width = this.getMeasuredWidth();
         int contentWidth = v.getMeasuredWidth();
         int left = width / 2 - contentWidth / 2;
         int right = left + contentWidth;
         // Example: width 400, band 120 to 300 and content 200 give left 100 and right 300, so the
         // overlap is 20 on the left; the same 20 is taken off both ends, which keeps the view
         // centred.
         int overlap = Math.max(0, Math.max(safeLeftRight.first - left, right - safeLeftRight.second));
         if (overlap > 0) {
            if (overlapListener != null) {
               overlapListener.run();
               // The retry reads the measured width again after the listener has run and passes
               // null, so this recursion goes at most one level deep.
               this.positionWithoutOverlap(v, safeLeftRight, null);
               return;
            }

            // Remeasures the view exactly overlap*2 narrower, e.g. 200 becomes 160.
            v.measure(MeasureSpec.makeMeasureSpec(contentWidth - overlap * 2, MeasureSpec.EXACTLY), v.getMeasuredHeightAndState());
            left += overlap;
            right -= overlap;
         }

         v.layout(left, v.getTop(), right, v.getBottom());
      }
   }

   public void setOnLogoOverlap(Runnable overlapListener) {
      this.logoOverlapListener = overlapListener;
   }

   public void setOnSyncOverlap(Runnable overlapListener) {
      this.syncOverlapListener = overlapListener;
   }

   public DordanorMainToolbar(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.logoOverlapListener = null;
      this.syncOverlapListener = null;
   }
}
