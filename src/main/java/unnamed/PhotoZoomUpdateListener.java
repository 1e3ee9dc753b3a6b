/*
 * Runs on each frame of a Matrix animation for SinglePhotoActivity. It records the current matrix
 * as lastMatrix and moves descriptionInput to sit gap below the bottom of the mapped image bounds.
 * When an edit target is set and differs from initialValue, it extends the stored animator by one
 * repeat that runs to the edit matrix.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.ViewGroup;

import com.dordanor.SingleShot.SinglePhotoActivity;

public final class PhotoZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final float initialValue;
    public final ObjectAnimator animator;
    public final SinglePhotoActivity activity;

    public PhotoZoomUpdateListener(SinglePhotoActivity activity, float initialValue, ObjectAnimator animator) {
        this.initialValue = initialValue;
        this.animator = animator;
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Matrix matrix = (Matrix) valueAnimator.getAnimatedValue();
        SinglePhotoActivity activity = this.activity;
        activity.lastMatrix = matrix;
        // The int cast truncates. For example, a mapped bottom of 800.4 plus a gap of 16 gives a
        // top margin of 816.
        float bottom = activity.mapImageRound(matrix).bottom + activity.gap;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) activity.descriptionInput.getLayoutParams();
        marginLayoutParams.topMargin = (int) bottom;
        activity.descriptionInput.setLayoutParams(marginLayoutParams);
        // Setting the repeat count to 1 makes the repeat-count-0 check fail on later frames when
        // valueAnimator is this animator, so the retarget is applied only once. The extra leg runs
        // from the current value to the edit matrix.
        if (activity.editTarget > 0 && valueAnimator.getRepeatCount() == 0 && initialValue != ((float) activity.editTarget)) {
            activity.lastMatrix = activity.computeEditMatrix((float) activity.editTarget);
            ObjectAnimator objectAnimator = this.animator;
            objectAnimator.setRepeatCount(1);
            objectAnimator.setObjectValues(valueAnimator.getAnimatedValue(), activity.lastMatrix);
        }
    }
}
