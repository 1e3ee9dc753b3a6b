/*
 * An EdgeEffect that records the context's display density when it is created. Before each pull,
 * absorb or release is handed to the platform implementation, it resets pullDistance to zero.
 */
package unnamed;

import android.content.Context;
import android.widget.EdgeEffect;

public final class DensityEdgeEffect extends EdgeEffect {
    public final float densityScale;
    /**
     * Every override in this class sets this to 0 before delegating, so it is zero after any call
     * that goes through these overrides.
     */
    public float pullDistance;

    public DensityEdgeEffect(final Context context) {
        super(context);
        this.densityScale = Densities.of(context).density * 1.0f;
    }

    @Override
    public final void onAbsorb(final int n) {
        this.pullDistance = 0.0f;
        super.onAbsorb(n);
    }

    @Override
    public final void onPull(final float n, final float n2) {
        this.pullDistance = 0.0f;
        super.onPull(n, n2);
    }

    @Override
    public final void onRelease() {
        this.pullDistance = 0.0f;
        super.onRelease();
    }

    @Override
    public final void onPull(final float n) {
        this.pullDistance = 0.0f;
        super.onPull(n);
    }
}
