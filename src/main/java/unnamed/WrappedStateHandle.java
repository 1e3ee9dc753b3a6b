/*
 * Supplies a color by reading the wrapped property reference on each getValue call and returning
 * the packed value of the Color it holds.
 */
package unnamed;

public final class WrappedStateHandle implements ColorProducer, FunctionAdapter {
    public final PropertyReference source;

    public WrappedStateHandle(PropertyReference source) {
        this.source = source;
    }

    @Override
    public final long getValue() {
        return ((Color) this.source.get()).value;
    }

    @Override
    public final FunctionBase getKey() {
        return this.source;
    }

    /**
     * Equal to any object that is both a ColorProducer and a FunctionAdapter whose key equals
     * source; hashCode also comes from source to match.
     */
    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof ColorProducer) && (obj instanceof FunctionAdapter)) {
            FunctionBase other = ((FunctionAdapter) obj).getKey();
            return this.source.equals(other);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.source.hashCode();
    }
}
