package unnamed;

import android.graphics.Bitmap;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.SingleShot.ThumbnailLoaderTask;

import java.io.File;

/**
 * On the UI thread: the single photo loader's bitmap (number: the photo's index, target: the file
 * it came from) is shown if that photo is still current. Moved unchanged from the merged dispatcher
 * BackgroundTask3 (kind 3), whose other kinds are other screens' and libraries'.
 */
public final class PhotoDisplayTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final int number;
    public final Object target;
    public final Object extra;

    public PhotoDisplayTask(ThumbnailLoaderTask loader, int number, Bitmap bitmap, File file) {
        kind = 3;
        this.number = number;
        payload = bitmap;
        target = file;
        extra = loader;
    }

    @Override
    public final void run() {
        int number = this.number;
        Object extra = this.extra;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 3:
                {
                    ThumbnailLoaderTask loader = (ThumbnailLoaderTask) extra;
                    SinglePhotoActivity activity = loader.activity;
                    // The result is applied only if this index is still current and the activity
                    // is neither closing nor editing. thumbnailLoading is cleared on every path.
                    if (number == activity.currentIndex && !activity.isClosing && !activity.isEditing) {
                        if (activity.hasUnsavedFaces) {
                            activity.sharpyState = 2;
                            SinglePhotoActivity.thumbnailLoading = false;
                        } else {
                            Bitmap bitmap = (Bitmap) payload;
                            if (bitmap != null) {
                                activity.replaceBitmap(bitmap);
                            }
                            // Files named with "_thumb2.jpg" set sharpyState to 1. Every other
                            // file sets it to 2.
                            if (((File) target).getName().contains("_thumb2.jpg")) {
                                activity.sharpyState = 1;
                            } else {
                                activity.sharpyState = 2;
                            }
                            SinglePhotoActivity.thumbnailLoading = false;
                        }
                    } else {
                        SinglePhotoActivity.thumbnailLoading = false;
                    }
                    return;
                }
        }
    }
}
