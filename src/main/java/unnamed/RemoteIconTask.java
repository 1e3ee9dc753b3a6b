package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a FormLayout icon given as a web address (kind 3, the one kind its caller uses) on its
 * own thread and sets it on the image view on the handler's thread. A failed load is only logged.
 */
public final class RemoteIconTask implements Runnable {
    public final FormLayout form;
    public final String url;
    public final Handler handler;
    public final ImageView image;
    public final int kind;
    public Bitmap bitmap;

    public RemoteIconTask(FormLayout form, String url, Handler handler, ImageView image, int kind) {
        this.form = form;
        this.url = url;
        this.handler = handler;
        this.image = image;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.bitmap != null) {
            this.image.setImageBitmap(this.bitmap);
            return;
        }
        try (InputStream in = new URL(this.url).openStream()) {
            this.bitmap = BitmapFactory.decodeStream(in);
            if (this.bitmap != null) {
                this.handler.post(this);
            }
        } catch (Exception e) {
            Log.w("RobinLeeMemo", "Unable to load icon " + this.url + ": " + e.getMessage());
        }
    }
}
