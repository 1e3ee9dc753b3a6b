package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Allows multiple ViewAnimationItem to animate at once by simplifying control.
 */
public final class ViewAnimator2 {
    /** Flag indicating if animations have started */
    public boolean started;

    /** List of animation items to control */
    public final ArrayList items = new ArrayList();

    /** Start delay in milliseconds (-1 means not set) */
    public long startDelay = -1L;

    /** Interpolator for animations */
    public Interpolator interpolator;

    /** Animation listener callback */
    public ViewAnimationListener listener;

    /** Animator listener for coordinating animations */
    public final AnimatorListener animatorListener = new AnimatorListener(this);

    /**
     * Cancels all animations.
     */
    public final void cancel() {
        // cancel does nothing unless start ran. start does nothing while already started, so
        // repeated calls have no effect until cancel.
        if (!started) {
            return;
        }
        ArrayList list = items;
        int i = 0;
        int size = list.size();
        while (i < size) {
            Object item = list.get(i);
            i++;
            ViewAnimationItem angle = (ViewAnimationItem) item;
            angle.cancel();
        }

        started = false;
    }

    /**
     * Starts all animations.
     */
    public final void start() {
        if (started) {
            return;
        }
        ArrayList list = items;
        int i = 0;
        int size = list.size();
        while (i < size) {
            Object item = list.get(i);
            i++;
            ViewAnimationItem angle = (ViewAnimationItem) item;
            // The default of -1 leaves each item's own delay in place; 0 is applied.
            if (startDelay >= 0L) {
                angle.setStartDelay(startDelay);
            }
            if (interpolator != null) {
                // Items whose view has been garbage-collected get no interpolator and are not
                // started.
                View view = (View) angle.viewRef.get();
                if (view != null) {
                    view.animate()
                            .setInterpolator(interpolator);
                }
            }

            if (listener != null) {
                // The shared animatorListener is installed on each item, not listener itself.
                angle.setListener(animatorListener);
            }

            View view = (View) angle.viewRef.get();
            if (view != null) {
                view.animate().start();
            }
        }
        // Items added after this point are not started until cancel and start run again.
        started = true;
    }
}
