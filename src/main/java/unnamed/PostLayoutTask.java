package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs after the layout pass that follows a change of the action grid's items (TaskRunnable4's kind
 * 0, moved here): once the list's item animations are over, the grid's touchListener is told.
 */
public final class PostLayoutTask implements Runnable {
    public final int kind;
    public final Object payload;

    public PostLayoutTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        ActionGridLayout layout = (ActionGridLayout) payload;
        RecyclerView.ItemAnimator itemAnimator = layout.recyclerView.getItemAnimator();
        // isRunning(listener) keeps the listener for the end of the running animations.
        if (itemAnimator == null) {
            layout.touchListener.onAnimationsFinished();
        } else {
            itemAnimator.isRunning(layout.touchListener);
        }
    }
}
