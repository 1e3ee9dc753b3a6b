package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dordanor.Views.DrawableView;

/**
 * Ends a DrawableView's fade: when the phase animation ends or is cancelled, the next drawable
 * becomes the current one.
 */
public final class PhaseAnimatorListener extends AnimatorListenerAdapter {
    public final DrawableView view;

    public PhaseAnimatorListener(DrawableView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.animationPhase = 0.0f;
        view.promoteNextDrawable();
    }
}
