/*
 * Redeems a coupon code in two stages. The (activity, code) constructor sets mode 1: running it
 * shows a loading dialog, logs the attempt and starts a background thread with a mode-0 copy. Mode
 * 0 calls the uploader's redeemCoupon and posts the result back to the activity's UI thread,
 * either the returned message or the caught exception.
 */
package unnamed;

import com.dordanor.colorize.ColorizeMainActivity;

public final class CouponRunnable implements Runnable {
    public final ColorizeMainActivity activity;
    public final String code;
    public final int mode;

    public CouponRunnable(ColorizeMainActivity activity, String code) {
        mode = 1;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String code = this.code;
        ColorizeMainActivity activity = this.activity;
        switch (mode) {
            case 0:
                try {
                    String message = CloudUploader.instance.redeemCoupon(code);
                    activity.runOnUiThread(new TaskRunnable6(activity, message, code, 3));
                } catch (Exception e) {
                    activity.runOnUiThread(new TaskRunnable6(e, activity, code, 4));
                }
                return;
            default:
                LoadingDialogFragment.showLoading(activity.getSupportFragmentManager());
                EventLogger.logEvent("COUPON_TRY_REDEEM", "Code", code);
                // The swapped argument order (code, activity) selects the mode-0 constructor, so
                // the network call runs off the calling thread.
                new Thread(new CouponRunnable(code, activity)).start();
                return;
        }
    }

    public CouponRunnable(String code, ColorizeMainActivity activity) {
        mode = 0;
        this.code = code;
        this.activity = activity;
    }
}
