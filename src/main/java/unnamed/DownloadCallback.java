package unnamed;

/**
 * Told when a CloudUploader download of s3Key ends; success false when it failed or did not start.
 */
public interface DownloadCallback {
    void onResult(String s3Key, boolean success);
}
