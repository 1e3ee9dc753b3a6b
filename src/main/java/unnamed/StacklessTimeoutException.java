package unnamed;

import java.util.concurrent.TimeoutException;

/**
 * Timeout exception that carries no stack trace.
 */
public final class StacklessTimeoutException extends TimeoutException {
    public StacklessTimeoutException(String str) {
        super(str);
    }

    /** Replaces the stack trace with an empty one instead of capturing it. */
    @Override
    public final synchronized Throwable fillInStackTrace() {
        // Throwable's constructor calls this, so every instance starts with an empty trace.
        setStackTrace(new StackTraceElement[] {});
        return this;
    }
}
