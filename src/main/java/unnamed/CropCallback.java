package unnamed;

import java.util.List;

/**
 * Waits for source photos being downloaded before cropping: each finished download (even a failed
 * one) leaves the pending list.
 */
public final class CropCallback implements DownloadCallback {
    public final List pending;

    public CropCallback(List pending) {
        this.pending = pending;
    }

    @Override
    public final void onResult(String s3Key, boolean success) {
        synchronized (pending) {
            pending.remove(s3Key);
        }
    }
}
