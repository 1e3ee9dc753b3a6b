package unnamed;

import android.content.Intent;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.Quad;
import com.dordanor.Utilities.MetadataUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The back-photo session has ended: the photo found in the back shot is attached to the front
 * photo (the back-photo button's quad), the single-photo screen is told its path, and the camera
 * returns to the front side (or closes, in single-shot mode).
 */
public final class BackPhotoAttachTask implements Runnable {
    public final CameraXActivity activity;

    public BackPhotoAttachTask(CameraXActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        QuadRecord front = (QuadRecord) ((ImageView) activity.toolbarViews.backPhoto).getTag();
        String backPhotoPath = null;
        if (front != null && activity.lastPhotoName != null) {
            File backShot = new File(MetadataUtils.getMetadataDir(), activity.lastPhotoName);
            ArrayList<QuadRecord> quads = new ArrayList<>();
            QuadRecord.readQuads(new File(FileUtils.removeExtension(backShot.getAbsolutePath()) + Quad.SUFFIX_QUADS), quads);
            if (!quads.isEmpty()) {
                QuadRecord back = quads.get(0);
                back.imageFile = backShot;
                backPhotoPath = back.getShotPath();
                MetadataUtils.updateBackPhoto(front, backPhotoPath);
                front.saveQuads();
                EventLogger.logEvent("BACKPHOTO_ATTACHED");
            }
        }
        Intent intent = new Intent("com.dordanor.backPhotoDone");
        intent.putExtra("com.dordanor.backPhotoPath", backPhotoPath);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.backPhotoPending.set(false);
        if (activity.singleShot) {
            if (activity.fixingFragment.isAdded()) {
                activity.fixingFragment.dismissAllowingStateLoss();
            }
            activity.finish();
        } else {
            activity.applyPendingMode();
        }
    }
}
