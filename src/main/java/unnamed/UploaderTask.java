package unnamed;

import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;

import java.io.File;
import java.util.HashMap;

/**
 * Background work of CloudUploader, by kind: 0 at session end, report the device and sync the
 * user's stats; 1 report the install attribution; 2 the "UploaderThread": get credentials, then
 * once a second publish the upload status and upload what changed in the library.
 */
public final class UploaderTask implements Runnable {
    public final CloudUploader uploader;
    public final int kind;
    public final HashMap<String, Long> albumTimes = new HashMap<String, Long>();
    public long lastFullPass;

    public UploaderTask(CloudUploader uploader, int kind) {
        this.uploader = uploader;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CloudUploader.updateUserInfo(null);
                try {
                    CloudColorizeClient.executeCommand("api/v2/user", "SyncUserStats");
                } catch (Exception e) {
                    Log.d("CloudSync", "SyncUserStats error: " + e);
                }
                return;
            case 1:
                CloudUploader.updateUserInfo(null);
                return;
            default:
                uploader.renewCredentials();
                TransferSyncUtil.purgeStaleTransfers(uploader.transferUtility, TransferType.ANY);
                // The loop ends when another uploader has taken this one's place (a new app instance).
                while (CloudUploader.instance == null || CloudUploader.instance == uploader) {
                    try {
                        uploadPass();
                        uploader.flushPriorityUploads();
                    } catch (Exception e) {
                        Log.w("CloudSync", "Upload pass failed", e);
                        TransferSyncUtil.logSyncStatus("UPLOAD_ERROR", "Error", e.getMessage());
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
        }
    }

    private void uploadPass() {
        CloudUploader uploader = this.uploader;
        String status = uploader.getUploadStatus().toString();
        if (!status.equals(uploader.stateJson)) {
            uploader.stateJson = status;
            uploader.broadcast(status.equals("{}") ? "CloudUploader.UPLOAD_DONE" : "CloudUploader.UPLOAD_PROGRESS", status);
        }
        if (uploader.loginInProgress || uploader.syncInProgress) {
            return;
        }
        if (!uploader.transferUtility.getTransfersWithType(TransferType.DOWNLOAD).isEmpty()) {
            return;
        }
        // Credentials run out after an hour: renew them 5 minutes ahead.
        if (uploader.userId == null || uploader.credentialsExpiry - System.currentTimeMillis() < 5 * 60 * 1000L) {
            uploader.renewCredentials();
            return;
        }
        File root = uploader.storage.getDirectory();
        File[] markers = root.listFiles(new UploadFileFilter());
        if (markers != null) {
            for (File marker : markers) {
                // A deleted album leaves "<album>.deleted"; on the server it tells other devices.
                if (marker.getName().endsWith(".deleted")) {
                    uploader.uploadFile(uploader.userId + "/" + marker.getName(), marker, true);
                }
            }
        }
        File[] albums = root.listFiles(new ImageFileFilter(1));
        if (albums == null) {
            return;
        }
        // Once a minute every album is looked at again, so an upload that failed is retried.
        if (System.currentTimeMillis() - lastFullPass > 60000L) {
            albumTimes.clear();
            lastFullPass = System.currentTimeMillis();
        }
        for (File album : albums) {
            Long lastPass = albumTimes.get(album.getName());
            long modified = album.lastModified();
            // An album changed in the last 3 seconds is looked at again on the next pass.
            if (lastPass != null && lastPass >= modified && modified < System.currentTimeMillis() - 3000L) {
                continue;
            }
            albumTimes.put(album.getName(), modified);
            if (!uploader.uploadAlbum(album)) {
                albumTimes.remove(album.getName());
                return;
            }
        }
    }
}
