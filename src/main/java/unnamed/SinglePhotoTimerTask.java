package unnamed;

import com.dordanor.SingleShot.SinglePhotoActivity;

import java.util.TimerTask;

/**
 * The rotation timer (kind 0): a second after the last quarter turn the timer clears, and
 * filters and flip work again.
 */
public final class SinglePhotoTimerTask extends TimerTask {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SinglePhotoTimerTask(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.rotateTimer = null;
            }
        });
    }
}
