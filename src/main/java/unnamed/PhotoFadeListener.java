package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * End of the peek hint (kind 9): the photo is back in place, the details panel under it hides,
 * and the hint counts one more showing.
 */
public final class PhotoFadeListener extends AnimatorListenerAdapter {
    public final int kind;
    public final SinglePhotoActivity activity;

    public PhotoFadeListener(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SinglePhotoActivity activity = this.activity;
        activity.photoView.setVisibility(View.VISIBLE);
        activity.frameRecycler.setVisibility(View.GONE);
        activity.isInteractive = true;
        int peeks = activity.prefs.getInt("single_photo.peek", 0);
        activity.prefs.edit().putInt("single_photo.peek", peeks + 1).apply();
    }
}
