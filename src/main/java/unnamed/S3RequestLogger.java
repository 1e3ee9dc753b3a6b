/*
 * Hooks into the AWS SDK request pipeline: after a failed request it logs the S3 error code, and
 * on an ExpiredToken code it records the sync status and starts a CloudTask that holds this
 * logger, on a thread named RenewCredentials.
 */
package unnamed;

import android.util.Log;

import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.handlers.RequestHandler2;
import com.amazonaws.services.s3.model.AmazonS3Exception;

/**
 * Logs S3 errors; an expired session token starts a credentials renewal on its own thread.
 */
public final class S3RequestLogger extends RequestHandler2 {
    public final CloudUploader uploader;

    public S3RequestLogger(CloudUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void afterError(Request<?> request, Response<?> response, Exception e) {
        if (!(e instanceof AmazonS3Exception)) {
            return;
        }
        String errorCode = ((AmazonS3Exception) e).getErrorCode();
        Log.d("CloudSync", "s3 error " + errorCode);
        if ("ExpiredToken".equals(errorCode)) {
            TransferSyncUtil.logSyncStatus("EXPIRED_TOKEN");
            // Each expired-token error starts a new thread, so several failing requests start
            // several threads.
            new Thread(new CloudTask(15, this), "RenewCredentials").start();
        }
    }
}
