package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Told by the share chooser which app the user picked (the program's ShareUtils$IntentChosenBroadcast):
 * logs it and reports a successful export to the album screens.
 */
public class ShareChosenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String target = "Unknown";
        try {
            target = ((ComponentName) intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)).getPackageName();
        } catch (Exception e) {
        }
        EventLogger.logEvent(getEventName(), "Target", target);
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent notificationIntent = new Intent("CloudUploader.SUCCESSFUL_EXPORT");
                notificationIntent.putExtra("isShare", true);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(notificationIntent);
            }
        });
    }

    /** Subclasses log the chooser result under another event name. */
    protected String getEventName() {
        return "SHARE_PHOTOS";
    }
}
