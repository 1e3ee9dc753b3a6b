/*
 * Handles a button in the rate-us popup. actionType 0 is the negative answer, and every other
 * value is the review answer. Both paths log an event, dismiss the dialog and store the current
 * time under "LastRateUsResponse". The negative path then shows a feedback popup, and the review
 * path opens the app's store listing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

public final class RateUsClickListener implements View.OnClickListener {
    public final int actionType;
    public final PopupFragment dialog;
    public final PrefsSection settings;
    public final FragmentActivity activity;

    public RateUsClickListener(PopupFragment dialog, PrefsSection settings, FragmentActivity activity, int actionType) {
        this.actionType = actionType;
        this.dialog = dialog;
        this.settings = settings;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int actionType = this.actionType;
        FragmentActivity activity = this.activity;
        PrefsSection settings = this.settings;
        PopupDialogFragment dialog = this.dialog;
        switch (actionType) {
            case 0:
                EventLogger.logEvent("RATE_US_NO");
                dialog.dismissAnimated();
                // The response time is recorded on both paths under the same key, before any
                // follow-up screen opens.
                settings.putLong(System.currentTimeMillis(), "LastRateUsResponse");
                settings.flush();
                // The feedback popup is shown in the same activity once the rate dialog is being
                // dismissed.
                new PopupFragment(R.drawable.main_talk_to_us, "How can we improve?", "Your opinion is important to us. Please tell us why you’re not happy with the app.", "Chat with us", "Close", new MailPromptCallback(29, null), null).showInActivity(activity);
                return;
            default:
                EventLogger.logEvent("RATE_US_REVIEW");
                dialog.dismissAnimated();
                settings.putLong(System.currentTimeMillis(), "LastRateUsResponse");
                // The package name comes from the application instance, not from the clicked view
                // or the activity.
                Context context = BaseApplication.instance;
                // Opens the store listing for this app's own package name.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                settings.flush();
                return;
        }
    }
}
