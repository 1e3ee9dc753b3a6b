/*
 * Runs face detection on a bitmap for a single-photo activity, and in one mode saves the thumbnail
 * and full-resolution image first. The mode is fixed by which constructor is used. The two
 * overloads differ only in the order of bitmap and store: bitmap-first gives mode 0 (detection
 * only), store-first gives mode 1.
 */
package unnamed;

import android.graphics.Bitmap;

import com.dordanor.SingleShot.SinglePhotoActivity;

import java.util.ArrayList;

public final class ThumbnailSaveTask implements Runnable {
    public final Bitmap bitmap;
    public final int mode;
    public final QuadRecord thumbnailStore;
    public final ArrayList photos;
    public final SinglePhotoActivity activity;

    public ThumbnailSaveTask(SinglePhotoActivity singlePhotoActivity, Bitmap bitmap, QuadRecord thumbnailStore, ArrayList arrayList) {
        this.mode = 0;
        this.bitmap = bitmap;
        this.thumbnailStore = thumbnailStore;
        this.photos = arrayList;
        this.activity = singlePhotoActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ArrayList arrayList = this.photos;
        SinglePhotoActivity singlePhotoActivity = this.activity;
        Bitmap bitmap = this.bitmap;
        QuadRecord quadRecord = this.thumbnailStore;
        switch (mode) {
            // Any mode other than 0 saves first, then falls through into the case 0 branch.
            default: {
                quadRecord.saveThumb2AndFullRes(bitmap, quadRecord.getShotPath());
                // falls through to the face detection below
            }
            case 0: {
                // Detection is skipped once the activity is destroyed; in mode 1 the save has
                // already run by then.
                if (singlePhotoActivity.destroyed) return;
                SinglePhotoActivity.detectFacesInImage(singlePhotoActivity, quadRecord, bitmap, arrayList);
                return;
            }
        }
    }

    public ThumbnailSaveTask(SinglePhotoActivity singlePhotoActivity, QuadRecord thumbnailStore, Bitmap bitmap, ArrayList arrayList) {
        this.mode = 1;
        this.thumbnailStore = thumbnailStore;
        this.bitmap = bitmap;
        this.photos = arrayList;
        this.activity = singlePhotoActivity;
    }
}
