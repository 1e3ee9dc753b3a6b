/*
 * Feeds an action grid or list held by ActionGridLayout into a RecyclerView, reading the owner's
 * actionItems, columnCount, isSheet, actionsShown and selectionModel on every count and bind.
 * Until the owner's actionsShown is set, while limited is true, only two rows (columnCount * 2
 * slots) are offered and the last slot becomes a "More" entry. Each real item is bound with a
 * title chosen by selection size and mode, an icon resolved by name, enabled styling and a click
 * listener only when enabled. The inflated row layout is picked by isSheet and reordered for
 * right-to-left text.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.util.ArrayList;

public final class ActionMenuAdapter extends RecyclerView.Adapter {

    public final ActionGridLayout owner;
    public final LayoutInflater inflater;

    /**
     * When true, and the owner has not set actionsShown, the list is capped at two rows; set it
     * false to always show every item.
     */
    public boolean limited = true;

    public ActionMenuAdapter(ActionGridLayout layout) {
        owner = layout;
        inflater = LayoutInflater.from(layout.getContext());
    }

    @Override
    public final int getItemCount() {
        ActionGridLayout layout = owner;
        ArrayList list = layout.actionItems;
        int size = list != null ? list.size() : 0;
        // Caps the count at two rows only when there are more items than fit: columnCount 4 with
        // 10 items gives 8, with 6 items gives 6. A null actionItems list gives 0.
        if (!layout.actionsShown && limited) {
            int columnCount = layout.columnCount;
            columnCount *= 2;
            if (size > columnCount) {
                return columnCount;
            }
        }
        return size;
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list shifts.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ActionViewHolder holder = (ActionViewHolder) viewHolder;
        ActionGridLayout layout = owner;
        int columnCount = layout.columnCount;
        boolean isSheet = layout.isSheet;
        int shown = columnCount * 2;

        // Mirrors the cap in getItemCount: with columnCount 4 and 10 items, position 7 shows
        // "More" instead of item 7, and its listener is given the slot count 8.
        if (!layout.actionsShown && limited) {
            int size = layout.actionItems.size();
            if (size > shown && position == shown - 1) {
                holder.text.setFormattedText("More");
                holder.icon.setImageResource(isSheet ?
                        R.drawable.menu_grid_more : R.drawable.menu_list_more);

                holder.itemView.setOnClickListener(new ItemClickListener(this, shown, 0));
                return;
            }
        }

        ActionItem item = (ActionItem) layout.actionItems.get(position);

        String[] titles = item.titles;
        String iconName = item.iconName;

        String text;

        int selectedCount = layout.selectionModel.getSelectedItems().size();
        LocalizedTextView textView = holder.text;
        ImageView imageView = holder.icon;

        // The second title is used only when more than one item is selected and it exists; sheet
        // mode then overrides either with gridTitle.
        if (selectedCount > 1 && titles.length > 1) {
            text = titles[1];
        } else {
            text = titles[0];
        }

        if (isSheet) {
            text = item.gridTitle;
        }

        textView.setFormattedText(text);
        textView.setEnabled(item.enabled);

        int textColor = item.enabled ? StyleGuide.COLOR.TEXT_BODY : StyleGuide.COLOR.DISABLED_TEXT;
        textView.setTextColor(textColor);

        int drawableId;
        // Names ending in ".png" are looked up as they are and left untinted; other names become
        // "menu_grid_<name>" or "menu_list_<name>" and are tinted with the body text colour.
        if (iconName.endsWith(".png")) {
            drawableId = AssetUtils.getDrawableResourceId(iconName);
            imageView.setImageTintList(null);
        } else {
            imageView.setImageTintList(ColorStateList.valueOf(StyleGuide.COLOR.TEXT_BODY));

            StringBuilder sb = new StringBuilder();
            sb.append("menu_");
            sb.append(isSheet ? "grid" : "list");
            sb.append("_");
            sb.append(iconName);

            drawableId = AssetUtils.getDrawableResourceId(sb.toString());
        }

        imageView.setImageResource(drawableId);

        // Applied after the image is set, so a disabled item always gets the disabled tint,
        // replacing either tint chosen above.
        if (!item.enabled) {
            imageView.setImageTintList(ColorStateList.valueOf(StyleGuide.COLOR.DISABLED_BUTTON_LIGHT));
        }

        // The badge is always hidden here.
        holder.badge.setVisibility(View.GONE);

        ActionClickListener2 listener = null;

        View view = holder.itemView;
        if (item.enabled) {
            listener = new ActionClickListener2(1, this, item);
        }
        // A null listener clears any listener left on a recycled row, so a disabled item never
        // keeps a click handler from an earlier bind.
        view.setOnClickListener(listener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row layout follows the owner's isSheet value at creation time, the same flag that
        // picks grid or list icons when binding.
        int layoutId = owner.isSheet ? R.layout.action_item_grid : R.layout.action_item_list;

        ViewGroup view = (ViewGroup) inflater.inflate(layoutId, viewGroup, false);
        // Right-to-left layouts show the icon after the text
        if (StyledTextFormatter.isRtl()) {
            View icon = view.findViewById(R.id.icon);
            view.removeView(icon);
            view.addView(icon);
        }

        return new ActionViewHolder(view);
    }
}
