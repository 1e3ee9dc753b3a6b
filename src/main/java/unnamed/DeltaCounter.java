/*
 * Mutable holder of a single int count; equality, hash and the DeltaCounter(count=N) text all come
 * from that count alone.
 */
package unnamed;

public final class DeltaCounter
{
    /**
     * Because equals and hashCode read this field, changing it while the object sits in a
     * hash-based collection leaves it filed under a stale hash.
     */
    public int count;
    
    @Override
    public final boolean equals(final Object o) {
        return this == o || (o instanceof DeltaCounter && this.count == ((DeltaCounter)o).count);
    }
    
    @Override
    public final int hashCode() {
        return Integer.hashCode(this.count);
    }
    
    @Override
    public final String toString() {
        return gw1.o(new StringBuilder("DeltaCounter(count="), this.count, ')');
    }
}
