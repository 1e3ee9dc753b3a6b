package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Posted by AccountView.onPurchaseCompleted 4 seconds after a purchase (kind 1, the one kind its
 * caller uses): asks the screens that show the account's state (side menu, account view) to
 * refresh.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;

    public DelayedRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("com.dordanor.refresh_menu"));
    }
}
