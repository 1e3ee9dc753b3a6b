/*
 * Lookup of a TypeProvider by Class, with a separate check for whether one exists.
 */
package unnamed;

public interface TypeRegistry {
    boolean hasProvider(Class type);

    TypeProvider getProvider(Class type);
}
