package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;

/**
 * Loads a small copy of a just-saved capture, the picture that flies into the shot counter.
 */
public final class CaptureSaveTask extends Downloader {
    public final CameraFragment fragment;
    public final View targetView;
    public final File captureFile;
    public final boolean finished;

    public CaptureSaveTask(CameraFragment fragment, View targetView, File captureFile, boolean finished) {
        super(0);
        this.fragment = fragment;
        this.targetView = targetView;
        this.captureFile = captureFile;
        this.finished = finished;
    }

    @Override
    public Object call() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A quarter of each side is enough for a counter-sized thumbnail.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(captureFile.getAbsolutePath(), options);
        return bitmap;
    }
}
