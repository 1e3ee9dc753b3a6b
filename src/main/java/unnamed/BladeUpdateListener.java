/*
 * Copies each animation frame's float value into a FancyBladeDrawable, as the blade angle for kind
 * 0 or the line rotation for any other kind, then asks the drawable to redraw.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Drives the fancy spinner: kind 0 swings its blades, kind 1 turns its line.
 */
public final class BladeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FancyBladeDrawable drawable;
    public final int kind;

    public BladeUpdateListener(FancyBladeDrawable drawable, int kind) {
        this.drawable = drawable;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        if (kind == 0) {
            drawable.bladeAngle = value;
        } else {
            drawable.lineRotation = value;
        }
        // Without this the drawable keeps showing the previous frame.
        drawable.invalidateSelf();
    }
}
