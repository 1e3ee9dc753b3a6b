package unnamed;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * "Done" of the coupon-applied popup (TaskRunnable6 kind 3): the coupon's type picks the account
 * screen, as the old UserProfile did: FREE_TRIAL_YEAR or DISCOUNT open it with the benefits
 * (plans), a FREE_SUBSCRIPTION_* type opens it without; other types only log.
 */
public final class CouponSuccessAction implements Function0<Unit> {
    public final String couponType;
    public final FragmentActivity activity;

    public CouponSuccessAction(String couponType, FragmentActivity activity) {
        this.couponType = couponType;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        if (couponType == null) {
            return Unit.INSTANCE;
        }
        if (couponType.equalsIgnoreCase("FREE_TRIAL_YEAR") || couponType.equalsIgnoreCase("DISCOUNT")) {
            BaseApplication.showAccountFragment(activity, true, ScreenVariant.COUPON, null, false);
        } else if (couponType.contains("FREE_SUBSCRIPTION")) {
            BaseApplication.showAccountFragment(activity, false, ScreenVariant.COUPON, null, false);
        } else {
            Log.d("UserProfile", "Coupon type (no account view): " + couponType);
        }
        return Unit.INSTANCE;
    }
}
