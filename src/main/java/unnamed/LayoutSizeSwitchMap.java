/*
 * Maps each DimensionMode ordinal to a fixed case number from 1 to 4 for switch statements; other
 * slots stay 0. Each assignment catches NoSuchFieldError, so a missing constant leaves its slot at
 * 0 instead of failing class initialization.
 */
package unnamed;

public abstract class LayoutSizeSwitchMap {
    public static final int[] $SwitchMap$unnamed$DimensionMode = new int[DimensionMode.values().length];

    static {
        try {
            $SwitchMap$unnamed$DimensionMode[DimensionMode.FIXED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DimensionMode[DimensionMode.WRAP_CONTENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DimensionMode[DimensionMode.MATCH_PARENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DimensionMode[DimensionMode.MATCH_CONSTRAINT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
