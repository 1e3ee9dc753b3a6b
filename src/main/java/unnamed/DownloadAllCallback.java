package unnamed;

import java.util.List;

/**
 * Told, on the caller's thread, the local paths that CloudUploader.downloadAll fetched.
 */
public interface DownloadAllCallback {
    void afterDownload(List<String> downloadedPaths);
}
