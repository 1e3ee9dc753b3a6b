package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of bars, by kind: 2 a bottom bar takes every touch so none reaches the grid
 * behind it.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;

    public ViewTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
