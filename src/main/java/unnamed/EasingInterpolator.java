package unnamed;

import android.animation.TimeInterpolator;

/**
 * Easing curves by kind: 1 ease-out (cubic), fast at first and settling softly.
 */
public final class EasingInterpolator implements TimeInterpolator {
    public final int kind;

    public EasingInterpolator(int kind) {
        this.kind = kind;
    }

    @Override
    public final float getInterpolation(float t) {
        switch (kind) {
            default: {
                float u = 1.0F - t;
                return 1.0F - u * u * u;
            }
        }
    }
}
