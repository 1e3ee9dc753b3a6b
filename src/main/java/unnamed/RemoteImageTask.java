package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dordanor.Views.DrawableView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a FormLayout image from the web on its own thread and hands it to the view on the
 * handler's thread, scaled to the given width keeping its ratio (kind 1 the gallery image of a
 * button row, kind 2 an "Image" item). A failed load is only logged.
 */
public final class RemoteImageTask implements Runnable {
    public final int width;
    public final int kind;
    public final String url;
    public final Handler handler;
    public final View view;
    public final Bitmap bitmap;

    public RemoteImageTask(int width, int kind, String url, Handler handler, View view) {
        this(width, kind, url, handler, view, null);
    }

    private RemoteImageTask(int width, int kind, String url, Handler handler, View view, Bitmap bitmap) {
        this.width = width;
        this.kind = kind;
        this.url = url;
        this.handler = handler;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (this.bitmap != null) {
            View view = this.view;
            if (view instanceof BitmapView) {
                ((BitmapView) view).bitmap = this.bitmap;
                view.invalidate();
            } else if (view instanceof DrawableView) {
                ((DrawableView) view).setBitmap(this.bitmap);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(this.bitmap);
            }
            view.setBackgroundColor(0);
            return;
        }
        try (InputStream in = new URL(this.url).openStream()) {
            Bitmap loaded = BitmapFactory.decodeStream(in);
            if (loaded == null || this.width <= 0) {
                return;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(loaded, this.width, this.width * loaded.getHeight() / loaded.getWidth(), true);
            this.handler.post(new RemoteImageTask(this.width, this.kind, this.url, this.handler, this.view, scaled));
        } catch (Exception e) {
            Log.w("RobinLeeMemo", "Unable to load image " + this.url + ": " + e.getMessage());
        }
    }
}
