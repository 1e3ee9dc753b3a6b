package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * An action by kind. Kind 9 (the account settings form): once the keyboard is dismissed, the
 * form's badge image shows again.
 */
public final class BadgeRestoreCallback implements AfterDismissCallback {
    public final int kind;
    public final Object target;

    public BadgeRestoreCallback(int type, Object payload) {
        this.kind = type;
        this.target = payload;
    }

    @Override
    public void onAction(String action) {
        if (kind == 9) {
            ((ImageView) this.target).setVisibility(View.VISIBLE);
        }
    }
}
