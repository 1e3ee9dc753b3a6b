/*
 * Exposes a value together with the ConfigHolder that goes with it.
 */
package unnamed;

public interface ValueSource {
    ConfigHolder getConfig();
    Object getValue();
}
