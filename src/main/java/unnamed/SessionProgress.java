/*
 * Converts each progress report of a shot session into a localized status line and posts it to the
 * main thread. There it reaches the session's zoomRange object, but only when that object is a
 * QueryCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.dordanor.Utilities.StringsLocalizer;

import java.text.NumberFormat;

/**
 * Progress of a shot session's detection, turned into a message ("Detecting 45%...") for the
 * session's owner on the main thread.
 */
public final class SessionProgress implements ProgressCallback {
    public final ShotSession session;
    /**
     * Bound to the main looper, so onProgress can be called from a worker thread while delivery
     * still happens on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SessionProgress(ShotSession session) {
        this.session = session;
    }

    @Override
    public boolean isCancelled() {
        // Always answers false, so this callback never stops a running job.
        return false;
    }

    @Override
    public void onProgress(SaveState stage, float phase) {
        String msg = StringsLocalizer.localize("Processing...");
        // phase is 0..1 and is truncated to whole percent: 0.456 gives "45".
        String percent = NumberFormat.getNumberInstance().format((int) (phase * 100f));
        switch (stage) {
            case DETECTION:
                msg = String.format(StringsLocalizer.localize("Detecting") + " %s%%...", percent);
                // Near either end the bare label replaces the number, e.g. phase 0.995 or 0.005
                // shows just "Detecting".
                if (phase > 0.99f || phase < 0.01f) {
                    msg = StringsLocalizer.localize("Detecting");
                }
                break;
            case CROPPING:
                msg = String.format(StringsLocalizer.localize("Cropping") + " %s%%...", percent);
                break;
            // SAVING keeps the "Processing..." text, without a percentage.
            default:
                break;
        }
        final String message = msg;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Object owner = session.zoomRange;
                // Any other owner, or null, gets nothing and the message is dropped.
                if (owner instanceof QueryCallback) {
                    ((QueryCallback) owner).onSearchQuery(message);
                }
            }
        });
    }
}
