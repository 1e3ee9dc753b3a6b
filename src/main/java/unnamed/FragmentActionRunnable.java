/*
 * Runs one of three actions for an activity, chosen by the action code. Code 0 shows a "Saved"
 * popup and code 1 shows an error dialog saying the email address is already in use. Any other
 * code cancels the user's subscription through the cloud API, then posts the outcome to the UI
 * thread.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

import org.json.JSONObject;

public final class FragmentActionRunnable implements Runnable {
    public final int action;
    public final FragmentActivity activity;

    public FragmentActionRunnable(FragmentActivity fragmentActivity, int action) {
        this.action = action;
        this.activity = fragmentActivity;
    }

    @Override
    public final void run() {
        // Records whether cancellation worked. It is cleared if the reply lacks a User object or
        // if any exception is thrown.
        boolean z = true;
        switch (this.action) {
            case 0:
                PopupFragment.MessagePopupFragment messagePopupFragment = new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Saved");
                messagePopupFragment.showIn(this.activity);
                return;
            case 1:
                PopupFragment.showErrorDialog(this.activity, "It looks like this email address is already associated with another app by Lumora. Try another email address or contact Support.");
                return;
            default:
                EventLogger.logEvent("MANAGE_SUBSCRIPTION_CANCEL_STRIPE");
                CloudUploader cloudUploader = CloudUploader.instance;
                // getClass() only forces a NullPointerException when the uploader singleton is
                // null; this happens before the try, so it escapes run.
                cloudUploader.getClass();
                try {
                    // The eight slots hold four key/value pairs: UserId, SubscriptionId,
                    // BackupIsTrial and Type.
                    Object[] objArr = new Object[8];
                    objArr[0] = "UserId";
                    // An UpdateUser call with an empty User object reads back the current
                    // subscription id and trial flag. A missing id becomes an empty string and a
                    // missing flag becomes 0.
                    JSONObject executeCommand = CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User", new JSONObject());
                    String optString = executeCommand.getJSONObject("User").optString("PaddleSubscriptionId", "");
                    int optInt = executeCommand.getJSONObject("User").optInt("BackupIsTrial");
                    // The user id comes from the "Cloud" preferences and is null if it was never
                    // stored.
                    objArr[1] = Prefs.forName("Cloud").getString("UserId", null);
                    objArr[2] = "SubscriptionId";
                    objArr[3] = optString;
                    objArr[4] = "BackupIsTrial";
                    objArr[5] = Integer.valueOf(optInt);
                    objArr[6] = "Type";
                    objArr[7] = "stripe";
                    JSONObject executeCommand2 = CloudColorizeClient.executeCommand("api/user", "CancelSubscription", objArr);
                    if (executeCommand2.optJSONObject("User") != null) {
                        // On success the returned user is stored, a sync-end broadcast is sent and
                        // remote variables are fetched again.
                        CloudUploader.saveUserDetails(executeCommand2.getJSONObject("User"));
                        cloudUploader.broadcast("CloudUploader.GLOBAL_SYNC_END", "");
                        cloudUploader.fetchRemoteVariables();
                    } else {
                        z = false;
                    }
                } catch (Exception e) {
                    z = false;
                }
                // DeferredActionRunnable with code 6 gets the result on the UI thread, whether the
                // cancellation succeeded or failed.
                this.activity.runOnUiThread(new DeferredActionRunnable(6, this.activity, z));
                return;
        }
    }
}
