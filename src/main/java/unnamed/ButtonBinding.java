/*
 * Looks up the icon and title children of an inflated album footer button and holds them with the
 * root; bind throws when either child is absent.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

/**
 * Binding of an icon-and-title button (layout album_footer_button).
 */
public final class ButtonBinding {
    public final View root;
    public final ImageView icon;
    public final LocalizedTextView title;

    public ButtonBinding(View root, ImageView icon, LocalizedTextView title) {
        this.root = root;
        this.icon = icon;
        this.title = title;
    }

    public static ButtonBinding bind(View root) {
        // id always holds the view being looked up, so the exception names the first one missing:
        // the icon when both are absent.
        int id = R.id.icon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(root, id);
        if (icon != null) {
            id = R.id.title;
            LocalizedTextView title = (LocalizedTextView) ViewBindings.findChildViewById(root, id);
            if (title != null) {
                return new ButtonBinding(root, icon, title);
            }
        }
        // Reached only when a lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
