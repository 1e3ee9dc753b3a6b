package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A drawable callback by kind. Kind 2: a DrawableView's drawables redraw it and schedule their
 * frames on it.
 */
public final class ViewDrawableCallback implements Drawable.Callback {
    public final int kind;
    public final View view;

    public ViewDrawableCallback(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        view.invalidate();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        view.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        view.removeCallbacks(what);
    }
}
