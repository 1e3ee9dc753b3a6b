/*
 * Lifecycle observer whose type picks its behavior: type 0 reacts only to ON_STOP, and any other
 * type hands every event to WindowOwner.handleLifecycleEvent.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class StopInputCanceller implements StateObserver
{
    public final int type;
    public final WindowOwner owner;

    public StopInputCanceller(final WindowOwner owner, final int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(final LifecycleOwner lifecycleOwner, final LifecycleEvent lifecycleEvent) {
        switch (this.type) {
            default: {
                WindowOwner.handleLifecycleEvent(this.owner, lifecycleOwner, lifecycleEvent);
                break;
            }
            case 0: {
                if (lifecycleEvent != LifecycleEvent.ON_STOP) {
                    break;
                }
                // With no window, or no decor view yet, nothing is cancelled; peekDecorView
                // returns null rather than creating the view.
                final Window window = this.owner.getWindow();
                if (window != null) {
                    final View peekDecorView = window.peekDecorView();
                    if (peekDecorView != null) {
                        // Cancels input events already queued for the view hierarchy, so none
                        // arrive after the stop.
                        peekDecorView.cancelPendingInputEvents();
                    }
                }
                break;
            }
        }
    }
}
