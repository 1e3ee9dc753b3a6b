/*
 * Lets an object reload its saved state from an Android Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface BundleSaveable {
    void restoreState(Bundle state);
}
