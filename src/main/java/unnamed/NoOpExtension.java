/*
 * Declares a stateless ParamKey subclass with one shared INSTANCE.
 */
package unnamed;

public final class NoOpExtension extends ParamKey {
    public static final NoOpExtension INSTANCE = new NoOpExtension();
}
