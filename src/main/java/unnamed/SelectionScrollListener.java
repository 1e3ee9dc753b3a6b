package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Kind 0: while the photo grid of the share selection screen scrolls down, the action bar at the
 * bottom slides out of the way; scrolling back up brings it in again.
 */
public final class SelectionScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final BaseShareSelectionActivity activity;

    public SelectionScrollListener(int kind, BaseShareSelectionActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (activity.container == null || dy == 0) {
            return;
        }
        float hidden = dy > 0 ? activity.container.getHeight() : 0f;
        activity.container.animate().translationY(hidden).setDuration(200L).start();
    }
}
