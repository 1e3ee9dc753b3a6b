/*
 * Keeps a menu status in an observable holder that starts at DefaultMenuStatus.INSTANCE. Equality,
 * hashing and the text form all read the status current at the time of the call.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ContextMenuState {
    public final MutableValueHolder status = StateFactory.create(DefaultMenuStatus.INSTANCE);

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContextMenuState)) {
            return false;
        }
        ContextMenuState other = (ContextMenuState) obj;
        return Intrinsics.areEqual((MenuStatus) other.status.getValue(), (MenuStatus) this.status.getValue());
    }

    @Override
    public final int hashCode() {
        // The hash follows the current status, so it changes when the status changes, and a
        // mutated instance can be lost as a hash key.
        return ((MenuStatus) this.status.getValue()).hashCode();
    }

    @Override
    public final String toString() {
        return "ContextMenuState(status=" + ((MenuStatus) this.status.getValue()) + ")";
    }
}
