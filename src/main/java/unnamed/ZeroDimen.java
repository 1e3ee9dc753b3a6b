/*
 * Holds a single shared SelectorFunction constructed with argument 11.
 */
package unnamed;

public final class ZeroDimen {
   public static final SelectorFunction VALUE = new SelectorFunction(11);
}
