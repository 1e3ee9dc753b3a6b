package unnamed;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * Kind 8, on the "SharpyThread": enhances the faces of the shown photo (SharpyUtils.applySharpy).
 */
public final class SharpyTask implements Runnable {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SharpyTask(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.previousPhoto = activity.currentQuad;
        SharpyUtils.applySharpy(activity, activity.currentQuad, activity.sharpyResult);
    }
}
