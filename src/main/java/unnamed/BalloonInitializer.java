/*
 * Supplies lazily built values for a ViewHolder, with the kind chosen at construction selecting
 * what invoke produces. Kind 0 returns a new DismissRunnable, and kind 1 returns a process-wide
 * InstanceHolder. Any other kind closes the holder's dialogs, cancels its pending dismiss task and
 * returns Unit.
 */
package unnamed;



import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import android.content.Context;
import android.os.Handler;

public final class BalloonInitializer extends LambdaBase implements Function0 {
    public final ViewHolder owner;
    public final int kind;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new DismissRunnable(this.owner);
            case 1:
                Object pool = InstanceHolder.pool;
                Context context = this.owner.context;
                InstanceHolder instanceHolder = InstanceHolder.instance;
                // Double-checked locking on the shared pool object: the unlocked read skips the
                // lock once the instance exists, and the second read inside the lock stops two
                // threads from each creating one.
                if (instanceHolder == null) {
                    synchronized (pool) {
                        instanceHolder = InstanceHolder.instance;
                        if (instanceHolder == null) {
                            instanceHolder = new InstanceHolder();
                            InstanceHolder.instance = instanceHolder;
                            // The returned preferences are discarded; the call only opens that
                            // named file in mode 0, private, on first creation.
                            context.getSharedPreferences("com.skydoves.balloon", 0);
                        }
                    }
                }
                return instanceHolder;
            default:
                ViewHolder level = this.owner;
                // The showing flag is cleared before the dialogs close, and the dismiss runnable
                // is removed from the handler afterwards, so a scheduled dismiss does not fire
                // after this manual one.
                level.isShowing = false;
                level.dialog.dismiss();
                level.overlayDialog.dismiss();
                ((Handler) level.handlerLazy.getValue()).removeCallbacks((DismissRunnable) level.dismissLazy.getValue());
                return Unit.INSTANCE;
        }
    }

    public BalloonInitializer(ViewHolder viewHolder, int i) {
        super(0);
        this.kind = i;
        this.owner = viewHolder;
    }
}
