/*
 * Waits for the first ON_RESUME on the lifecycle it observes, then detaches itself and runs the
 * stored action; it ignores every other event.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Runs an action once, when the fragment's view next resumes.
 */
public final class PendingResumeObserver implements LifecycleEventObserver {
    public final Runnable action;
    public final Fragment fragment;

    public PendingResumeObserver(Runnable action, Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Detaching first means a later resume finds no observer, even if the action throws.
            source.getLifecycle().removeObserver(this);
            action.run();
        }
    }
}
