/*
 * Wraps a native handle value and makes destroy run at most once on close; checkNotClosed lets
 * subclasses reject use after close.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeHandle implements AutoCloseable {

    public final long handle;

    public final AtomicBoolean closed;

    public NativeHandle(long handle) {
        this.handle = handle;
        this.closed = new AtomicBoolean(false);
    }

    /**
     * Throws through ThrowHelpers once the handle has been closed.
     */
    public final void checkNotClosed() {
        if (!this.closed.get()) {
            return;
        }
        ThrowHelpers.illegalState("The handle has been destroyed.");
    }

    @Override
    public final void close() {
        // compareAndSet lets only the first of several close calls, concurrent or repeated, reach
        // destroy.
        if (this.closed.compareAndSet(false, true)) {
            this.destroy();
        }
    }

    public abstract void destroy();
}
