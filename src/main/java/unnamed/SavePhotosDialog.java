/*
 * Full-screen dialog that shows items in a selectable grid under a toolbar with a close icon and,
 * except in ReorderDialog, a select-all menu item. onCreateView builds the whole layout in code: a
 * FrameLayout holds a white content column pushed down by the toolbar height, with the toolbar
 * laid over the top. items must be set before onCreateView, since the adapter is built from it
 * there and updateSelectAllIcon compares against its size. onStart styles the status bar and posts
 * a follow-up action to the grid.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.Views.GridView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class SavePhotosDialog extends PopupDialogFragment {

    public String title;

    public final DialogClickListener clickListener;
    public ArrayList items;
    public LinkedList pendingItems;
    public PhotoGridAdapter adapter;
    public GridView gridView;
    public MaterialToolbar toolbar;

    public SavePhotosDialog() {
        super();
        clickListener = new DialogClickListener(this, 0);
        title = Strings.translate("SAVE PHOTOS");
    }

    /**
     * Subclasses can override this to supply a different adapter. It is called on each view
     * creation with the current items.
     */
    public PhotoGridAdapter createAdapter(ArrayList items) {
        return new PhotoGridAdapter(this, items);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onDismissed() {
    }

    public final void updateSelectAllIcon() {
        // ReorderDialog never inflates the select-all menu, so there is nothing to update.
        if (this instanceof ReorderDialog) return;
        // findItem gives null when the item is absent from the menu, and the check below skips the
        // update in that case.
        MenuItem item = toolbar.getMenu().findItem(R.id.select_all);
        if (item != null) {
            // The full checkbox shows only when the selected count equals the item count; with 5
            // items, 5 selected shows full and 4 shows empty.
            int iconRes = gridView.getSelectedIndexes().size() == items.size() ? R.drawable.checkbox_select_all_full : R.drawable.checkbox_select_all_empty;
            item.setIcon(iconRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ViewGroup root = new FrameLayout(context);

        // Content area
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the toolbar height, so the grid starts below the toolbar, which is
        // added later and drawn over the top.
        int topMargin = BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height);
        ((FrameLayout.LayoutParams) contentParams).topMargin = topMargin;
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setBackgroundColor(Color.WHITE);
        root.addView(contentLayout);

        // GridView
        gridView = new GridView(context, null);
        // A height of 0 with weight 1 lets the grid take all remaining height in the vertical
        // column.
        ViewGroup.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        gridView.setLayoutParams(gridParams);

        adapter = createAdapter(items);
        gridView.setAdapter(adapter);
        gridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        gridView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        contentLayout.addView(gridView);

        // Toolbar
        toolbar = new MaterialToolbar(context, null);
        ViewGroup.LayoutParams toolbarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height));
        ((FrameLayout.LayoutParams) toolbarParams).gravity = Gravity.TOP;
        toolbar.setLayoutParams(toolbarParams);
        toolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        toolbar.setTitleTextColor(StyleGuide.COLOR.TEXT_SECONDARY);
        toolbar.setTitleTextAppearance(context, R.style.textRegular);
        toolbar.setTitle(title);
        toolbar.setTitleCentered(true);
        toolbar.setNavigationIcon(R.drawable.navigation_close);
        toolbar.setNavigationIconTint(StyleGuide.COLOR.TITLE);
        // The close icon gets a DialogClickListener built with 1, unlike the clickListener field,
        // which is built with 0.
        toolbar.setNavigationOnClickListener(new DialogClickListener(this, 1));
        root.addView(toolbar);

        // Select all button (not in ReorderDialog)
        if (!(this instanceof ReorderDialog)) {
            toolbar.inflateMenu(R.menu.select_all);
            toolbar.setOnMenuItemClickListener(new MenuClickListener(2, this));
            // Runs after inflation so the menu item exists and starts in the state that matches
            // the current selection.
            updateSelectAllIcon();
        }

        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
                UiUtils.setLightStatusBarIcons(window, true);
            }
        }
        // The action is posted to the grid's message queue rather than run here, so it runs after
        // onStart returns.
        gridView.post(new RunnableAction(18, this));
    }
}
