package unnamed;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * The drawable callback of a view that draws drawables itself (TouchIndicatorViewGroup's touch
 * indicators): they redraw the view and schedule their frames on it.
 */
public final class DrawableCallback implements Drawable.Callback {
    public final View view;

    public DrawableCallback(View view) {
        this.view = view;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        view.invalidate();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        view.postDelayed(what, when - SystemClock.uptimeMillis());
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        view.removeCallbacks(what);
    }
}
