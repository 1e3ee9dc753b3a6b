package unnamed;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * Kind 8: once the full resolution photo is loaded, the screen takes input again and a
 * face-enhanced photo now shown is written over the photo's files (ThumbnailSaveTask) off the UI
 * thread, its quad (enhanced, at its level) into the quads file at once.
 */
public final class SharpyResultSaveTask implements Runnable {
    public final int kind;
    public final SinglePhotoTask task;

    public SharpyResultSaveTask(int kind, SinglePhotoTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        SinglePhotoActivity activity = task.activity;
        activity.isInteractive = true;
        if (!activity.hasUnsavedFaces) {
            return;
        }
        activity.hasUnsavedFaces = false;
        EventLogger.logEvent("SHARPY_SAVED");
        QuadRecord.writeQuads(activity.currentQuad.getQuadsFile(), activity.quads);
        new Thread(new ThumbnailSaveTask(activity, activity.currentQuad, activity.currentBitmap, activity.quads)).start();
    }
}
