package unnamed;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files of downloadList that are not on the device yet, one after another, then
 * posts to handler the callback with the paths that are now there.
 */
public final class DownloadAllTask implements Runnable {
    public final CloudUploader uploader;
    public final List<String> downloadList;
    public final Handler handler;
    public final DownloadAllCallback callback;

    public DownloadAllTask(CloudUploader uploader, List<String> downloadList, Handler handler, DownloadAllCallback callback) {
        this.uploader = uploader;
        this.downloadList = downloadList;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ArrayList<String> downloaded = new ArrayList<String>();
        try {
            for (String path : downloadList) {
                if (new File(path).exists() || uploader.downloadBlocking(path)) {
                    downloaded.add(path);
                }
            }
        } finally {
            handler.post(() -> callback.afterDownload(downloaded));
        }
    }
}
