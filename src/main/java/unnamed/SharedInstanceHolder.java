/*
 * Loading the class registers a provider under a new registry key.
 */
package unnamed;

public abstract class SharedInstanceHolder {
    public static volatile SharedService instance;

    static {
        Registry.INSTANCE.entries.put(KeyFactory.newKey(), new ProviderWrapper(new InstanceProvider(0)));
    }
}
