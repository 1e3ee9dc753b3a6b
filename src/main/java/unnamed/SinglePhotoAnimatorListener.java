package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * End of an animation of the single photo screen, picked by kind: 0 the photo moved up for
 * editing the title, 1 the photo was flipped, 6 the photo was turned a quarter.
 */
public final class SinglePhotoAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SinglePhotoAnimatorListener(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SinglePhotoActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.isInteractive = true;
                return;
            case 1:
                // The flip is pending until the edits are saved; a second flip undoes it.
                activity.pendingFlip = !activity.pendingFlip;
                activity.hasUnsavedFaces = true;
                activity.targetMatrix = activity.photoView.getImageMatrix();
                activity.isInteractive = true;
                return;
            default:
                activity.baseScale = MatrixScratch.getMatrixScale(activity.targetMatrix);
                activity.imageRect = activity.mapImageRect(activity.targetMatrix);
                return;
        }
    }
}
