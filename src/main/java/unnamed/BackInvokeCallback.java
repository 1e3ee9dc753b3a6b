/*
 * Back-press handler that picks its action by kind. Kinds 0, 1 and 2 cast target to
 * ActivityDelegate, LoadListener or BackNavigator and call its back method. Any other kind runs
 * target as a Runnable.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokeCallback implements OnBackInvokedCallback {
    public final int kind;
    /**
     * Must be of the type that kind selects, or the cast in onBackInvoked throws
     * ClassCastException.
     */
    public final Object target;

    public BackInvokeCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onBackInvoked() {
        switch (this.kind) {
            case 0:
                ((ActivityDelegate) this.target).onBackPressed();
                return;
            case 1:
                ((LoadListener) this.target).handleBack();
                return;
            case 2:
                ((BackNavigator) this.target).handleBack();
                return;
            default:
                ((Runnable) this.target).run();
                return;
        }
    }
}
