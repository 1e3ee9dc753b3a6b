package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on an action grid's background: taken, so they don't reach the photos behind it.
 */
public final class TouchListener implements View.OnTouchListener {
    public final ActionGridLayout owner;

    public TouchListener(ActionGridLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
