/*
 * Forwards the current scoped value to the callback each time the observer is registered against a
 * scope, but only when the value differs from the last one seen, so repeated registrations with an
 * unchanged value stay silent.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ChangeObserver implements ListenerRegistrar {
    public final AnimationSpec callback;

    /**
     * Starts null, and areEqual treats two nulls as equal, so a first read that yields null does
     * not fire the callback.
     */
    public ScopedValue lastValue;

    public ChangeObserver(AnimationSpec callback) {
        this.callback = callback;
    }

    @Override
    public final void addListener(ValueScope scope) {
        ScopedValue value = (ScopedValue) scope.read(ValueKeys.current);
        // Notify only when the value actually changed
        if (!Intrinsics.areEqual(value, this.lastValue)) {
            this.lastValue = value;
            this.callback.invoke(value);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ChangeObserver)) {
            return false;
        } else {
            // Equality is by callback identity, which matches hashCode, so two observers that
            // share one callback count as duplicates.
            if (((ChangeObserver) other).callback != this.callback) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.callback.hashCode();
    }
}
