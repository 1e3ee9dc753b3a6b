/*
 * Exposes the shared Defaults instance as a constant to every implementing type.
 */
package unnamed;

public interface Constants2 {
    Defaults DEFAULT = Defaults.INSTANCE;
}
