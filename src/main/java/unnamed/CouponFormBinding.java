package unnamed;

import android.widget.LinearLayout;

/**
 * The views of the referral-code popup form (layout popup_coupon_textfields): the code and the
 * e-mail fields.
 */
public final class CouponFormBinding {
    public final LinearLayout root;
    public final FieldBinding couponField;
    public final FieldBinding emailField;
    public final int kind;

    public CouponFormBinding(LinearLayout root, FieldBinding couponField, FieldBinding emailField, int kind) {
        this.root = root;
        this.couponField = couponField;
        this.emailField = emailField;
        this.kind = kind;
    }
}
