/*
 * Runnable that carries out a deferred action on a target object, chosen by a kind code. Kind 2
 * sends the target intent as a local broadcast, and kind 26 hides a demo fragment's overlay. Every
 * other kind does nothing.
 */
package unnamed;



import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.view.View;




public final class DelayedTask implements Runnable {

    public final Object target;

    public final int kind;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;

        Object target = this.target;
        // The target is cast according to the kind, so a target of the wrong type throws
        // ClassCastException when the task runs.
        switch (kind) {
            case 2: {
                Intent intent = (Intent)target;
                LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
                return;
            }

            case 26: {
                AnimationListener listener = (AnimationListener)target;

                // The listener's own target must be the demo fragment whose overlay gets hidden.
                SharpyDemoFragment fragment = (SharpyDemoFragment) listener.target;
                fragment.overlayLayout.setVisibility(View.GONE);
                return;
            }

        }
    }
}
