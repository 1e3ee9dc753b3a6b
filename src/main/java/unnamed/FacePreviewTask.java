package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * On the UI thread during face enhancement: shows one face in its circle over the photo, the crop
 * before (bitmap first) or the enhanced face after (face first); then lets the enhancement thread
 * go on (it waits on sharpyLock).
 */
public final class FacePreviewTask implements Runnable {
    public final SinglePhotoActivity activity;
    public final Bitmap bitmap;
    public final FaceItem face;
    public final boolean enhanced;

    public FacePreviewTask(SinglePhotoActivity activity, Bitmap crop, FaceItem face) {
        this.activity = activity;
        this.bitmap = crop;
        this.face = face;
        this.enhanced = false;
    }

    public FacePreviewTask(SinglePhotoActivity activity, FaceItem face, Bitmap result) {
        this.activity = activity;
        this.bitmap = result;
        this.face = face;
        this.enhanced = true;
    }

    @Override
    public final void run() {
        ImageView view = (ImageView) activity.cacheMap.get(face.bounds);
        if (view != null) {
            view.setImageBitmap(bitmap);
            view.setVisibility(View.VISIBLE);
        }
        synchronized (activity.sharpyLock) {
            activity.sharpyLock.notifyAll();
        }
    }
}
