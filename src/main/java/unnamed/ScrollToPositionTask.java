/*
 * Scrolls a grid layout manager so that the given position sits at the top with no offset. It does
 * this only if that position still falls inside the activity's current item list.
 */
package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Kind 0: scrolls the share selection grid to the first selected photo.
 */
public final class ScrollToPositionTask implements Runnable {
    public final BaseShareSelectionActivity activity;
    public final GridLayoutManager layoutManager;
    public final int position;
    public final int kind;

    public ScrollToPositionTask(BaseShareSelectionActivity activity, GridLayoutManager layoutManager, int position, int kind) {
        this.activity = activity;
        this.layoutManager = layoutManager;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Bounds check against the list as it is now: position 5 with 3 items does nothing, and
        // position 2 scrolls.
        if (position < activity.items.size()) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }
}
