/*
 * Pans a wide image back and forth inside the view. Each onDraw moves scrollOffset by 0.2 drawable
 * pixels and turns around at either end. setFrameMatrix then maps a window of the drawable,
 * starting at that offset, onto the padded bounds. setFrame and setImageResource rebuild the
 * matrix, the latter from offset 0, and each matrix update posts an invalidate, which brings the
 * next onDraw.
 */
package com.dordanor.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;


public class SlidingImageView extends AppCompatImageView {
   public float scrollOffset = 0.0F;
   public RectF bounds;
   public boolean scrollingForward = true;

   private void setFrameMatrix(float offset) {
      if (this.getDrawable() != null) {
         if (this.bounds == null) {
            this.updateBounds();
         }

         Matrix mm = this.getImageMatrix();
         // The source rectangle covers the drawable's full height, and START keeps its left edge
         // at the offset.
         mm.setRectToRect(new RectF(offset, 0.0F, this.bounds.right + offset, (float)this.getDrawable().getIntrinsicHeight()), this.bounds, Matrix.ScaleToFit.START);
         this.setImageMatrix(mm);
         this.post(this::invalidate);
      }
   }

   public final void updateBounds() {
      int actualWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
      int actualHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
      this.bounds = new RectF(0.0F, 0.0F, actualWidth, actualHeight);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.getDrawable() == null) {
         return;
      }
      if (this.scrollingForward) {
         // Drawable width visible at the current scale: bounds 300x200 with an image 400 tall show
         // 600 of its pixels.
         float coveredWidth = this.bounds.right * (float)this.getDrawable().getIntrinsicHeight() / this.bounds.bottom;
         if (this.scrollOffset + coveredWidth > (float)this.getDrawable().getIntrinsicWidth()) {
            this.scrollingForward = false;
         } else {
            this.scrollOffset += 0.2F;
         }
      } else if (this.scrollOffset < 0.0F) {
         this.scrollingForward = true;
      } else {
         this.scrollOffset -= 0.2F;
      }

      this.setFrameMatrix(this.scrollOffset);
   }

   @Override
   public final boolean setFrame(int l, int t, int r, int b) {
      boolean changed = super.setFrame(l, t, r, b);
      this.updateBounds();
      this.setFrameMatrix(this.scrollOffset);
      return changed;
   }

   @Override
   public void setImageResource(int resId) {
      super.setImageResource(resId);
      this.scrollOffset = 0.0F;
      this.setFrameMatrix(0.0F);
   }

   public SlidingImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setScaleType(ImageView.ScaleType.MATRIX);
      this.updateBounds();
      this.setFrameMatrix(0.0F);
      this.setAdjustViewBounds(false);
      this.setCropToPadding(true);
   }
}
