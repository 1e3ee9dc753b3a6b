package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides a view up from distance below its place (the share selection screen's action bar).
 */
public final class SlideInTask implements Runnable {
    public final View view;
    public final float distance;

    public SlideInTask(View view, float distance) {
        this.view = view;
        this.distance = distance;
    }

    @Override
    public final void run() {
        view.setTranslationY(distance);
        view.animate().translationY(0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
    }
}
