/*
 * Exposes one shared ParamKey subclass instance through INSTANCE, created eagerly.
 */
package unnamed;

public final class DefaultInstanceHolder extends ParamKey {
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
