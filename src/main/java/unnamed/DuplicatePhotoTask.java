package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dordanor.Core.FileUtils;
import com.dordanor.SingleShot.SinglePhotoActivity;

import java.io.File;

/**
 * Off the UI thread: makes a copy of the shown photo as a new shot of the album, listed right after
 * the original (QuadRecord.createQuad), then tells the screen on the UI thread (PhotoTaskRunnable
 * 1). hasEntries says the photo has tagged entries, which are not copied.
 */
public final class DuplicatePhotoTask implements Runnable {
    public final SinglePhotoActivity activity;
    public final LoadingDialogFragment loadingDialog;
    public final int position;
    public final long startTime;
    public final boolean hasEntries;

    public DuplicatePhotoTask(SinglePhotoActivity activity, LoadingDialogFragment loadingDialog, int position, long startTime, boolean hasEntries) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.position = position;
        this.startTime = startTime;
        this.hasEntries = hasEntries;
    }

    @Override
    public final void run() {
        QuadRecord quad = activity.currentQuad;
        QuadRecord copy = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(quad.getShotPath());
            File shotFile = quad.imageFile;
            String prefix = FileUtils.removeExtension(shotFile.getName());
            String name = "Photo" + System.currentTimeMillis();
            NSDictionary info = quad.getInfo();
            copy = QuadRecord.createQuad(shotFile.getParentFile(), prefix, name, position, bitmap, info, quad.processMode);
            EventLogger.logEvent("DUPLICATE_PHOTO", "Time", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            Log.w("DuplicatePhotoTask", "run: duplicate failed", e);
            EventLogger.logEvent("DUPLICATE_PHOTO_ERROR", "Message", String.valueOf(e.getMessage()));
        }
        if (copy == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismissAllowingStateLoss();
                }
            });
            return;
        }
        activity.runOnUiThread(new PhotoTaskRunnable(1, this, loadingDialog, copy, hasEntries));
    }
}
