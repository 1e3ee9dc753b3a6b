/*
 * Maps each ReadingDirection ordinal to a switch case number: 1 for Ltr, 2 for Rtl and 0
 * otherwise, and skips constants that are missing.
 */
package unnamed;

public abstract class LayoutDirectionSwitchMap {
   public static final int[] $SwitchMap$unnamed$ReadingDirection;

   static {
      int[] mapping = new int[ReadingDirection.values().length];
      try {
         mapping[ReadingDirection.Ltr.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         mapping[ReadingDirection.Rtl.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$unnamed$ReadingDirection = mapping;
   }
}
