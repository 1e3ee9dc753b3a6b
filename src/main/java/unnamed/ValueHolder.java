/*
 * A LongValueSource whose getValue always returns the long it was constructed with.
 */
package unnamed;

public final class ValueHolder
        implements LongValueSource {
    public final long value;

    public ValueHolder(long value) {
        this.value = value;
    }

    @Override
    public long getValue() {
        return value;
    }
}
