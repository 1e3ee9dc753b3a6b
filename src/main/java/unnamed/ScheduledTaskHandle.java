/*
 * Adapts a ScheduledFuture to a disposable handle. Disposing it cancels the future without
 * interrupting a run already in progress, and toString names the wrapped future.
 */
package unnamed;

import kotlinx.coroutines.DisposableHandle;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledTaskHandle implements DisposableHandle {
    public final ScheduledFuture future;

    public ScheduledTaskHandle(ScheduledFuture scheduledFuture) {
        this.future = scheduledFuture;
    }

    @Override
    public final void dispose() {
        this.future.cancel(false);
    }

    @Override
    public final String toString() {
        return "DisposableFutureHandle[" + this.future + "]";
    }
}
