/*
 * Handles the result of a share operation: on success it logs how many files were copied and shows
 * a popup whose confirm action runs a TaskDispatcher with the activity and album name. Whatever
 * the result code, it then unbinds the service connection it was given from the activity.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

public final class ShareResultReceiver extends ResultReceiver {
    public final FragmentActivity activity;
    public final ShareServiceConnection connection;

    public ShareResultReceiver(Handler handler, FragmentActivity activity, ShareServiceConnection connection) {
        super(handler);
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public final void onReceiveResult(int i, Bundle bundle) {
        super.onReceiveResult(i, bundle);
        FragmentActivity activity = this.activity;
        // -1 equals Activity.RESULT_OK; any other code skips straight to unbinding.
        if (i == -1) {
            int count = 0;
            // A null bundle leaves count at 0 and the album name null, and both are still logged
            // and shown.
            if (bundle != null) {
                count = bundle.getInt("com.dordanor.selectedFiles");
            }
            String albumName = bundle != null ? bundle.getString("com.dordanor.albumName") : null;
            EventLogger.logEvent("SHARE_DORDANOR", "Value", count);
            String shareMessage = String.format("%d photos were copied successfully to the Albumly app!", count);
            PopupFragment popupFragment = new PopupFragment(R.drawable.main_dordanor, null, shareMessage, "Open Albumly", "Close", new TaskDispatcher(18, activity, albumName), null);
            popupFragment.showInActivity(activity);
        }
        // Runs for every result code, so the connection is released even when no popup appears.
        activity.unbindService(this.connection);
    }
}
