/*
 * Immutable pair of an Integer and any object whose equality and hash both cover the two parts, so
 * it can serve as a map key.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class JoinedKey {
    public final Integer left;
    public final Object right;

    public JoinedKey(Integer left, Object right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JoinedKey)) {
            return false;
        }
        JoinedKey joinedKey = (JoinedKey) obj;
        // left is dereferenced directly, so it must be non-null; right may be null, and
        // Intrinsics.areEqual treats null as equal only to null.
        if (!this.left.equals(joinedKey.left) || !Intrinsics.areEqual(this.right, joinedKey.right)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object right = this.right;
        // An Enum right hashes by its ordinal, so the value is the same on every run; e.g. left 2
        // and a constant of ordinal 1 give 1 + 2 * 31 = 63.
        return (right instanceof Enum ? ((Enum) right).ordinal() : right != null ? right.hashCode() : 0) + (this.left.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("JoinedKey(left=");
        sb.append(this.left);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(')');
        return sb.toString();
    }
}
