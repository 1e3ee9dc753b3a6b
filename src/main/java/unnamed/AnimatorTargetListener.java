package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Holds an animator's target until the animation ends or is cancelled, so the target isn't
 * collected while it runs.
 */
public final class AnimatorTargetListener extends AnimatorListenerAdapter {
    public Object target;

    @Override
    public final void onAnimationEnd(Animator animation) {
        target = null;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        target = null;
    }
}
