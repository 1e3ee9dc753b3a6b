/*
 * Holds one shared DEBUG_LOG instance built with value 3.
 */
package unnamed;

public final class DebugLogger extends PathSegment {
   public static final DebugLogger DEBUG_LOG = new DebugLogger(3);

   public DebugLogger(int value) {
      super(value);
   }
}
