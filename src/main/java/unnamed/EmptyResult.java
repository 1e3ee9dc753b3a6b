/*
 * A result that is always empty: isEmpty returns true and getValue returns null.
 */
package unnamed;

public final class EmptyResult extends ResultBase {
    @Override
    public final ResultValue getValue() {
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }
}
