/*
 * Fades a view out over 200 ms, hides it and then calls the callback. animateOut reads neither
 * kind nor activity.
 */
package unnamed;

import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * Fades an overlay of the single photo screen out and then reports through the callback.
 */
public final class OverlayAnimator {
    public final int kind;
    public final SinglePhotoActivity activity;

    public OverlayAnimator(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void animateOut(final View view, final SinglePhotoCallback callback) {
        view.animate().alpha(0.0F).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                // Alpha is reset to 1 so the view is opaque when it is next made visible.
                view.setAlpha(1.0F);
                // The callback runs only after the fade ends, and always with null.
                callback.onResult(null);
            }
        }).start();
    }
}
