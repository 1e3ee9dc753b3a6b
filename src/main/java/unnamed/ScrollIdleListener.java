/*
 * Calls the idle callback once when scrolling settles to state 0, but only if the list actually
 * moved since the previous idle report.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollIdleListener extends ScrollListener {
    public final ScrollIdleCallback idleCallback;
    public boolean scrolledSinceIdle;

    public ScrollIdleListener(ScrollIdleCallback callback) {
        this.idleCallback = callback;
        this.scrolledSinceIdle = false;
    }

    @Override
    public final void onScrollStateChanged(int n) {
        if (n == 0 && scrolledSinceIdle) {
            // The flag is cleared before the callback, so each run of movement is reported once.
            scrolledSinceIdle = false;
            idleCallback.onScrollIdle();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Calls with zero distance on both axes do not count as movement.
        if (dx != 0 || dy != 0) {
            this.scrolledSinceIdle = true;
        }

    }
}
