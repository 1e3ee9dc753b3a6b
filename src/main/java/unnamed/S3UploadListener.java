/*
 * Reacts to state changes of one upload to S3 through TransferUtility. On COMPLETED it either
 * schedules an UploadDoneTask on the uploader's executor or, when deleteAfterUpload is set,
 * deletes the local file; it then deletes the transfer record. On CANCELED or FAILED it drops the
 * key from pendingUploadTimes and deletes the record. Both record deletions run while holding the
 * uploader's transferUtility, and failures are reported through EventLogger with the file name and
 * upload key.
 */
package unnamed;

import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;
import java.util.concurrent.Executor;

public final class S3UploadListener implements TransferListener {
    public final CloudUploader uploader;
    public final boolean deleteAfterUpload;
    public final File localFile;
    public final Long fileId;
    public final String uploadKey;
    public final TransferObserver transferObserver;

    public S3UploadListener(CloudUploader uploader, boolean deleteAfterUpload, File file, Long fileId, String key, TransferObserver observer) {
        this.deleteAfterUpload = deleteAfterUpload;
        this.localFile = file;
        this.fileId = fileId;
        this.uploadKey = key;
        this.transferObserver = observer;
        this.uploader = uploader;
    }

    @Override
    public final void onProgressChanged(int id, long current, long total) {
    }

    @Override
    public final void onStateChanged(int id, TransferState transferState) {
        if (transferState == TransferState.COMPLETED) {
            try {
                // The UploadDoneTask is scheduled only when the file is kept; a deleted file gets
                // no follow-up task.
                if (!this.deleteAfterUpload) {
                    Executor executor = this.uploader.uploadExecutor;
                    executor.execute(new UploadDoneTask(this, this.localFile, this.fileId, this.uploadKey, 3));
                } else {
                    this.localFile.delete();
                }
                // The record is deleted while holding transferUtility, the same lock the failure
                // branch uses.
                synchronized (this.uploader.transferUtility) {
                    this.uploader.transferUtility.deleteTransferRecord(this.transferObserver.getId());
                }
            } catch (Exception exception) {
                Log.d("AlbumSync", "File upload error " + exception + " key:" + this.uploadKey);
                String s = "OnCompleted exception : " + exception.getMessage();
                EventLogger.logCloudError("UploadFileToS3", s, "Photo", this.localFile.getName(), "upload_id", this.uploadKey);
            }
        } else if (transferState == TransferState.CANCELED || transferState == TransferState.FAILED) {
            // The key is removed before taking the lock, so it is dropped even if record deletion
            // then fails.
            this.uploader.pendingUploadTimes.remove(this.uploadKey);
            synchronized (this.uploader.transferUtility) {
                try {
                    this.uploader.transferUtility.deleteTransferRecord(this.transferObserver.getId());
                } catch (Exception exception) {
                    String s = "onFail delete exception : " + exception.getMessage();
                    EventLogger.logCloudError("UploadFileToS3", s, "Photo", this.localFile.getName(), "upload_id", this.uploadKey);
                }
            }
        }
    }

    @Override
    public final void onError(int id, Exception exception) {
        // Timeout exceptions, as judged by CloudUploader.isTimeoutException, are not reported.
        if (CloudUploader.isTimeoutException(exception)) {
            return;
        }
        String s = "onError : " + exception.getMessage();
        EventLogger.logCloudError("UploadFileToS3", s, "Photo", this.localFile.getName(), "upload_id", this.uploadKey);
    }
}
