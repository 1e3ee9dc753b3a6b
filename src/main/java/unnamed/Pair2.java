/*
 * Immutable pair with value-based equality and hashing.
 */
package unnamed;

public final class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Pair2)) {
            return false;
        }
        Pair2 pair2 = (Pair2) obj;
        // Both components must be non-null, because equals and hashCode call methods on them.
        return pair2.first.equals(this.first) && pair2.second.equals(this.second);
    }

    @Override
    public final int hashCode() {
        int firstHash = this.first.hashCode();
        // XOR makes the hash symmetric: (a, b) and (b, a) hash the same, and (x, x) hashes to 0.
        return this.second.hashCode() ^ firstHash;
    }

    @Override
    public final String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
