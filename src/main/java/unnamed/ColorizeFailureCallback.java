package unnamed;

/**
 * Download callbacks whose end needs no follow-up, by kind: 12 the large thumbnail of a single
 * photo (the loader finds it on the device by itself), a failure is only logged.
 */
public final class ColorizeFailureCallback implements DownloadCallback {
    public final int kind;

    public ColorizeFailureCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(String s3Key, boolean success) {
        if (!success) {
            android.util.Log.w("ThumbnailLoader", "download failed: " + s3Key);
        }
    }
}
