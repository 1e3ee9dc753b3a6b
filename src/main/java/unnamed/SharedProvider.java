/*
 * Singleton supplier that returns the SharedValue held in its LazyValue, which is built once per
 * provider with a new SharedValue.
 */
package unnamed;

public final class SharedProvider implements Supplier2 {
    public static final SharedProvider INSTANCE = new SharedProvider();
    public final LazyValue lazyHolder = new LazyValue(new SharedValue());

    @Override
    public final SharedValue get() {
        return (SharedValue) this.lazyHolder.value;
    }
}
