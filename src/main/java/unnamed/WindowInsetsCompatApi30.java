/*
 * Answers inset queries by forwarding them to the wrapped platform WindowInsets: each query
 * converts the compat type mask with InsetsTypeMapper.toPlatformType, calls the matching platform
 * method and, for inset values, wraps the result with InsetValues.of. CONSUMED_INSETS is a shared
 * holder built from WindowInsets.CONSUMED.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompatApi30 extends WindowInsetsWrapper {
    public static final InsetsHolder CONSUMED_INSETS = InsetsHolder.of(null, WindowInsets.CONSUMED);

    public WindowInsetsCompatApi30(InsetsHolder insetsHolder, WindowInsets windowInsets) {
        super(insetsHolder, windowInsets);
    }

    public WindowInsetsCompatApi30(InsetsHolder insetsHolder, WindowInsetsCompatApi30 windowInsetsCompatApi30) {
        super(insetsHolder, windowInsetsCompatApi30);
    }

    @Override
    public InsetValues getInsets(int i) {
        return InsetValues.of(this.platformInsets.getInsets(InsetsTypeMapper.toPlatformType(i)));
    }

    @Override
    public InsetValues getInsetsIgnoringVisibility(int i) {
        return InsetValues.of(this.platformInsets.getInsetsIgnoringVisibility(InsetsTypeMapper.toPlatformType(i)));
    }

    /**
     * Overrides the superclass hook with no action, so removing a view changes nothing here.
     */
    @Override
    public void onViewRemoved(View view) {
    }

    @Override
    public boolean isVisible(int i) {
        return this.platformInsets.isVisible(InsetsTypeMapper.toPlatformType(i));
    }
}
