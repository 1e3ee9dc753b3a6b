/*
 * Exposes one instance, built when the class initializes, through INSTANCE.
 */
package unnamed;

/**
 * Shared singleton instance.
 */
public final class DefaultInstance extends Singleton {
  public static final DefaultInstance INSTANCE = new DefaultInstance();
}
