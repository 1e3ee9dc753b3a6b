package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import com.dordanor.Views.ImageCompareView;

/**
 * After the reveal sweep of a compare view: the divider comes back to the middle, where the user
 * can drag it.
 */
public final class RevealAnimationListener extends AnimatorListenerAdapter {
    public final ImageCompareView view;
    public final int max;

    public RevealAnimationListener(ImageCompareView view, int max) {
        this.view = view;
        this.max = max;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ObjectAnimator back = ObjectAnimator.ofInt(view.seekBar, "progress", max, max / 2);
        back.setDuration(600L);
        back.start();
    }
}
