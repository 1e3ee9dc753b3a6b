/*
 * Reacts to the start and end of view animations on two image comparison screens, choosing its
 * behaviour from the mode number fixed at construction. Each mode casts target, view and payload
 * to the types it expects, so the constructor used must match the mode. Modes 0 and 1 drive a
 * SharpyDemoFragment, mode 3 reaches a SinglePhotoActivity through a PhotoActivityCallback, and
 * mode 4 uses the activity directly. Mode 2 swaps text and then chains another animation. Start
 * handlers stage images and fade the overlay, and end handlers swap the plain image view for the
 * comparison view or back.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.ui.LocalizedTextView;

import java.util.Collection;

public final class AnimationListener extends AnimatorListenerAdapter {
   /**
    * Selects the branch in both callbacks; a mode with no case in one callback runs only the
    * superclass call there, as mode 2 does at start.
    */
   public final int mode;
   public final View view;
   /**
    * The mode's data: ComparisonImages for mode 0 at start, a Drawable for mode 1 at end, a String
    * for mode 2, and a Bitmap for modes 3 and 4.
    */
   public final Object payload;
   /**
    * The object whose views are changed, or for mode 2 the AnimatorSet started next.
    */
   public final Object target;

   public final void onAnimationEnd(Animator animation) {
      Object payload = this.payload;
      Object target = this.target;
      View view = this.view;
      switch (this.mode) {
         case 0:
            // Once the intro ends, the comparison view and spinner replace the temporary image
            // view, and the spinner animates up to 1000.
            super.onAnimationEnd(animation);
            ((SharpyDemoFragment)target).compareView.setVisibility(View.VISIBLE);
            ((SharpyDemoFragment)target).spinner.setVisibility(View.VISIBLE);
            ((ImageView)view).setVisibility(View.GONE);
            ((SharpyDemoFragment)target).spinner.setProgressCompat(1000, true);
            break;
         case 1:
            // Restores the plain image view with the payload drawable and hides the comparison
            // view, undoing what mode 0 set up.
            super.onAnimationEnd(animation);
            ((ImageView)view).setImageDrawable((Drawable)payload);
            ((SharpyDemoFragment)target).compareView.setVisibility(View.GONE);
            ((ImageView)view).setVisibility(View.VISIBLE);
            break;
         case 2:
            // Throws NullPointerException on a null animation before any view changes.
            animation.getClass();
            LocalizedTextView textView = (LocalizedTextView)view;
            String text = (String)payload;
            // The text changes only when this animation ends, and the chained set starts right
            // after, so the new text is in place for it.
            textView.setFormattedText(text);
            ((AnimatorSet)target).start();
            break;
         case 3:
            // Puts the comparison view back in place of the image view, then asks the activity to
            // wake its loaders.
            super.onAnimationEnd(animation);
            ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).compareView.setVisibility(View.VISIBLE);
            ((ImageView)view).setVisibility(View.GONE);
            ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).wakeLoaders();
            break;
         default:
            // Reached by mode 4 and by any other mode without a case; these need a
            // SinglePhotoActivity target and a Bitmap payload.
            super.onAnimationEnd(animation);
            ((ImageView)view).setImageBitmap((Bitmap)payload);
            ((SinglePhotoActivity)target).compareView.setVisibility(View.GONE);
            ((ImageView)view).setVisibility(View.VISIBLE);
      }

   }

   public void onAnimationStart(Animator animation) {
      View view = this.view;
      Object payload = this.payload;
      Object target = this.target;
      switch (this.mode) {
         case 0:
            // Fades the overlay in, resets the spinner to 0 and loads both images, with the image
            // view showing the first image meanwhile. The bringToFront calls run in this order so
            // the spinner ends on top, the comparison view under it and the image view below both.
            super.onAnimationStart(animation);
            ((SharpyDemoFragment)target).overlayLayout.setVisibility(View.VISIBLE);
            ((SharpyDemoFragment)target).overlayLayout.animate().alpha(1.0F).start();
            ((SharpyDemoFragment)target).spinner.setProgress(0);
            ComparisonImages images = (ComparisonImages)payload;
            Drawable firstImage = images.image1;
            ((ImageView)view).setImageDrawable(firstImage);
            ((ImageView)view).setVisibility(View.VISIBLE);
            ((SharpyDemoFragment)target).compareView.setImage1Drawable(firstImage);
            ((SharpyDemoFragment)target).compareView.setImage2Drawable(images.image2);
            ((ImageView)view).bringToFront();
            ((SharpyDemoFragment)target).compareView.bringToFront();
            ((SharpyDemoFragment)target).spinner.bringToFront();
            break;
         case 1:
            // Hides the spinner and fades the overlay out, queueing a DelayedTask built with 26
            // and this listener for when the fade finishes, and shows the comparison seek bar.
            super.onAnimationStart(animation);
            ((SharpyDemoFragment)target).spinner.setVisibility(View.GONE);
            ((SharpyDemoFragment)target).overlayLayout.animate().alpha(0.0F).withEndAction(new DelayedTask(26, this));
            ((SharpyDemoFragment)target).compareView.setSeekbarVisibility(View.VISIBLE);
            break;
         case 3:
            // Alpha is set to 0 before animating to 1 so the fade starts from transparent even if
            // the overlay was left visible.
            super.onAnimationStart(animation);
            ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).overlayContainer.setVisibility(View.VISIBLE);
            ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).overlayContainer.setAlpha(0.0F);
            ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).overlayContainer.animate().alpha(1.0F);

            // Hides every view held in the activity's cacheMap so only the staged image stays
            // visible.
            for (View child : (Collection<View>)((SinglePhotoActivity)((PhotoActivityCallback)target).activity).cacheMap.values()) {
               child.setVisibility(View.GONE);
            }

            ((ImageView)view).setImageBitmap((Bitmap)payload);
            ((ImageView)view).setVisibility(View.VISIBLE);
            ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).compareView.setImage1Bitmap((Bitmap)payload);
            ImageCompareView compareView = ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).compareView;
            // INVISIBLE hides the seek bar but keeps its layout space.
            compareView.seekbarView.setVisibility(View.INVISIBLE);
            Drawable revealDrawable = compareView.image2Clip;
            // image2Clip may be null; when it is set, its level is reset to 0.
            if (revealDrawable != null) {
               revealDrawable.setLevel(0);
            }
            ((ImageView)view).bringToFront();
            ((SinglePhotoActivity)((PhotoActivityCallback)target).activity).compareView.bringToFront();
            break;
         case 4:
            // Loads the second comparison image, then fades the overlay out and runs a
            // SinglePhotoRunnable with code 7 when the fade ends.
            super.onAnimationStart(animation);
            ((SinglePhotoActivity)target).compareView.setImage2Bitmap((Bitmap)payload);
            ((SinglePhotoActivity)target).overlayContainer.animate().alpha(0.0F).withEndAction(new SinglePhotoRunnable((SinglePhotoActivity)target, 7));
            break;
         default:
            super.onAnimationStart(animation);
      }

   }

   /**
    * Builds a mode 4 listener that shows a second bitmap in a SinglePhotoActivity.
    */
   public AnimationListener(SinglePhotoActivity activity, Bitmap bitmap, ImageView view) {
      this.mode = 4;
      this.payload = bitmap;
      this.view = view;
      this.target = activity;
   }

   /**
    * General form for modes 0, 1 and 3; the caller must pass a target and payload whose types
    * match the mode.
    */
   public AnimationListener(Object target, ImageView view, Object payload, int mode) {
      this.mode = mode;
      this.view = view;
      this.payload = payload;
      this.target = target;
   }

   /**
    * Builds a mode 2 listener that sets text when one animation ends and then starts
    * textAnimation.
    */
   public AnimationListener(LocalizedTextView view, String text, AnimatorSet textAnimation) {
      this.mode = 2;
      this.view = view;
      this.payload = text;
      this.target = textAnimation;
   }
}
