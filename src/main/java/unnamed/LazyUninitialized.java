package unnamed;

/**
 * The marker a lazy value holds until its initializer has run.
 */
public final class LazyUninitialized {
    public static final Object UNINITIALIZED = new LazyUninitialized();

    private LazyUninitialized() {
    }
}
