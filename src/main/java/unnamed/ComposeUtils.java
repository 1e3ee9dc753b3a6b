/*
 * Compose helpers: one reads a string resource through the Resources provided by the current
 * composition, and the other checks that gradient color and stop lists fit together, reporting a
 * mismatch through ArgChecker.warn.
 */
package unnamed;

import android.content.res.Resources;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.List;

public abstract class ComposeUtils {
    public static final String getResourceString(Composer composer, int resId) {
        CompositionLocal compositionLocal = AndroidCompositionLocals_androidKt.c;
        // Casts the composer to ComposerImpl to consume the Resources local, so any other Composer
        // type fails with ClassCastException.
        return ((Resources) ((ComposerImpl) composer).consume(compositionLocal)).getString(resId);
    }

    /**
     * Without stops, at least two colors are required; with stops, the sizes must match, so 3
     * colors and 2 stops gives the length warning.
     */
    public static final void validateGradientColors(List colors, List colorStops) {
        if (colorStops == null) {
            if (colors.size() < 2) {
                ArgChecker.warn("colors must have length of at least 2 if colorStops is omitted.");
                return;
            }
        } else if (colors.size() != colorStops.size()) {
            ArgChecker.warn("colors and colorStops arguments must have equal length.");
            return;
        }
    }
}
