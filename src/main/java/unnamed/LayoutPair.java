/*
 * Holds a lifecycle host and a layout slot together in two final fields.
 */
package unnamed;

public final class LayoutPair {
   public final LifecycleHost first;
   public final LayoutSlot second;

   public LayoutPair(LifecycleHost first, LayoutSlot second) {
      this.first = first;
      this.second = second;
   }
}
