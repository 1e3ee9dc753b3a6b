package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import java.util.TimerTask;

/**
 * Shows a loading dialog once its timer fires (GooglePhotos schedules it 300 ms ahead, so short
 * steps finish without a dialog flashing; dismissing the dialog cancels the timer first).
 */
public final class ProgressTimerTask extends TimerTask {
    public final FragmentManager fragmentManager;
    public final LoadingDialogFragment dialog;
    public final String tag;

    public ProgressTimerTask(FragmentManager fragmentManager, LoadingDialogFragment dialog, String tag) {
        this.fragmentManager = fragmentManager;
        this.dialog = dialog;
        this.tag = tag;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fragmentManager.isStateSaved() && !dialog.isAdded()) {
                dialog.show(fragmentManager, tag);
            }
        });
    }
}
