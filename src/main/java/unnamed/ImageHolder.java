package unnamed;

import android.graphics.Bitmap;

/**
 * A loaded bitmap shared by a cache and the views showing it. Each user holds one reference;
 * the bitmap is recycled when the last one is released (state becomes 1, "needs loading").
 */
public final class ImageHolder {
    public Bitmap bitmap;
    public int state;
    // The file the bitmap was read from; null when nothing could be read.
    public final Object source;
    public int refs = 1;

    public ImageHolder(Bitmap bitmap, Object source) {
        this.bitmap = bitmap;
        this.source = source;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void retain() {
        refs++;
    }

    public synchronized void release() {
        refs--;
        if (refs <= 0 && bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            state = 1;
        }
    }
}
