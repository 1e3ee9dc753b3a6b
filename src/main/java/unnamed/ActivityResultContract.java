/*
 * Abstract contract that builds an Intent from an input and parses a result code and Intent back
 * into a value.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract {
    public abstract Intent createIntent(Context context, Object obj);

    /**
     * The default null means no synchronous result is offered, so callers go on to launch the
     * Intent.
     */
    public SyncResult getSynchronousResult(Context context, Object obj) {
        return null;
    }

    public abstract Object parseResult(int i, Intent intent);
}
