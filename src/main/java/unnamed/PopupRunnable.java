/*
 * Runs one of two deferred actions on a CompatDelegate. Action 0 handles the feature invalidations
 * queued in the pendingFeatures bitmask. Any other code shows the mode popup and brings its view
 * in, fading it when the decor view is ready.
 */
package unnamed;

import android.view.View;

public final class PopupRunnable implements Runnable {
    public final int action;
    public final CompatDelegate popup;

    public PopupRunnable(CompatDelegate delegate, int i) {
        this.action = i;
        this.popup = delegate;
    }

    @Override
    public final void run() {
        View view;
        switch (this.action) {
            case 0:
                // Bit 1 maps to feature 0 and bit 4096 maps to feature 108. Other set bits are
                // discarded when the mask is cleared.
                if ((this.popup.pendingFeatures & 1) != 0) {
                    this.popup.invalidateFeature(0);
                }
                if ((this.popup.pendingFeatures & 4096) != 0) {
                    this.popup.invalidateFeature(108);
                }
                // The posted flag and the mask are reset only after the queued features have been
                // handled.
                this.popup.invalidatePosted = false;
                this.popup.pendingFeatures = 0;
                return;
            default:
                this.popup.modePopup.showAtLocation(this.popup.modeView, 55, 0, 0);
                ViewAnimationItem viewAnimationItem = this.popup.fadeAnimation;
                // Any fade still running is cancelled before a new one starts.
                if (viewAnimationItem != null) {
                    viewAnimationItem.cancel();
                }
                // The fade runs only when the decor view exists and has been laid out. Otherwise
                // the view becomes fully opaque and visible (0 is View.VISIBLE) at once.
                if (this.popup.decorInstalled && (view = this.popup.decorView) != null && view.isLaidOut()) {
                    this.popup.modeView.setAlpha(0.0f);
                    ViewAnimationItem fade = TransitionNames.animate(this.popup.modeView);
                    fade.alpha(1.0f);
                    // The fade is stored so a later run can cancel it, and its end listener
                    // receives this runnable.
                    this.popup.fadeAnimation = fade;
                    fade.setListener(new AnimationEndListener(0, this));
                    return;
                }
                this.popup.modeView.setAlpha(1.0f);
                this.popup.modeView.setVisibility(0);
                return;
        }
    }
}
