/*
 * Holds the property key for a magnifier's position in the root and treats magnifiers as supported
 * from API level 28 up.
 */
package unnamed;

import android.os.Build;

public abstract class MagnifierSupport {
    public static final PropertyKey POSITION_IN_ROOT = new PropertyKey("MagnifierPositionInRoot");

    public static boolean isMagnifierSupported() {
        if (Build.VERSION.SDK_INT >= 28) {
            return true;
        }
        return false;
    }
}
