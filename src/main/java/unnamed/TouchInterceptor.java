package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Kind 0: the demo overlay takes every touch, so nothing under it reacts while it plays.
 */
public final class TouchInterceptor implements View.OnTouchListener {
    public final int kind;

    public TouchInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
