package unnamed;

import android.view.View;

/**
 * Clicks of the share selection screen, by kind: 0 the toolbar's close button, 1 a photo of the
 * grid (its tag is the photo path): toggles its selection.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final BaseShareSelectionActivity activity;
    public final int kind;

    public SelectionClickListener(BaseShareSelectionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default: {
                Object path = view.getTag();
                if (path == null) {
                    return;
                }
                if (!activity.selectedItems.remove(path)) {
                    activity.selectedItems.add(path);
                }
                int position = activity.items.indexOf(path);
                if (position >= 0) {
                    activity.adapter.notifyItemChanged(position);
                }
                activity.updateSelectAllIcon();
                activity.updateSelectionCount();
            }
        }
    }
}
