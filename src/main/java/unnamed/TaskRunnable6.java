/*
 * Runs one of two coupon redemption outcomes on an activity, chosen by kind; any other kind does
 * nothing. Kind 3 handles success and kind 4 handles failure. The two kinds use first, second and
 * third in different orders, so callers must match the order that kind expects.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.util.Log;
import android.util.Size;

import com.dordanor.Cloud.Grease;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class TaskRunnable6 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable6(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                ColorizeMainActivity this$3 = (ColorizeMainActivity) this.first;
                String remoteCoupon = (String) this.second;
                // On success, second is the coupon given to the success action and third is the
                // code sent with the analytics event.
                Object[] couponRedeemSuccess = {"Code", (String) this.third};
                // Closes the loading dialog and any popup tagged COUPON_POPUP before the success
                // popup opens, then logs the event and sends the refresh-locks local broadcast.
                LoadingDialogFragment.dismissLoading(this$3.getSupportFragmentManager());
                PopupFragment.dismissPopupByTag(this$3.getSupportFragmentManager(), "COUPON_POPUP");
                new PopupFragment(R.drawable.main_coupon, null, "Code applied successfully!", "Done", null, new CouponSuccessAction(remoteCoupon, this$3), null).show(this$3.getSupportFragmentManager(), "COUPON_SUCCESS_POPUP");
                EventLogger.logEvent("COUPON_REDEEM_SUCCESS", couponRedeemSuccess);
                LocalBroadcastManager.getInstance(this$3).sendBroadcast(new Intent("com.dordanor.refresh_locks"));
                return;
            }
            case 4: {
                // On failure, first is the error, second the activity and third the coupon code.
                Exception error = (Exception) this.first;
                ColorizeMainActivity this$4 = (ColorizeMainActivity) this.second;
                String remoteCoupon2 = (String) this.third;
                Log.w("KIRA", "UserProfile.run: ERROR", error);
                LoadingDialogFragment.dismissLoading(this$4.getSupportFragmentManager());
                String str = "UNKNOWN";
                // The reason is read from the exception's JSON response at Details.Reason. Any
                // missing step, or any other exception type, leaves it as UNKNOWN.
                if (error instanceof Grease.GreaseException) {
                    JSONObject errorObj = ((Grease.GreaseException) error).response;
                    if (errorObj != null) {
                        JSONObject details = errorObj.optJSONObject("Details");
                        if (details != null) {
                            str = details.optString("Reason", "UNKNOWN");
                        }
                    }
                }
                // The failure event is logged with the code and the reason before any popup is
                // chosen.
                EventLogger.logEvent("COUPON_REDEEM_FAILED", "Code", remoteCoupon2, "Reason", str);
                // Reasons are compared ignoring case. For example, a response of
                // {"Details":{"Reason":"coupon_finished"}} shows the expired-code dialog.
                if (str.equalsIgnoreCase("INVALID_COUPON")) {
                    new PopupFragment(R.drawable.main_coupon, "Unrecognized coupon", "Your app version may not support this coupon. Please contact support for help.", "Contact support", "Close", new ColorizeActivityAction(this$4, 2)).showInActivity(this$4);
                    return;
                } else if (str.equalsIgnoreCase("COUPON_FINISHED")) {
                    PopupFragment.showErrorDialog(this$4, "Looks like this code has expired. Sorry.");
                    return;
                } else if (str.equalsIgnoreCase("ALREADY_USED_BY_USER")) {
                    PopupFragment.showErrorDialog(this$4, "This code has already been used on this device.");
                    return;
                } else if (str.equalsIgnoreCase("ALREADY_SUBSCRIBED")) {
                    new PopupFragment(R.drawable.main_coupon, "Subscribed by accident?", "Looks like you already have a subscription account, so codes won't apply. If you subscribed by accident and still wish to use a code, cancel your subscription first and then apply the code here again.", "Manage my subscription", "Close", new ColorizeActivityAction(this$4, 3), null).showInManager(this$4.getSupportFragmentManager());
                    return;
                } else {
                    // Unmatched reasons, UNKNOWN included, show the exception's localized message
                    // instead of a reason-specific text.
                    PopupFragment.showErrorDialog(this$4, error.getLocalizedMessage());
                    return;
                }
            }
        }
    }
}
