/*
 * Plays a two-step hint on the photo view. The image matrix moves for one second to fit the image
 * rect shifted 200 pixels up, and the second step returns it to activity.targetMatrix, both with
 * linear timing. PeekHintTask posts it to the UI thread. It gives up unless the scheduled page is
 * still current, the photo isn't zoomed, the view is NORMAL, the touch mode is UNDETERMINED, no
 * animation is running, a bitmap is loaded and no popup shows.
 */
package com.dordanor.SingleShot;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import unnamed.MatrixScratch;
import unnamed.MatrixUpdateListener;
import unnamed.PhotoFadeListener;
import unnamed.PopupFragment;
import unnamed.PhotoAnimatorListener;

public final class FitPhotoAnimationTask
    implements Runnable
{
    /**
     * This is the page index at scheduling time, compared with currentIndex when the task runs.
     */
    public final int pageIndex;
    public final PeekHintTask owner;

    public FitPhotoAnimationTask(PeekHintTask owner, int pageIndex)
    {
        this.pageIndex = pageIndex;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        SinglePhotoActivity activity = owner.activity;
        // If the page changed, don't attempt the animation
        if (pageIndex != activity.currentIndex)
        {
            return;
        }

        // If the user has zoomed, don't attempt the animation
        if (MatrixScratch.getMatrixScale(activity.photoView.getImageMatrix()) - activity.baseScale > 0.0001)
        {
            // A scale more than 0.0001 above baseScale counts as zoomed, which leaves room for
            // float rounding.
            return;
        }

        if (activity.viewMode != SinglePhotoActivity.ViewMode.NORMAL)
        {
            return;
        }
        if (activity.touchMode != SinglePhotoActivity.TouchMode.UNDETERMINED)
        {
            return;
        }

        // Nor while the photo loads: currentBitmap is null until the loader shows it
        if (activity.isAnimating || activity.currentBitmap == null)
        {
            return;
        }

        // Don't perform the animation if a popup is visible
        if (PopupFragment.isPopupVisible(activity.getSupportFragmentManager()))
        {
            return;
        }

        // Interaction is switched off before any matrix starts moving.
        activity.isInteractive = false;

        MatrixUpdateListener mul = activity.matrixUpdateListener;

        // Ensure the frame image bitmap is the same as the one drawn in the photo view
        if (activity.frameRecycler.getImageBitmap().getWidth() != activity.currentBitmap.getWidth())
        {
            // Only the width is compared to decide whether the frame needs the current bitmap.
            activity.frameRecycler.setImageBitmap(activity.currentBitmap);
        }
        activity.frameRecycler.bind(activity.currentQuad);
        activity.updateFrame();

        Bitmap currentBitmap     = activity.currentBitmap;
        RectF imageRect          = activity.imageRect;
        Matrix targetMatrix      = activity.targetMatrix;

        // Shift the image rect up by 200 pixels
        RectF topImageRect = new RectF(imageRect);
        // A negative y offset moves the rect up on screen.
        topImageRect.offset(0, -200);

        Matrix sourceMatrix     = new Matrix();
        // Both arrays belong to the activity and are overwritten here. The orientation listener
        // writes the same targetPoints array.
        float[] sourcePoints    = activity.sourcePoints;
        float[] destinationPoints = activity.targetPoints;

        SinglePhotoActivity.setBitmapCorners(currentBitmap, sourcePoints);
        SinglePhotoActivity.rectToPoints(destinationPoints, topImageRect);

        // With a count of 3, setPolyToPoly uses the first three point pairs of each array, which
        // is enough for an affine scale and translate.
        sourceMatrix.setPolyToPoly(sourcePoints, 0, destinationPoints, 0, 3);

        ObjectAnimator firstAnim = MatrixScratch.animateMatrix(activity.photoView, sourceMatrix);
        ObjectAnimator secondAnim = MatrixScratch.animateMatrix(activity.photoView, targetMatrix);

        firstAnim.addUpdateListener(mul);
        secondAnim.addUpdateListener(mul);

        firstAnim.setDuration(1000).setInterpolator(new LinearInterpolator());
        secondAnim.setDuration(1000).setInterpolator(new LinearInterpolator());

        // secondAnim is handed to the first animator's listener and is not started in this method.
        firstAnim.addListener(new PhotoAnimatorListener(3, activity, secondAnim));
        secondAnim.addListener(new PhotoFadeListener(activity, 9));

        firstAnim.start();
    }
}
