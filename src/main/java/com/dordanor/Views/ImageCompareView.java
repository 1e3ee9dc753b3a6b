/*
 * Stacks two images for a before/after comparison, with a seek bar on top. image2 is wrapped in a
 * ClipDrawable whose level sets how much of it shows over image1, and the seek bar reports its
 * changes to CompareSeekBarListener. The constructor inflates the layout and records the
 * background's intrinsic height, its aspect ratio and the original padding. onMeasure rescales
 * that padding to the size it picks, updateThumbHeight resizes the thumb to the new height, and
 * setVertical rebuilds the clip along the other axis while keeping its level.
 */
package com.dordanor.Views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordanor.colorize.R;

import unnamed.AnimatorEndListener;
import unnamed.CompareSeekBarListener;
import unnamed.RevealAnimationListener;

public class ImageCompareView extends FrameLayout {
   public final ImageView image1;
   public final ImageView image2;
   public final OrientationSeekBar seekBar;
   // The same seekbar (the name the face enhancement's animation uses).
   public final OrientationSeekBar seekbarView;
   /**
    * Padding as set in the layout, matching the background's intrinsic size; onMeasure scales
    * copies of it and never changes these.
    */
   public final int bottomPadding;
   public final int leftPadding;
   public final int rightPadding;
   public final int topPadding;
   /**
    * Intrinsic height and height/width ratio of the background, both 0 when there is none; they
    * are only used while a background is set.
    */
   public final float backgroundHeight;
   public final float aspectRatio;
   /**
    * Set by the image2 setters and setVertical; it stays null until one of them runs.
    */
   public ClipDrawable image2Clip;
   public boolean adjustBounds;
   public boolean vertical;

   public final void updateThumbHeight(int height) {
      // Without a background the thumb spans the height between the current paddings.
      int thumbHeight = height - this.getPaddingBottom() - this.getPaddingTop();
      if (this.getBackground() != null) {
         // Scales the layout padding to this height: a background 100 tall with top and bottom
         // padding 10, at height 200, gives 200 - 20 - 20 = 160.
         float scaleFactor = (float)height / this.backgroundHeight;
         thumbHeight = (int)((float)height - (float)this.topPadding * scaleFactor - (float)this.bottomPadding * scaleFactor);
      }

      thumbHeight += 2;
      Drawable thumb = this.seekBar.getThumb();
      // Only a LayerDrawable thumb is resized, and its first layer is expected to be a
      // GradientDrawable.
      if (thumb instanceof LayerDrawable) {
         GradientDrawable thumbBack = (GradientDrawable)((LayerDrawable)thumb).getDrawable(0);
         thumbBack.setSize(thumbBack.getIntrinsicWidth(), thumbHeight);
      }

   }

   public final void startProgressAnimation() {
      // Shows image2 and the seek bar, then runs progress from 0 to the resource max over 1.2
      // seconds; RevealAnimationListener gets this view and the max.
      int max = this.getContext().getResources().getInteger(R.integer.seekBarMax);
      this.image2.setVisibility(View.VISIBLE);
      this.seekBar.setVisibility(View.VISIBLE);
      PropertyValuesHolder showSeekBar = PropertyValuesHolder.ofInt("progress", 0, max);
      ObjectAnimator progressAnimation = ObjectAnimator.ofPropertyValuesHolder(this.seekBar, new PropertyValuesHolder[]{showSeekBar});
      progressAnimation.setDuration(1200L);
      progressAnimation.addListener(new RevealAnimationListener(this, max));
      progressAnimation.start();
   }

   public ObjectAnimator getFiniteAnimation() {
      // The animation is returned without being started, so the caller decides when it runs.
      int max = this.getContext().getResources().getInteger(R.integer.seekBarMax);
      PropertyValuesHolder animRatio = PropertyValuesHolder.ofInt("progress", 0, max);
      ObjectAnimator finiteAnimation = ObjectAnimator.ofPropertyValuesHolder(this.seekBar, new PropertyValuesHolder[]{animRatio});
      finiteAnimation.setDuration(800L);
      finiteAnimation.addListener(new AnimatorEndListener(8, this));
      return finiteAnimation;
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (this.getBackground() != null) {
         // Fits the background's aspect ratio: ratio 1.5 and a measured size of 300x600 give
         // 600/1.5 = 400, width min(400, 300) = 300 (raised to the minimum width if needed), and
         // newHeight 450.
         int height = (int)((float)this.getMeasuredHeight() / this.aspectRatio);
         int width = Math.max(Math.min(height, this.getMeasuredWidth()), this.getMinimumWidth());
         int newHeight = (int)((float)width * this.aspectRatio);
         float scaleFactor = (float)newHeight / this.backgroundHeight;
         // The padding grows with newHeight/backgroundHeight, e.g. 450/150 = 3 turns a top padding
         // of 10 into 30.
         this.setPadding((int)((float)this.leftPadding * scaleFactor), (int)((float)this.topPadding * scaleFactor), (int)((float)this.rightPadding * scaleFactor), (int)((float)this.bottomPadding * scaleFactor));
         // Children are measured again with the rescaled padding and the fixed size.
         super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
      }

      // Resizes this view to the image's fitted size; the two cross products compare the aspect
      // ratios of the view and the drawable without dividing. Example: view 400x300 and drawable
      // 200x100 give 60000 > 40000, so the width stays 400 and the height becomes 40000/200 = 200.
      if (this.adjustBounds) {
         ImageView imageView = this.image1;
         int imageHeight = imageView.getMeasuredHeight();
         int imageWidth = imageView.getMeasuredWidth();
         // Waits until the image view has a nonzero size and a drawable.
         if (imageHeight * imageWidth != 0 && imageView.getDrawable() != null) {
            Drawable d = imageView.getDrawable();
            int drawableHeight = d.getIntrinsicHeight();
            int drawableWidth = d.getIntrinsicWidth();
            int newWidthImageHeight = imageHeight * drawableWidth;
            int newWidthImageWidth = imageWidth * drawableHeight;
            int newWidth;
            int newHeight;
            if (newWidthImageHeight <= newWidthImageWidth) {
               newHeight = imageHeight;
               newWidth = newWidthImageHeight / drawableHeight;
            } else {
               newWidth = imageWidth;
               newHeight = newWidthImageWidth / drawableWidth;
            }

            // Writes the fitted size into the layout params and asks for another layout pass.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
            this.updateThumbHeight(newHeight);
            this.invalidate();
            this.requestLayout();
         }
      }

   }

   @Override
   public final void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Keeps the thumb as tall as the view after each size change.
      this.updateThumbHeight(h);
   }

   public void setAdjustBounds(boolean adjustBounds) {
      this.adjustBounds = adjustBounds;
   }

   public void setImage1Bitmap(Bitmap image1Bitmap) {
      this.image1.setImageBitmap(image1Bitmap);
   }

   public void setImage1Drawable(Drawable image1Drawable) {
      this.image1.setImageDrawable(image1Drawable);
   }

   public void setImage2Bitmap(Bitmap image2Bitmap) {
      // Vertical clips grow from the top, horizontal ones from the start edge.
      if (this.vertical) {
         // The clip level decides how much of image2 covers image1.
         this.image2Clip = new ClipDrawable(new BitmapDrawable(this.getResources(), image2Bitmap), Gravity.TOP, ClipDrawable.VERTICAL);
      } else {
         this.image2Clip = new ClipDrawable(new BitmapDrawable(this.getResources(), image2Bitmap), Gravity.START, ClipDrawable.HORIZONTAL);
      }

      this.image2.setImageDrawable(this.image2Clip);
   }

   public void setImage2Drawable(Drawable image2Drawable) {
      if (this.vertical) {
         this.image2Clip = new ClipDrawable(image2Drawable, Gravity.TOP, ClipDrawable.VERTICAL);
      } else {
         this.image2Clip = new ClipDrawable(image2Drawable, Gravity.START, ClipDrawable.HORIZONTAL);
      }

      this.image2.setImageDrawable(this.image2Clip);
   }

   public void setScaleType(ImageView.ScaleType scaleType) {
      this.image1.setScaleType(scaleType);
      this.image2.setScaleType(scaleType);
   }

   public void setSeekbarThumb(Drawable thumb) {
      this.seekBar.setThumb(thumb);
   }

   public void setSeekbarVisibility(int visibility) {
      this.seekBar.setVisibility(visibility);
   }

   public void setVertical(boolean vertical) {
      this.vertical = vertical;
      this.seekBar.setVertical(vertical);
      // The clip is rebuilt on the same inner drawable and given the old level, so the revealed
      // fraction survives the orientation switch.
      if (this.image2Clip != null) {
         int level = this.image2Clip.getLevel();
         if (vertical) {
            this.image2Clip = new ClipDrawable(this.image2Clip.getDrawable(), Gravity.TOP, ClipDrawable.VERTICAL);
         } else {
            this.image2Clip = new ClipDrawable(this.image2Clip.getDrawable(), Gravity.START, ClipDrawable.HORIZONTAL);
         }

         this.image2Clip.setLevel(level);
         this.image2.setImageDrawable(this.image2Clip);
      }
   }

   public ImageCompareView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.adjustBounds = false;
      this.vertical = false;
      LayoutInflater.from(context).inflate(R.layout.image_compare_view, this);
      this.image1 = (ImageView)this.findViewById(R.id.image1);
      this.image2 = (ImageView)this.findViewById(R.id.image2);
      this.seekBar = (OrientationSeekBar)this.findViewById(R.id.seekbar);
      this.seekbarView = this.seekBar;
      this.seekBar.setOnSeekBarChangeListener(new CompareSeekBarListener(this));
      Drawable background = this.getBackground();
      // Read once here; a background set later does not change these final fields.
      this.backgroundHeight = background != null ? (float)background.getIntrinsicHeight() : 0.0F;
      this.aspectRatio = background != null ? this.backgroundHeight / (float)background.getIntrinsicWidth() : 0.0F;
      this.bottomPadding = this.getPaddingBottom();
      this.leftPadding = this.getPaddingLeft();
      this.rightPadding = this.getPaddingRight();
      this.topPadding = this.getPaddingTop();
   }

   public ImageCompareView(Context context) {
      this(context, null);
      // Views made in code start vertical, while inflated ones start horizontal.
      this.setVertical(true);
   }
}
