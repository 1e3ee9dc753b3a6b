package unnamed;

import android.util.Log;

/**
 * Result of downloading the data of the link the app was installed from. Kind 1 (success): the
 * downloaded text is the install attribution, handed to the cloud account once. Kind 2 (failure):
 * logged.
 */
public final class InstallDataCallback extends ResultCallback {
    public final int kind;
    public final String uri;

    public InstallDataCallback(int kind, String uri) {
        this.kind = kind;
        this.uri = uri;
    }

    @Override
    public final void onResult(Object result) {
        if (this.kind == 1) {
            CloudUploader.instance.requestInstallAttribution((String) result);
        } else {
            Log.w("kim", "Downloading link data from " + this.uri + " failed: " + result);
        }
    }
}
