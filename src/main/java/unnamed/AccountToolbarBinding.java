package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The views of R.layout.account_view_toolbar that AccountView keeps: the root, the back (or
 * close) button and the right-hand container.
 */
public final class AccountToolbarBinding {
    public View root;
    public ImageView backButton;
    public FrameLayout rightContainer;

    public final View getView() {
        return this.root;
    }
}
