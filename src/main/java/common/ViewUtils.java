package common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import unnamed.UiUtils;

/**
 * View helpers under the names the live portrait screen uses.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** A ripple over the drawable (none: a plain ripple), as tappable views get. */
    public static RippleDrawable createSelectableBackground(Drawable drawable) {
        return UiUtils.createRippleDrawable(drawable, null, true);
    }
}
