/*
 * Runs one of several broadcast handlers, picked by the kind fixed at construction, against a
 * target object that the chosen branch casts to the type it needs. Kind 4 handles cloud-upload
 * broadcasts: it holds and releases a shared wake lock, starts a popup task after new credentials
 * arrive, and after an export counts shares and either shows the rate prompt or defers it. Kind 6
 * releases a semaphore, and kinds 7, 9, 10 and 12 rebuild UI content. Kinds 9 and 12 unregister
 * themselves from LocalBroadcastManager once their form has left the window. Kind 11 copies a
 * rectangle extra into an activity, and any other kind does nothing.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.FrameLayout;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeMainActivity;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

public final class AnalyticsReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive; any kind without a case leaves the receiver inert.
     */
    public final int kind;
    /**
     * Must be an instance of the type the chosen branch casts to, or onReceive throws
     * ClassCastException.
     */
    public final Object target;

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 4: {
                String action = intent.getAction();
                // The flag is tested and changed under the wake lock's own monitor, so acquire and
                // release stay paired even when broadcasts arrive close together.
                synchronized (ColorizeMainActivity.syncWakeLock) {
                    if (action.equals("CloudUploader.UPLOAD_PROGRESS") && !ColorizeMainActivity.wakeLockHeld) {
                        ColorizeMainActivity.syncWakeLock.acquire();
                        ColorizeMainActivity.wakeLockHeld = true;
                    } else if (action.equals("CloudUploader.UPLOAD_DONE") && ColorizeMainActivity.wakeLockHeld) {
                        ColorizeMainActivity.syncWakeLock.release();
                        ColorizeMainActivity.wakeLockHeld = false;
                    } else if (action.equals("CloudUploader.AFTER_GOT_NEW_CREDENTIALS")) {
                        ((ColorizeMainActivity) this.target).runOnUiThread(new LaunchPopupsTask(6, this));
                    } else if ("CloudUploader.SUCCESSFUL_EXPORT".equals(action)) {
                        ColorizeMainActivity activity = (ColorizeMainActivity) this.target;
                        boolean isShare = intent.getBooleanExtra("isShare", false);
                        if (isShare) {
                            PrefsSection cloudStore = Prefs.get(null);
                            // Reads the stored ShareCount and writes it back one higher.
                            cloudStore.putInt(cloudStore.getInt(0, "ShareCount") + 1, "ShareCount");
                        }
                        // When the activity is in the background the prompt is deferred:
                        // pendingResult is set to 1 after a share and 2 after a plain export.
                        if (!activity.isForeground) {
                            activity.pendingResult = !isShare ? 2 : 1;
                        } else {
                            activity.maybeShowRateUs(isShare);
                        }
                    }
                }
                break;
            }
            case 6:
                ((Semaphore) this.target).release();
                break;
            case 7: {
                AlbumBaseFragment messagesTabFragment = (AlbumBaseFragment) this.target;
                // getActivity is null once the fragment is detached, so the refresh is dropped in
                // that case.
                if (messagesTabFragment.getActivity() != null) {
                    messagesTabFragment.getActivity().runOnUiThread(new LoadTask(messagesTabFragment, 2));
                }
                break;
            }
            case 9: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                // A detached form no longer needs updates, so the receiver removes itself instead
                // of rebuilding content nobody sees.
                if (!fragment.form.isAttachedToWindow()) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                } else {
                    fragment.form.reloadContent(fragment.buildContent());
                }
                break;
            }
            case 10: {
                Log.i(SideMenuFragment2.class.getSimpleName(), "Refreshing side menu content");
                SideMenuFragment2 sideMenu = (SideMenuFragment2) this.target;
                sideMenu.form.reloadContent(sideMenu.buildContent());
                sideMenu.inflateProfileHeader((FrameLayout) sideMenu.getView());
                break;
            }
            case 11:
                ((SinglePhotoActivity) this.target).shrinkRect.set((RectF) intent.getExtras().get("com.dordanor.shrinkToRect"));
                break;
            case 12: {
                FormLayout formLayout = (FormLayout) this.target;
                if (!formLayout.isAttachedToWindow()) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                } else {
                    formLayout.reloadContent(AccountScreens.buildSettingsJson());
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Nothing is registered here; the caller registers the receiver.
     */
    public AnalyticsReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
