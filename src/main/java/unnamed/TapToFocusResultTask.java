package unnamed;

import android.util.Log;

import java.util.concurrent.Future;

/**
 * Kind 29: a tap-to-focus of the camera preview finished; a failure is only logged.
 */
public final class TapToFocusResultTask implements Runnable {
    public final int kind;
    public final Future future;

    public TapToFocusResultTask(int kind, Future future) {
        this.kind = kind;
        this.future = future;
    }

    @Override
    public final void run() {
        try {
            future.get();
        } catch (Exception e) {
            Log.d("CameraX", "tap to focus failed", e);
        }
    }
}
