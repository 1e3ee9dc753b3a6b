package unnamed;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.SingleShot.ThumbnailLoaderTask;

/**
 * The end of the download of a photo's original that the single photo loader asked for (stage 0:
 * with its thumbnail, 1: alone). A failed download may be asked for again on the loader's next
 * pass; a finished one is found there on disk.
 */
public final class ThumbRequestCallback implements DownloadCallback {
    public final ThumbnailLoaderTask loader;
    public final int index;
    public final int stage;

    public ThumbRequestCallback(ThumbnailLoaderTask loader, int index, int stage) {
        this.loader = loader;
        this.index = index;
        this.stage = stage;
    }

    @Override
    public void onResult(String s3Key, boolean success) {
        if (!success) {
            SinglePhotoActivity.originalRequested = false;
        }
    }
}
