/*
 * Pairs an identifier with a work state as a value object whose equality, hash and text form all
 * use both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class IdAndState {
    public String id;
    public WorkState state;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal only to another IdAndState with an equal id (null-aware, so two null ids match)
        // and the very same state reference.
        if (!(obj instanceof IdAndState)) {
            return false;
        }
        IdAndState that = (IdAndState) obj;
        if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
        }
        if (this.state != that.state) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.state.hashCode() + (this.id.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "IdAndState(id=" + this.id + ", state=" + this.state + ")";
    }
}
