/*
 * A single shared supplier whose get returns the FlagValues instance held by the MeasurementFlags
 * it builds at construction.
 */
package unnamed;

public final class ProviderSingleton
        implements Supplier2 {
    public final MeasurementFlags provider = new MeasurementFlags(new FlagValues());
    public static final ProviderSingleton INSTANCE = new ProviderSingleton();

    public ProviderSingleton() {
    }

    @Override
    public Object get() {
        return (FlagValues) provider.instance;
    }
}
