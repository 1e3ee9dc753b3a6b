/*
 * Anchors a view's layout params at the top-right of the photo and runs an animator set that feeds
 * the shared update listener integer values, starting with a one-second rise from zero to the
 * back-of-photo dimension. When the activity has no back photo file, a pulse follows. It runs only
 * in NORMAL view mode. The new set replaces activity.currentAnimator, cancelling the old one if it
 * is still running, and is also recorded in activity.runningAnimators.
 */
package com.dordanor.SingleShot;

import androidx.constraintlayout.widget.ConstraintLayout;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.dordanor.colorize.R;

import unnamed.AnimatorEndListener;
import unnamed.ViewAnimationListener;
import unnamed.AppUtils;

public final class BackPhotoPulseTask
    implements Runnable
{
    public final ConstraintLayout.LayoutParams marginParams;
    public final SinglePhotoActivity activity;

    public BackPhotoPulseTask(SinglePhotoActivity activity,
        ConstraintLayout.LayoutParams marginParams)
    {
        this.marginParams = marginParams;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        SinglePhotoActivity activity = this.activity;

        // In any other view mode nothing is moved or animated.
        if (activity.viewMode != SinglePhotoActivity.ViewMode.NORMAL)
        {
            return;
        }

        ConstraintLayout.LayoutParams paramsForAnimation = marginParams;

        // Without text, the anchor is the image rect's top-right corner mapped from photoView into
        // rootLayout coordinates; with text, it is the frame's top and right edges.
        if (!activity.hasText)
        {
            RectF imageRect = activity.imageRect;
            PointF topRight = new PointF(imageRect.right, imageRect.top);

            topRight = AppUtils.translatePointBetweenViews(topRight,
                activity.photoView, activity.rootLayout);

            // Floor for top and ceil for left round the corner outward. For example, a point
            // (100.4, 20.6) gives leftMargin 101 and topMargin 20.
            paramsForAnimation.topMargin = (int)Math.floor(topRight.y);
            paramsForAnimation.leftMargin = (int)Math.ceil(topRight.x);
        }
        else
        {
            paramsForAnimation.topMargin = activity.frame.getTop();
            paramsForAnimation.leftMargin = activity.frame.getRight();
        }

        // The left margin chosen here is kept on the activity for later reads.
        activity.savedLeftMargin = paramsForAnimation.leftMargin;

        ValueAnimator.AnimatorUpdateListener updateListener =
            new ViewAnimationListener(1, this, paramsForAnimation);

        // Pulse between the full size and 30% of it
        int height = (int) activity.getResources().getDimension(R.dimen.back_of_the_photo_size);
        // For example, a 100 px dimension gives smallsize 30.
        int smallsize = (int) (height*0.3);

        // The old set is stopped before the field is replaced, so it doesn't keep driving updates
        // next to the new one.
        if (activity.currentAnimator != null && activity.currentAnimator.isRunning())
        {
            activity.currentAnimator.cancel();
        }

        // Reset the current animator
        if (activity.currentAnimator != null)
        {
            activity.currentAnimator = null;
        }


        // Set up the animation sequence
        activity.currentAnimator = new AnimatorSet();
        activity.runningAnimators.add(activity.currentAnimator);
        activity.currentAnimator.addListener(new AnimatorEndListener(13, this));

        ValueAnimator fade = ValueAnimator.ofInt(0,height);
        fade.setDuration(1000);
        fade.addUpdateListener(updateListener);

        if (activity.backPhotoFile == null)
        {
            // Full, 30%, full, 30%, full: two linear dips within three seconds. Inside
            // playSequentially, the five-second delay counts from the end of the rise.
            ValueAnimator pulse = ValueAnimator.ofInt(height,smallsize,height,smallsize,height);
            pulse.setStartDelay(5 * 1000);
            pulse.setDuration(3 * 1000);
            pulse.setInterpolator(new LinearInterpolator());
            pulse.addUpdateListener(updateListener);

            activity.currentAnimator.playSequentially(fade, pulse);
        }
        else
        {
            // When a back photo file exists, only the rise plays.
            activity.currentAnimator.play(fade);
        }

        activity.currentAnimator.start();
    }
}
