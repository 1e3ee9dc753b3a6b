package unnamed;



import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.view.View;




/**
 * One Runnable type for many small jobs. kind selects the job, and target must be of the type that
 * job casts to, or a ClassCastException is thrown.
 */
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
        int index = 0;
        int demoActive = 1;

        Object target = this.target;
        switch (kind) {
            case 2: {
                Intent param = (Intent)target;
                LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(param);
                return;
            }

            case 26: {
                AnimationListener listener = (AnimationListener)target;

                SharpyDemoFragment param2 = (SharpyDemoFragment) listener.target;
                param2.overlayLayout.setVisibility(View.GONE);
                return;
            }

        }
    }
}
