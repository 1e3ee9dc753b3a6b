/*
 * A seek bar that can run vertically by letting the horizontal AppCompatSeekBar work in a rotated
 * frame. In vertical mode measure and size-change calls swap width and height, onDraw turns the
 * canvas a quarter turn, and touches map the y position to progress. The flag comes from the
 * orientationVertical attribute or from setVertical, which also requests a new layout.
 */
package com.dordanor.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dordanor.colorize.R;

public class OrientationSeekBar extends AppCompatSeekBar {
   public boolean vertical;

   @Override
   public final void onDraw(Canvas c) {
      if (this.vertical) {
         // Rotating by -90 degrees sends the bar into negative y, and translating by -height
         // brings it back into view with its start at the bottom.
         c.rotate(-90.0F);
         c.translate(-this.getHeight(), 0.0F);
      }

      super.onDraw(c);
   }

   @Override
   public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (this.vertical) {
         // The parent measures with the specs swapped, and its result is swapped back.
         super.onMeasure(heightMeasureSpec, widthMeasureSpec);
         this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

   }

   @Override
   public final void onSizeChanged(int w, int h, int oldw, int oldh) {
      if (this.vertical) {
         super.onSizeChanged(h, w, oldh, oldw);
      } else {
         super.onSizeChanged(w, h, oldw, oldh);
      }

   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      if (!this.vertical) {
         return super.onTouchEvent(event);
      } else if (!this.isEnabled()) {
         return false;
      } else {
         // Progress is inverted, so the top gives max. Example:
         // max 100, height 400, y 100 gives 75.
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
               this.setProgress(this.getMax() - (int)((float)this.getMax() * event.getY() / (float)this.getHeight()));
               // Calling onSizeChanged again after each change makes the parent place the thumb
               // again for the swapped size.
               this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
         }

         return true;
      }
   }

   @Override
   @Keep
   public synchronized void setProgress(int progress) {
      super.setProgress(progress);
      if (this.vertical) {
         // Does the same for programmatic changes and animations, so the thumb also follows them
         // when vertical.
         this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
      }

   }

   public void setVertical(boolean vertical) {
      this.vertical = vertical;
      this.requestLayout();
   }

   public OrientationSeekBar(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.vertical = false;
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OrientationSeekBar, 0, 0);

      try {
         this.vertical = a.getBoolean(R.styleable.OrientationSeekBar_orientationVertical, false);
      } finally {
         a.recycle();
      }

   }
}
