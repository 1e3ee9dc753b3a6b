/*
 * Shares one instance whose get returns the SuppliedValue held by its LazyValue.
 */
package unnamed;

public final class SingletonSupplier implements Supplier2 {
    public static final SingletonSupplier instance = new SingletonSupplier();
    public final LazyValue lazy = new LazyValue(new SuppliedValue());

    @Override
    public final Object get() {
        return (SuppliedValue) lazy.value;
    }
}
