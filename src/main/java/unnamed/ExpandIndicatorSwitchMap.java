/*
 * Maps each IndicatorMode ordinal to a switch case number: 1 for ExpandIndicator, 2 for
 * ExpandOrCollapseIndicator and 0 for the rest. A missing constant is skipped through the
 * NoSuchFieldError catch.
 */
package unnamed;

public abstract class ExpandIndicatorSwitchMap {
   public static final int[] $SwitchMap$unnamed$IndicatorMode;

   static {
      int[] mapping = new int[IndicatorMode.values().length];
      try {
         mapping[IndicatorMode.ExpandIndicator.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         mapping[IndicatorMode.ExpandOrCollapseIndicator.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$unnamed$IndicatorMode = mapping;
   }
}
