package unnamed;

import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Kind 1: reports a purchase to the server with the user's details, reads back the verified
 * subscription, then tells the screens (on handler's thread) to refresh their locks.
 */
public final class PurchaseVerifier implements Runnable {
    public final CloudUploader uploader;
    public final JSONObject purchaseInfo;
    public final Handler handler;
    public final int kind;

    public PurchaseVerifier(CloudUploader uploader, JSONObject purchaseInfo, Handler handler, int kind) {
        this.uploader = uploader;
        this.purchaseInfo = purchaseInfo;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CloudUploader.updateUserInfo(purchaseInfo);
        CloudUploader.verifySubscription();
        handler.post(() -> androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("com.dordanor.refresh_locks")));
    }
}
