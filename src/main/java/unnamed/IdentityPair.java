/*
 * Key pairing an object with an int position, equal only when both hold the very same target
 * reference and the same position.
 */
package unnamed;

public final class IdentityPair {
    public final Object target;
    public final int position;

    public IdentityPair(IdentityTarget target, int position) {
        this.target = target;
        this.position = position;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if (other instanceof IdentityPair) {
            IdentityPair pair = (IdentityPair) other;
            if (this.target == pair.target && this.position == pair.position) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the identity hash to match the reference check in equals; identity hash 2 and
        // position 3 give 2*65535+3 = 131073.
        return System.identityHashCode(this.target) * 65535 + this.position;
    }
}
