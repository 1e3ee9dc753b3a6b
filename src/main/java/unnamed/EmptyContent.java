/*
 * Provides a single shared ParamKey subclass instance with no state of its own.
 */
package unnamed;

public final class EmptyContent extends ParamKey {
   public static final EmptyContent INSTANCE = new EmptyContent();
}
