package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Publishes a picture written to the device's media store: clears its pending flag so other apps
 * see it. Kind 0 a saved bitmap, kind 1 a copied file.
 */
public final class PendingMediaFinalizer implements Runnable {
    public final ContentResolver resolver;
    public final Uri uri;
    public final int kind;

    public PendingMediaFinalizer(ContentResolver resolver, Uri uri, int kind) {
        this.resolver = resolver;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues();
        values.put("is_pending", (Integer) 0);
        resolver.update(uri, values, null, null);
    }
}
