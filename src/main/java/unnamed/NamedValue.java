/*
 * ValueBase subtype carrying one fixed String, set once in the constructor.
 */
package unnamed;

public final class NamedValue extends ValueBase {
   public final String value;

   public NamedValue(String value) {
      this.value = value;
   }
}
