/*
 * Table from LayoutDirection ordinal to a switch case number. Ltr gets 1, Rtl gets 2, and any
 * other slot stays 0.
 */
package unnamed;

public abstract class LayoutDirectionMap {
   public static final int[] $SwitchMap$unnamed$LayoutDirection;

   static {
      int[] map = new int[LayoutDirection.values().length];
      // A NoSuchFieldError is swallowed so that a missing constant leaves its slot at 0 instead of
      // failing class initialisation.
      try {
         map[LayoutDirection.Ltr.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[LayoutDirection.Rtl.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$unnamed$LayoutDirection = map;
   }
}
