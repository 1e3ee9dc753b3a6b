package unnamed;

import android.animation.ValueAnimator;

import com.dordanor.Views.ArrowView;

/**
 * An animator update listener by kind. Kind 0: an ArrowView draws its path up to the animated
 * fraction.
 */
public final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public FadeUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (kind == 0) {
            ArrowView.updatePathFraction((ArrowView) target, animation);
        }
    }
}
