package unnamed;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * After one of the first shots in a negative or slide mode: the mode's scanning tips are shown.
 */
public final class EarlyShotCallback implements Runnable {
    public final CameraXActivity activity;

    public EarlyShotCallback(CameraXActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            new CameraTipsFragment(activity.processMode).show(activity.getSupportFragmentManager(), "CameraTutorial");
        }
    }
}
