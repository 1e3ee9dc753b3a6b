/*
 * An ActionItem whose setLevel marks it active only for levels of 5 or below. variant records
 * which constructor built it, 0 for a single title and 1 for a title array; both setLevel branches
 * act the same.
 */
package unnamed;

public final class ShareActionItem extends ActionItem {
    public final int variant;

    public ShareActionItem(String gridTitle, String title, String iconName, ItemsCallback itemsCallback, int flags) {
        super(gridTitle, title, iconName, itemsCallback, flags);
        this.variant = 0;
    }

    @Override
    public final void setLevel(int level) {
        boolean active;
        switch (this.variant) {
            case 0:
                // getClass() only throws NullPointerException if the application instance is
                // unset. Level 5 makes the item active; level 6 makes it inactive.
                BaseApplication.instance.getClass();
                if (level <= 5) {
                    active = true;
                } else {
                    active = false;
                }
                this.active = active;
                return;
            default:
                BaseApplication.instance.getClass();
                if (level <= 5) {
                    active = true;
                } else {
                    active = false;
                }
                this.active = active;
                return;
        }
    }

    public ShareActionItem(String gridTitle, String[] titles, String iconName, ItemsCallback itemsCallback) {
        super(gridTitle, titles, iconName, itemsCallback);
        this.variant = 1;
    }
}
