/*
 * Maps each LayoutDir ordinal to a switch case number: 1 for Ltr, 2 for Rtl, 0 otherwise.
 */
package unnamed;

public abstract class DirectionSwitchMap {
    public static final int[] $SwitchMap$unnamed$LayoutDir;

    static {
        int[] map = new int[LayoutDir.values().length];
        try {
            map[LayoutDir.Ltr.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[LayoutDir.Rtl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$LayoutDir = map;
    }
}
