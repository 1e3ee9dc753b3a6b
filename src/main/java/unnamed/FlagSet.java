/*
 * Wrapper over an fb2 of flags that answers whether any listed index is set; equality and hash
 * come from the wrapped fb2.
 */
package unnamed;

public final class FlagSet {
    public final fb2 flags;

    public FlagSet(fb2 flags) {
        this.flags = flags;
    }

    /**
     * Stops at the first set index; with no indexes it returns false.
     */
    public final boolean anyFlagSet(int... indexes) {
        for (int idx : indexes) {
            if (flags.a.get(idx)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlagSet)) {
            return false;
        }
        FlagSet otherSet = (FlagSet) other;
        return flags.equals(otherSet.flags);
    }

    @Override
    public final int hashCode() {
        return flags.hashCode();
    }
}
