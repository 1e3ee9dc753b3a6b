/*
 * Reacts to one S3 transfer. A COMPLETED state hands the finishing work to
 * uploader.uploadExecutor. A CANCELED or FAILED state deletes the temp file and the transfer
 * record and reports false. finish installs the downloaded file and records the server time. In
 * both endings the transfer record is removed under a lock on uploader.transferUtility, and the
 * callback is told once.
 */
package unnamed;

import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;
import java.util.Date;

/**
 * Finishes one download of CloudUploader.downloadFile: the temp file replaces localFile, which
 * takes the server's time, and the sync store records that time under userS3Key; then callback
 * (if any) gets s3Key and the outcome.
 */
public final class DownloadObserver implements TransferListener {
    public final CloudUploader uploader;
    public final Date remoteDate;
    public final String userS3Key;
    public final String filename;
    public final File tempFile;
    public final File localFile;
    public final DownloadCallback callback;
    public final String s3Key;

    public DownloadObserver(CloudUploader uploader, Date remoteDate, String userS3Key, String filename, File tempFile, File localFile, DownloadCallback callback, String s3Key) {
        this.uploader = uploader;
        this.remoteDate = remoteDate;
        this.userS3Key = userS3Key;
        this.filename = filename;
        this.tempFile = tempFile;
        this.localFile = localFile;
        this.callback = callback;
        this.s3Key = s3Key;
    }

    @Override
    public final void onStateChanged(int id, TransferState state) {
        // Other states, such as progress or pause, are ignored, so the callback hears nothing
        // until a terminal state.
        if (state == TransferState.COMPLETED) {
            // The server time may need a request, so the rest runs off the main thread.
            uploader.uploadExecutor.execute(() -> finish(id));
        } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
            tempFile.delete();
            // Records are deleted under the shared transferUtility lock, the same one finish uses.
            synchronized (uploader.transferUtility) {
                uploader.transferUtility.deleteTransferRecord(id);
            }
            if (callback != null) {
                callback.onResult(s3Key, false);
            }
        }
    }

    private void finish(int id) {
        boolean success = false;
        try {
            // A known remoteDate avoids the metadata request. If that request fails, the catch
            // below makes the outcome false.
            long remoteTime = remoteDate != null ? remoteDate.getTime()
                    : uploader.s3Client.getObjectMetadata("com.dordanor.usercontent", userS3Key).getLastModified().getTime();
            File folder = localFile.getParentFile();
            if (folder != null) {
                // The parent folder is created first so the rename or copy has a place to land.
                folder.mkdirs();
            }
            // renameTo replaces localFile in one step: a reader (the album's load) never finds it missing.
            if (tempFile.renameTo(localFile) || copy()) {
                // The file, syncStore and pendingUploadTimes all get the same remoteTime under
                // userS3Key.
                localFile.setLastModified(remoteTime);
                uploader.syncStore.putLastModified(remoteTime, userS3Key);
                uploader.pendingUploadTimes.put(userS3Key, remoteTime);
                Log.d("CloudSync", "s3 downloaded " + filename);
                success = true;
            }
        } catch (Exception e) {
            Log.w("CloudSync", "Download finish failed for " + userS3Key, e);
            TransferSyncUtil.logSyncStatus("DOWNLOAD_ERROR", "Key", userS3Key, "Error", e.getMessage());
        } finally {
            // Runs on success and on failure. After a successful rename the temp file is already
            // gone and this delete does nothing.
            tempFile.delete();
            synchronized (uploader.transferUtility) {
                uploader.transferUtility.deleteTransferRecord(id);
            }
        }
        // The callback is told only after cleanup, with success true only when the file was
        // installed.
        if (callback != null) {
            callback.onResult(s3Key, success);
        }
    }

    /**
     * A fallback when renameTo fails. Any exception gives false, so finish reports failure instead
     * of throwing.
     */
    private boolean copy() {
        try {
            java.nio.file.Files.copy(tempFile.toPath(), localFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    @Override
    public final void onError(int id, Exception ex) {
        // Timeouts are not logged. onError never calls the callback, so the outcome still comes
        // through onStateChanged.
        if (!CloudUploader.isTimeoutException(ex)) {
            Log.d("CloudSync", "s3 download error " + filename + ": " + ex);
        }
    }
}
