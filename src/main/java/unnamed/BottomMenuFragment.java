/*
 * Builds a bottom sheet menu in code, with no layout file: a vertical list holding one row per
 * item, each row an icon and a localized title. A tap closes the sheet first and then runs that
 * item's listener.
 */
package unnamed;

import com.dordanor.Utilities.StringsLocalizer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * A menu sliding up from the bottom: one row (icon and title) per BottomMenuItem; a tap closes
 * the menu and runs the item's listener.
 */
public final class BottomMenuFragment extends BottomSheetDialogFragment {
    public final List<BottomMenuItem> items;

    public BottomMenuFragment(List<BottomMenuItem> items) {
        this.items = items;
    }

    /**
     * Only forwards to show, so the usual fragment manager and tag rules apply.
     */
    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setId(R.id.list);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        // Row height and icon side both equal the small toolbar icon size; a quarter of it pads
        // the list top and bottom, each row's sides and the gap before the title, so 48 px rows
        // get 12 px padding.
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size_small);
        int padding = rowHeight / 4;
        list.setPadding(0, padding, 0, padding);
        // Rows follow the list's order; an empty list shows only the padded background.
        for (final BottomMenuItem item : items) {
            LinearLayout row = new LinearLayout(inflater.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            ImageView icon = new ImageView(inflater.getContext());
            icon.setImageResource(item.icon);
            row.addView(icon, new LinearLayout.LayoutParams(rowHeight, rowHeight));
            TextView title = new TextView(inflater.getContext());
            title.setText(StringsLocalizer.localize(item.title));
            title.setTextColor(StyleGuide.COLOR.TITLE);
            title.setPadding(padding, 0, 0, 0);
            // Width 0 with weight 1 lets the title take the space left after the icon and padding.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal allows state loss, so a tap after the host saved its state still
                    // closes the sheet without throwing.
                    dismissAllowingStateLoss();
                    item.listener.onClick(view);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        return list;
    }
}
