package unnamed;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * Kind 1: after the description bar opens, checks off the UI thread whether the photo's voice
 * recording file is here and updates the bar's voice view.
 */
public final class SinglePhotoBackgroundTask implements Runnable {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SinglePhotoBackgroundTask(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateVoiceRecordingView();
            }
        });
    }
}
