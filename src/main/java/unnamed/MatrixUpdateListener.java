package unnamed;

import android.animation.ValueAnimator;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * While the photo's matrix animates (kind 0), the title follows the photo's bottom edge.
 */
public final class MatrixUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final SinglePhotoActivity activity;

    public MatrixUpdateListener(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        activity.positionTitleLabel();
    }
}
