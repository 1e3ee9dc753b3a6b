/*
 * Caches a grid cell's title, icon and badge views, found once in the constructor so binding does
 * not search the view tree again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

/**
 * A cell of an action grid (action_item_grid / action_item_list): icon, title and badge.
 */
public final class ActionViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;

    public final LocalizedTextView text;
    public final ImageView icon;
    public final View badge;

    public ActionViewHolder(View view) {
        super(view);
        text = view.findViewById(R.id.text);
        icon = view.findViewById(R.id.icon);
        // The badge view has id lbl_new; if the inflated layout lacks it, badge is null.
        badge = view.findViewById(R.id.lbl_new);
    }
}
