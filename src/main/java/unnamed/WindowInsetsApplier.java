/*
 * Stateless singleton whose two methods pass fit-insets types and sides unchanged to the given
 * window LayoutParams.
 */
package unnamed;

import android.view.WindowManager;

public final class WindowInsetsApplier {
    public static final WindowInsetsApplier INSTANCE = new WindowInsetsApplier();

    public void applyFitInsetsTypes(WindowManager.LayoutParams layoutParams, int types) {
        layoutParams.setFitInsetsTypes(types);
    }

    public void applyFitInsetsSides(WindowManager.LayoutParams layoutParams, int sides) {
        layoutParams.setFitInsetsSides(sides);
    }
}
