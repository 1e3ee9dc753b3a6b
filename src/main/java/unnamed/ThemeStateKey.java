/*
 * Bundles a ColorStateList, a Configuration and a theme's hash code into one value. A null theme
 * is stored as hash 0, the same number a theme whose hashCode is 0 would give.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ThemeStateKey {
    public final Configuration configuration;
    public final ColorStateList colorStateList;
    public final int themeHash;

    public ThemeStateKey(ColorStateList colorStateList, Configuration configuration, Resources.Theme theme) {
        this.colorStateList = colorStateList;
        this.configuration = configuration;
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
