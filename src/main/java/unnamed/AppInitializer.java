/*
 * On class load, registers a wrapped ProviderFactory(2) in the ServiceRegistry under a freshly
 * created key.
 */
package unnamed;

public abstract class AppInitializer {
   public static volatile SharedComponent sharedInstance;

   static {
      ServiceRegistry registry = ServiceRegistry.INSTANCE;
      RegistryKey key = RegistryKeys.create();
      registry.entries.register(key, new ProviderWrapper(new ProviderFactory(2)));
   }
}
