package unnamed;

import android.view.View;

/** One row of a bottom menu: icon, title and what a tap does. */
public final class BottomMenuItem {
    public final int icon;
    public final String title;
    public final View.OnClickListener listener;

    public BottomMenuItem(int icon, String title, View.OnClickListener listener) {
        this.icon = icon;
        this.title = title;
        this.listener = listener;
    }
}
