/*
 * Supplies a context key, with a default key taken from DefaultKeys unless an implementation
 * overrides it.
 */
package unnamed;

public interface KeyProvider {
   ContextKey getKey();

   default ContextKey getDefaultKey() {
      return DefaultKeys.DEFAULT_KEY;
   }
}
