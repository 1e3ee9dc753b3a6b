/*
 * A LongMapping whose map returns its input unchanged, so 42 maps to 42; the constructor only
 * forwards its arguments to the superclass.
 */
package unnamed;

public final class IdentityLongMapping extends LongMapping {
    @Override
    public final long map(long j) {
        return j;
    }

    public IdentityLongMapping(LongMapper longMapper, LongMapper longMapper2, int i) {
        super(longMapper, longMapper2, i);
    }
}
