/*
 * Exposes one shared StateStore: the first load of this class creates and registers a store unless
 * the registry already holds one, and then keeps that store.
 */
package unnamed;

import android.net.Uri;

public abstract class SharedStateHolder {

    public static final StateStore sharedInstance;

    static {
        Uri baseUri = ProviderUris.BASE_URI;
        Class<SharedStateRegistry> registryClass = SharedStateRegistry.class;
        StateStore store;
        // Registers a store on first use
        synchronized (registryClass) {
            if (SharedStateRegistry.instance == null) {
                StateStore created = new StateStore();
                synchronized (registryClass) {
                    if (SharedStateRegistry.instance != null) {
                        throw new IllegalStateException("init() already called");
                    }
                    SharedStateRegistry.instance = created;
                }
            }
            store = SharedStateRegistry.instance;
        }
        sharedInstance = store;
    }
}
