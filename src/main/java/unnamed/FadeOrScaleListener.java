/*
 * Applies each frame of a ValueAnimator to the endIconView of a ClearTextIconDelegate. kind 0 uses
 * the animated value as alpha. Any other kind uses it as both X and Y scale, so the icon grows or
 * shrinks evenly.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class FadeOrScaleListener implements ValueAnimator.AnimatorUpdateListener {
    public final ClearTextIconDelegate holder;
    public final int kind;

    public FadeOrScaleListener(ClearTextIconDelegate holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {

        switch (this.kind) {
            case 0:
                // The animated value must be a Float, or unboxing throws ClassCastException.
                float alpha = (float) animation.getAnimatedValue();
                this.holder.endIconView.setAlpha(alpha);
                break;
            default:
                float scale = (float) animation.getAnimatedValue();
                View view = this.holder.endIconView;
                view.setScaleX(scale);
                view.setScaleY(scale);
        }
    }
}
