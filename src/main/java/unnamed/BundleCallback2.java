/*
 * Binder-style callback interface that delivers a single Bundle result.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleCallback2 extends IInterface {
   void onResult(Bundle bundle);
}
