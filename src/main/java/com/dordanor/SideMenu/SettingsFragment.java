/*
 * Side-menu settings page. getMemoJson fills placeholders in settings.json with the current state
 * of the auto filter, cropping animation, cloud-only storage and a Google Photos footer. Each
 * toggle action opens a confirmation dialog. Confirming writes the new value to user prefs or the
 * cloud uploader, then calls refreshContent(getMemoJson()) to rebuild the labels from the stored
 * state. For the cloud-only offer, the possible savings are worked out on a background thread
 * behind a loading screen before the dialog appears. A local broadcast receiver, registered
 * between onStart and onStop, refreshes the memo when a Google connect broadcast arrives.
 */
package com.dordanor.SideMenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Core.Algo;
import com.dordanor.GooglePhotos.GoogleApiProxy;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends SideMenuBaseFragment {

    /**
     * The intent's contents are not read. A broadcast only triggers a rebuild, which picks up the
     * current Google footer. If the memo is no longer attached to a window, the receiver
     * unregisters itself and skips the refresh.
     */
    private final BroadcastReceiver mGoogleConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mMemo.isAttachedToWindow()) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                return;
            }

            mMemo.refreshContent(getMemoJson());
        }
    };

    public SettingsFragment(SideMenuCallbacks callback) {
        super(callback);
    }

    @Override
    protected NataliTaliMemo.OnActionListener getMemoActionListener() {
        // Captured once when the listener is built and reused by every dialog the actions open.
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        return new NataliTaliMemo.OnActionListenerWithData() {
            @Override
            public void doActionWithData(NataliTaliMemo memo, String action) {
                if (action.equalsIgnoreCase("ANIM")) {
                    switchFancyAnimOnOff(fragmentManager, memo);
                }
                else if (action.equalsIgnoreCase("FILTER")) {
                    switchAutoFilterOnOff(fragmentManager, memo);
                }
                else if (action.equalsIgnoreCase("CLOUDONLY")) {
                    cloudOnly(fragmentManager, memo, requireContext());
                }
                // Google connect
                else if (action.equalsIgnoreCase("LOGOUT_GOOGLE_PHOTOS")) {
                    // Logout and login call GoogleApiProxy directly and do not refresh the memo
                    // here.
                    GoogleApiProxy.revokePhotosAccessAndLogOut();
                } else if (action.equalsIgnoreCase("LOGIN_GOOGLE_PHOTOS")) {
                    Context activity = requireContext();
                    // Login needs the scope request launcher held by BaseMainActivity. With any
                    // other context, only an error is logged.
                    if (activity instanceof BaseMainActivity)
                        GoogleApiProxy.requestPhotosAccess(((BaseMainActivity) activity).mGoogleScopeRequestLauncher);
                    else
                        Log.e("SettingsFragment", "Login to Google failed, unknown Context: " + activity);
                }
            }
        };
    }

    private void switchFancyAnimOnOff(FragmentManager fragmentManager, NataliTaliMemo memo) {
        // The value is read when the dialog opens, and confirming stores its negation. For
        // example, false shows "Turn on" and confirming stores true.
        boolean fancyAnim = Library.getDefaultUserPrefs().getBoolean("FancyAnim", false);
        PopupMessageDialogFragment.show(fragmentManager, "DIALOG", "main/photo_cropping_animation", "Live-action cropping animation", "Photo cropping animation shows photo detection and cropping in real-time.",
                 fancyAnim ?  "Turn off" : "Turn on", "Cancel", view -> {
                    Library.getDefaultUserPrefs().put("FancyAnim", !fancyAnim);
                    memo.refreshContent(getMemoJson());
                });
    }

    private void switchAutoFilterOnOff(FragmentManager fragmentManager, NataliTaliMemo memo) {
        // NoAutoFilter is 0 when the filter is on (the default) and 1 when it is off.
        int useFilter = Library.getDefaultUserPrefs().getInt("NoAutoFilter", 0);

        PopupMessageDialogFragment.show(fragmentManager, "DIALOG", "main/filter", "Automatic photo filter", "By default, the app applies an enhancement filter to your scanned photos. Choose this option if you want to disable this automatic setting.",
                useFilter == 1 ?  "Turn on" : "Turn off", "Close", view -> {
                    // The event is logged only when the filter is being turned off.
                    if(useFilter == 0)
                        EventLogger.logEvent("ACCOUNT_TURN_OFF_AUTO_FILTER");

                    // 1 - useFilter flips 0 to 1 and 1 to 0.
                    Library.getDefaultUserPrefs().put("NoAutoFilter", 1-useFilter);
                    memo.refreshContent(getMemoJson());
                    // Pushes the stored value into Algo after the memo refresh, so processing
                    // follows the new setting.
                    Algo.setNoAutoFilter(Library.getDefaultUserPrefs().getInt("NoAutoFilter", 0) == 1);
                }, null);
    }

    public void cloudOnly(FragmentManager fragmentManager, NataliTaliMemo memo, Context context) {

        boolean cloudOnly = CloudUploader.getCloudOnly();

        // When cloud-only is already active, only an information dialog with a Close button is
        // shown.
        if (cloudOnly) {
            PopupMessageDialogFragment.show(fragmentManager, "DIALOG", "main/cloud_freespace",
                    "Free up space on this device", "The space saving process has been activated on this device, and is working in the background. Please note that deleting a photo in the app will result in the deletion of its backup copy as well.",
                    null, "Close", null);
        }
        else {
            // The loading screen covers the storage calculation, which runs on a new thread.
            LoadingFragment.showLoading(fragmentManager);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Dividing by 1024*1024 gives whole megabytes for the %dMB text, truncated.
                    // For example, 5,500,000 gives 5.
                    long spaceSavings = Library.getDefault().calcCloudOnlyStorageSaving() / (1024 * 1024);

                    try {
                        // Adds a fixed 500 ms wait after the calculation; an interrupt just ends
                        // the wait early.
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }

                    // Joins the two localized paragraphs with a blank line; the second one has the
                    // savings figure filled in.
                    String message = String.format("%s<br><br>%s",
                            StringsLocalizer.localize("Photos are compressed to reduce storage use on this device. They remain backed up in full size on the cloud. Deleting a photo in the app will result in the deletion of its backup copy as well."),
                            StringsLocalizer.localize("You can save: %dMB", spaceSavings));

                    LoadingFragment.closeLoading(fragmentManager);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopupMessageDialogFragment.show(fragmentManager, "DIALOG", "main/cloud_freespace",
                                    "Free up space on this device", message, "Activate space saving process", "Close", view -> {
                                        // Activation needs a logged-in, unexpired cloud account.
                                        // Otherwise the account screen opens with "FREESPACE", and
                                        // the memo is not refreshed.
                                        if (CloudUploader.isLoggedIn() && !CloudUploader.isExpired()) {
                                            CloudUploader.getInstance().activateCloudOnly();
                                            memo.refreshContent(getMemoJson());

                                            EventLogger.logEvent("ACCOUNT_CLOUD_ONLY");
                                        }
                                        else {
                                            ((BaseMainActivity)context).gotoAccountController("FREESPACE", true, null);
                                        }
                                    });
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected String getMemoJson() {
        Map<String, String> replacements = new HashMap<>();
        // The filter label inverts the stored flag: 1 means "Off". The animation and cloud labels
        // follow their values directly.
        replacements.put("<FILTER_ONOFF>", Library.getDefaultUserPrefs().getInt("NoAutoFilter", 0) == 1 ? "Off" : "On");
        replacements.put("<ANIM_ONOFF>", Library.getDefaultUserPrefs().getBoolean("FancyAnim", false) ? "On" : "Off");
        replacements.put("<CLOUD_ONOFF>", CloudUploader.getCloudOnly() ? "On" : "Off");
        // <BOTTOM> receives the footer JSON from GoogleApiProxy, which changes with the Google
        // connection.
        replacements.put("<BOTTOM>", GoogleApiProxy.getSettingsFotterJson());
        return AssetsUtils.loadJsonFromAssets(requireActivity(), "memos/settings.json", replacements);
    }

    @Override
    protected View getTitleView() {
        return getDefaultTitleLabel("Settings");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts are handled only while the fragment is started. onStop unregisters the
        // receiver again.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mGoogleConnectReceiver, new IntentFilter("com.dordanor.google_connect"));
    }
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mGoogleConnectReceiver);
    }
}
