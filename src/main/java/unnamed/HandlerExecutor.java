/*
 * Executor that runs tasks by posting them to an Android Handler, with kind choosing how a failed
 * post is handled.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerExecutor(Handler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                // getClass() throws NullPointerException for a null task before it reaches the
                // Handler.
                runnable.getClass();
                // Handler.post returns false when its looper is quitting; kind 0 turns that into a
                // rejection, while other kinds ignore the result.
                if (!this.handler.post(runnable)) {
                    throw new RejectedExecutionException(this.handler + " is shutting down");
                }
                return;
            default:
                this.handler.post(runnable);
                return;
        }
    }
}
