/*
 * Value wrapper around a platform DisplayCutout. Equality, hashing and the string form all defer
 * to the wrapped cutout, which must be non-null for equals and hashCode to work.
 */
package unnamed;

import android.os.Build;
import android.view.DisplayCutout;

public final class DisplayCutoutCompat {
    public final DisplayCutout displayCutout;

    public DisplayCutoutCompat(DisplayCutout displayCutout) {
        this.displayCutout = displayCutout;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) return false;
        if (this.getClass() != object.getClass()) {
            return false;
        }
        DisplayCutoutCompat other = (DisplayCutoutCompat) object;
        return this.displayCutout.equals(other.displayCutout);
    }

    public final CompatInsets getSafeInsets() {
        // Below API level 30 no insets are read, and CompatInsets.NONE is returned.
        if (Build.VERSION.SDK_INT < 30) return CompatInsets.NONE;
        return CompatInsets.from(CutoutInsetsHelper.getInsets(this.displayCutout));
    }

    public final int hashCode() {
        return this.displayCutout.hashCode();
    }

    public final String toString() {
        return "DisplayCutoutCompat{" + this.displayCutout + "}";
    }
}
