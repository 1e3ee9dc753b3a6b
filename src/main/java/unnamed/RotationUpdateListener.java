package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * An animator update listener whose kind picks what follows the animated value.
 * Kind 8: a view (the photo's shadow) takes the animated Y rotation.
 */
public final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public RotationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 8:
                ((View) target).setRotationY(((Number) animation.getAnimatedValue()).floatValue());
                return;
            default:
                return;
        }
    }
}
