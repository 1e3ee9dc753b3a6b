/*
 * Wraps an optional Throwable as a failed result with value semantics: instances are equal when
 * their causes are equal, a null cause hashes to 0, and toString prints Closed(cause).
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ClosedCause extends FailedResult {
    public final Throwable cause;

    public ClosedCause(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ClosedCause) {
            return Intrinsics.areEqual(this.cause, ((ClosedCause) obj).cause);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Throwable th = this.cause;
        if (th != null) {
            return th.hashCode();
        }
        return 0;
    }

    @Override
    public final String toString() {
        return "Closed(" + this.cause + ')';
    }
}
