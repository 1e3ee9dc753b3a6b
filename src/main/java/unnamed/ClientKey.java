package unnamed;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * A result callback, by kind. 10: the albums are loaded: sync them all with the server
 * (payload = CloudUploader) on the background pool, then complete the SyncFuture (arg).
 * 4: the install-referrer connection (payload = the app, arg = the InstallReferrerClient) is
 * set up: read the referrer on a background thread (InstallReferrerTask).
 */
public final class ClientKey extends ResultCallback implements InstallReferrerStateListener {
    public final int kind;
    public final Object payload;
    public final Object arg;

    public ClientKey(int kind, Object payload, Object arg) {
        this.kind = kind;
        this.payload = payload;
        this.arg = arg;
    }

    @Override
    public final void onResult(Object result) {
        switch (kind) {
            default: {
                CloudUploader uploader = (CloudUploader) payload;
                SyncFuture future = (SyncFuture) arg;
                BackgroundExecutors.executor.execute(() -> {
                    uploader.syncAllFiles();
                    future.complete(0, 1, null, null);
                });
            }
        }
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            new Thread(new InstallReferrerTask(this, arg)).start();
        } else {
            ((InstallReferrerClient) arg).endConnection();
        }
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }
}
