/*
 * Reloads a form layout with the settings JSON built by AccountScreens. Action 0 first sends a
 * local REFRESH_ALBUMS broadcast; any other code only reloads.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

public final class RefreshRunnable implements Runnable {
    public final int action;
    public final FormLayout uploader;

    public RefreshRunnable(FormLayout formLayout, int action) {
        this.action = action;
        this.uploader = formLayout;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // LocalBroadcastManager delivers this intent only within the app's own process,
                // and it is sent before the form reloads.
                LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("CloudUploader.REFRESH_ALBUMS"));
                this.uploader.reloadContent(AccountScreens.buildSettingsJson());
                return;
            default:
                this.uploader.reloadContent(AccountScreens.buildSettingsJson());
                return;
        }
    }
}
