/*
 * Turns orientation sensor readings into rotations of the single-photo view. A reading must pass
 * guards: no popup, system auto-rotate on, not near a diagonal, a real change other than 180, and
 * no busy or editing state. It is then rounded to 0, 90 or 270 and stored. The photo view is
 * rotated, its matrix is set at once to a remapped rect, and then animated over 300 ms to the fit
 * matrix. isRotating and isInteractive gate later readings.
 */
package com.dordanor.SingleShot;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import unnamed.MatrixScratch;
import unnamed.MatrixUpdateListener;
import unnamed.PopupFragment;

public final class SinglePhotoOrientationListener
    extends OrientationEventListener
{
    public final SinglePhotoActivity activity;

    public SinglePhotoOrientationListener(SinglePhotoActivity activity,
        Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation)
    {
        SinglePhotoActivity activity = this.activity;

        // Don't rotate if the popup is visible
        if (PopupFragment.isPopupVisible(activity.getSupportFragmentManager()))
        {
            return;
        }

        // A missing setting reads as 0, which counts as disabled.
        int rotationEnabled = Settings.System.getInt(
            activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        boolean enabled = rotationEnabled != 0;

        // Do nothing if system rotation is disabled
        if (!enabled)
        {
            return;
        }

        // Don't rotate if we're at an awkward angle (45° +-25°)
        if ((orientation <= 20  || orientation >= 70 ) &&
            (orientation <= 110 || orientation >= 160) &&
            (orientation <= 200 || orientation >= 250) &&
            (orientation <= 290 || orientation >= 340))
        {
            // Readings strictly inside 20–70, 110–160, 200–250 or 290–340 skip this block, so 45
            // is ignored while 15 or 75 pass. ORIENTATION_UNKNOWN (-1) passes and rounds to 0.
            int oldOrientation = activity.currentOrientation;
            // Rounds to the nearest quarter turn: 10 gives 0, 80 gives 125/90*90 = 90, 300 gives
            // 270, and 340 gives 360 % 360 = 0.
            int newOrientation = ((orientation + 45) / 90 * 90) % 360;

            // Only care if the rotation changed
            if (newOrientation == oldOrientation || newOrientation == 180)
            {
                // Upside-down (180) is never applied, so newOrientation is only ever 0, 90 or 270
                // below.
                return;
            }

            // Do nothing while rotating or while details are shown
            if (activity.isRotating || activity.viewMode == SinglePhotoActivity.ViewMode.DETAILS ||
                activity.touchMode == SinglePhotoActivity.TouchMode.DETAILS)
            {
                return;
            }
            // The bar blocks rotation unless it is GONE; INVISIBLE also blocks.
            if (activity.bottomBar != null && activity.bottomBar.getVisibility() != View.GONE)
            {
                return;
            }

            // No rotating while animating
            if (activity.isAnimating)
            {
                return;
            }

            // No rotating while editing
            if ((activity.editOverlay != null) && (activity.editOverlay.getVisibility() == View.VISIBLE))
            {
                return;
            }

            // Checked before the edits are saved and the orientation stored, so a turn that
            // can't be shown now changes nothing.
            if (activity.isRotating)                     { return; }
            if (!activity.isInteractive)                 { return; }
            if (!activity.rootLayout.isShown())          { return; }

            // If we were editing, save edits
            if (activity.viewMode == SinglePhotoActivity.ViewMode.EDIT)
            {
                // If the rotate timer is in-flight, don't rotate
                if (activity.rotateTimer != null)
                {
                    // currentOrientation stays unchanged, so a later reading at the same angle
                    // retries.
                    Log.d("SinglePhotoActivity", "onDoneEdit: rotateTimer is still active");
                    return;
                }

                activity.saveEdits(false);
            }

            // Save current orientation
            activity.currentOrientation = newOrientation;

            // Both names refer to activity.targetPoints, the same array FitPhotoAnimationTask
            // fills.
            float[] results       = activity.targetPoints;
            float[] imageCorners  = results;

            // Later readings return at the isRotating checks above until the flag is cleared
            // again.
            activity.isRotating = true;
            activity.isInteractive = false;

            // The rect is taken from the current matrix before the view's rotation changes.
            RectF orientedRect = activity.mapImageRect(activity.photoView.getImageMatrix());

            // Orient the UI to match the new orientation
            if (newOrientation == 90 || newOrientation == 270)
            {
                // Sideways orientations hide the controls, and portrait restores NORMAL.
                activity.transitionTo(SinglePhotoActivity.ViewMode.NOCONTROLS, false, false);
            }
            else if (newOrientation == 0)
            {
                activity.transitionTo(SinglePhotoActivity.ViewMode.NORMAL, false, false);
            }

            // Determine how much we need to rotate by
            int rotationDelta = newOrientation - oldOrientation;
            // Old 270 to new 0 gives -270 + 360 = 90. Old 90 to new 0 gives 270. Old 90 to new 270
            // gives 180.
            if (rotationDelta < 0)
            {
                rotationDelta += 360;
            }

            // Rotate the image
            activity.photoView.setRotation(360 - newOrientation);

            // Compute the target image matrix
            Matrix targetScale       = activity.computeFitMatrix(activity.currentBitmap, activity.hasText);
            Matrix targetCenterScale = new Matrix();

            // Compute matrix rotation/translation
            int width = activity.photoView.getWidth();
            // Each branch writes three x,y pairs from the old rect's edges and the view width. For
            // delta 90, with width 1000 and a rect of left 100, top 200, right 900, bottom 800,
            // the points are (800,100), (800,900) and (200,900). Any delta other than 90 or 180,
            // which means 270, takes the last branch.
            if (rotationDelta == 90)
            {
                imageCorners[0] = width - orientedRect.top;
                imageCorners[1] = orientedRect.left;
                imageCorners[2] = width - orientedRect.top;
                imageCorners[3] = orientedRect.right;
                imageCorners[4] = width - orientedRect.bottom;
                imageCorners[5] = orientedRect.right;
            }
            else if (rotationDelta == 180)
            {
                imageCorners[0] = width - orientedRect.left;
                imageCorners[1] = width - orientedRect.top;
                imageCorners[2] = width - orientedRect.right;
                imageCorners[3] = width - orientedRect.top;
                imageCorners[4] = width - orientedRect.right;
                imageCorners[5] = width - orientedRect.bottom;
            }
            else
            {
                imageCorners[0] = orientedRect.top;
                imageCorners[1] = width - orientedRect.left;
                imageCorners[2] = orientedRect.top;
                imageCorners[3] = width - orientedRect.right;
                imageCorners[4] = orientedRect.bottom;
                imageCorners[5] = width - orientedRect.right;
            }

            float[] sourceCorners = activity.sourcePoints;
            SinglePhotoActivity.setBitmapCorners(activity.currentBitmap, sourceCorners);

            // The remapped matrix is applied immediately so the 300 ms animation starts from it
            // and moves to targetScale.
            targetCenterScale.setPolyToPoly(sourceCorners, 0, results, 0, 3);
            activity.photoView.setImageMatrix(targetCenterScale);

            // Set up animator to rotate & scale image
            ObjectAnimator animator = MatrixScratch.animateMatrix(activity.photoView, targetScale)
                .setDuration(300);

            animator.addListener(new RotateAnimatorListener(
                activity, newOrientation, targetScale));

            animator.addUpdateListener(new MatrixUpdateListener(activity, 0));
            animator.start();
        }
    }
}
