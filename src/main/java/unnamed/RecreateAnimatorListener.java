/*
 * Animator callback for the photo "recreate" transition. On start it marks the activity as
 * animating. On end it swaps the temporary overlay out for the final bitmap shown in the main
 * photo view. The owner supplies the activity whose state is updated.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.dordanor.SingleShot.SinglePhotoActivity;

public final class RecreateAnimatorListener implements Animator.AnimatorListener {

    public final RecreateOwner owner;
    public final boolean isRecreate;
    public final Bitmap bitmap;
    public final ImageView imageView;
    public final Runnable onFinish;

    public RecreateAnimatorListener(RecreateOwner owner, boolean isRecreate, Bitmap bitmap, ImageView imageView, Runnable onFinish) {
        this.isRecreate = isRecreate;
        this.bitmap = bitmap;
        this.imageView = imageView;
        this.onFinish = onFinish;
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SinglePhotoActivity activity = owner.activity;

        Log.d("SinglePhotoActivity", "run: recreate end animation");
        // Only a recreate pass marks faces as unsaved, so a plain transition leaves that flag
        // alone.
        if (isRecreate) {
            activity.hasUnsavedFaces = true;
        }
        activity.transitionAnimator = null;
        activity.sharpyState = 2;
        // The bitmap, target matrix and full alpha are applied before the overlay is removed, so
        // the photo view already shows the final image when the overlay goes.
        activity.photoView.setImageBitmap(this.bitmap);
        activity.photoView.setImageMatrix(activity.targetMatrix);
        activity.photoView.setImageAlpha(0xFF);
        activity.rootLayout.removeView(this.imageView);
        activity.currentBitmap = this.bitmap;
        activity.isInteractive = true;
        activity.isAnimating = false;
        // baseScale is re-derived from the target matrix, so later scaling starts from the settled
        // image.
        activity.baseScale = MatrixScratch.getMatrixScale(activity.targetMatrix);
        // onFinish is optional and runs last, after all activity state is settled.
        if (this.onFinish != null) {
            this.onFinish.run();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        Log.d("SinglePhotoActivity", "run: recreate start animation");
        owner.activity.isAnimating = true;
    }
}
