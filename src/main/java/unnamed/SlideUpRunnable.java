/*
 * Slides a view up into its laid-out place over 400 ms, starting distance pixels below it and
 * slowing down near the end.
 */
package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides the single-photo share bar up from distance below its place.
 */
public final class SlideUpRunnable implements Runnable {
    public final View view;
    public final float distance;

    public SlideUpRunnable(View view, float distance) {
        this.view = view;
        this.distance = distance;
    }

    @Override
    public final void run() {
        // Set first, so the animation starts from below the view's place.
        view.setTranslationY(distance);
        view.animate().translationY(0f).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
    }
}
