/*
 * Handles a rotation animation that has a given angle and matrix. At the start, input is locked;
 * for a zero angle, the image rect is mapped through the matrix and NORMAL mode is restored. At
 * the end, the next photo view is counter-rotated and the base scale is read from the matrix. The
 * landscape flag is set and the fit matrix is recomputed.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.view.View;

import unnamed.MatrixScratch;

public final class RotateAnimatorListener extends AnimatorListenerAdapter {

    public final SinglePhotoActivity activity;
    public final Matrix matrix;
    public final int rotation;

    public RotateAnimatorListener (SinglePhotoActivity activity, int rotation, Matrix matrix) {
        this.rotation = rotation;
        this.matrix = matrix;
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        SinglePhotoActivity act = activity;
        act.isInteractive = false;
        act.isAnimating = true;

        if (rotation == 0) {
            act.imageRect = act.mapImageRect(matrix);
            act.transitionTo(SinglePhotoActivity.ViewMode.NORMAL, false, false);
        }
        act.nextPhotoView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SinglePhotoActivity act = activity;
        int rotation = this.rotation;
        // The next view gets 360 minus the angle; for example, 90 sets a rotation of 270.
        act.nextPhotoView.setRotation(360 - rotation);

        Matrix matrix = this.matrix;
        float[] values = MatrixScratch.values;
        matrix.getValues(values);
        // Index 0 of Matrix.getValues is MSCALE_X, and it is stored as baseScale as read.
        act.baseScale = values[0];
        act.isRotating = false;
        act.isInteractive = true;
        act.isAnimating = false;
        // Only 90 and 270 count as landscape; 0, 180 or any other angle clears the flag.
        act.isLandscape = (rotation == 90) || (rotation == 270);
        act.targetMatrix = act.computeFitMatrix(act.currentBitmap, act.hasText);
        act.refreshFooterUi();
    }
}
