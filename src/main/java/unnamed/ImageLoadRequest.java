package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One thumbnail load: the paths to try (a TagSet), the bitmap read, and the cell waiting for it.
 * state: 0 queued, -1 loaded, 2 dropped because the cell moved on.
 */
public final class ImageLoadRequest {
    public final AtomicReference source;
    public final AtomicReference<Bitmap> result = new AtomicReference<>();
    public final AtomicInteger state = new AtomicInteger(0);
    public final Handler handler;
    public ImageHolder holder;
    public final AlbumAdapter adapter;
    public final String key;
    public final BaseImageView target;
    public final int index;

    public ImageLoadRequest(AlbumAdapter adapter, String key, TagSet paths, Handler handler, BaseImageView target, int index) {
        this.adapter = adapter;
        this.key = key;
        this.source = new AtomicReference(paths);
        this.handler = handler;
        this.target = target;
        this.index = index;
    }
}
