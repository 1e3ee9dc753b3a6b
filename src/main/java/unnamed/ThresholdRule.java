package unnamed;

/**
 * variant is 0 for the string constructor and 1 for the array constructor; setLevel treats both
 * the same.
 */
public final class ThresholdRule extends ActionItem {
    public final int variant;

    public ThresholdRule(String str, String str2, String str3, ItemsCallback itemsCallback, int i) {
        super(str, str2, str3, itemsCallback, i);
        this.variant = 0;
    }

    @Override
    public final void setLevel(int i) {
        boolean z;
        switch (this.variant) {
            case 0:
                BaseApplication.instance.getClass();
                // The rule is active at level 5 or below. For example, 5 is active and 6 is not.
                if (i <= 5) {
                    z = true;
                } else {
                    z = false;
                }
                this.active = z;
                return;
            default:
                BaseApplication.instance.getClass();
                if (i <= 5) {
                    z = true;
                } else {
                    z = false;
                }
                this.active = z;
                return;
        }
    }

    public ThresholdRule(String str, String[] strArr, String str2, ItemsCallback itemsCallback) {
        super(str, strArr, str2, itemsCallback);
        this.variant = 1;
    }
}
