package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * On the UI thread during face enhancement: the first face enhanced at one level is shown in its
 * circle (tinted with the level's colour); the enhancement thread then goes on.
 */
public final class LevelPreviewTask implements Runnable {
    public final SinglePhotoActivity activity;
    public final float level;
    public final Bitmap bitmap;
    public final FaceItem face;

    public LevelPreviewTask(SinglePhotoActivity activity, float level, Bitmap bitmap, FaceItem face) {
        this.activity = activity;
        this.level = level;
        this.bitmap = bitmap;
        this.face = face;
    }

    @Override
    public final void run() {
        ImageView view = (ImageView) activity.cacheMap.get(face.bounds);
        if (view != null) {
            view.setImageBitmap(bitmap);
            Integer color = (Integer) SharpyUtils.colorByLevel.get(level);
            if (color != null && view.getBackground() != null) {
                view.getBackground().setTint(color);
            }
        }
        synchronized (activity.sharpyLock) {
            activity.sharpyLock.notifyAll();
        }
    }
}
