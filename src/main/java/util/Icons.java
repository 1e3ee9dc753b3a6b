package util;

import android.graphics.drawable.Drawable;

import unnamed.UiUtils;

/**
 * Icons by their asset name ("navigation/close" = drawable navigation_close), tinted or as they are.
 */
public final class Icons {
    private Icons() {
    }

    public static Drawable get(String name) {
        return UiUtils.getTintedDrawableByName(0, name);
    }

    public static Drawable getTinted(String name, int color) {
        return UiUtils.getTintedDrawableByName(color, name);
    }
}
