package unnamed;

import android.os.Handler;

import org.json.JSONObject;

/**
 * Sends a year-extension purchase to the account (kind 0, the one kind its caller uses): the
 * details ({"AndroidExtensionPurchaseData": receipt}) are stored and sent to the server on this
 * thread.
 */
public final class CloudUploaderTask implements Runnable {
    public final CloudUploader uploader;
    public final JSONObject details;
    public final Handler handler;
    public final int kind;

    public CloudUploaderTask(CloudUploader uploader, JSONObject details, Handler handler, int kind) {
        this.uploader = uploader;
        this.details = details;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CloudUploader.updateUserInfo(this.details);
    }
}
