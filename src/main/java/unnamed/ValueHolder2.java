/*
 * Holds one StateStore, created with the holder and never replaced.
 */
package unnamed;

public final class ValueHolder2 {
   public final StateStore state;

   public ValueHolder2() {
      this.state = new StateStore();
   }
}
