/*
 * Receives any broadcast, ignores its context and intent, and touches the application instance
 * only when GooglePhotos.isConnectedToPhotos() returns true.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (GooglePhotos.isConnectedToPhotos()) {
            // Fails fast if the application instance is missing
            BaseApplication.instance.getClass();
        }
    }
}
