/*
 * Builds two lookup tables from enum ordinals to small case numbers, one for LayoutDirection and
 * one for FocusStateImpl, for use as int switch keys. A slot with no entry stays 0. Each
 * assignment catches NoSuchFieldError, so if a constant is missing at run time, its slot is left 0
 * and initialization continues.
 */
package unnamed;

public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$unnamed$LayoutDirection;
    public static final int[] $SwitchMap$unnamed$FocusStateImpl;

    static {
        // The table is sized from values(), so every ordinal has a slot; for example, Ltr's slot
        // holds 1 and Rtl's holds 2.
        int[] layoutDirections = new int[LayoutDirection.values().length];
        try {
            layoutDirections[LayoutDirection.Ltr.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            layoutDirections[LayoutDirection.Rtl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$LayoutDirection = layoutDirections;
        // Active, ActiveParent, Captured and Inactive map to 1, 2, 3 and 4 in that order.
        int[] focusStates = new int[FocusStateImpl.values().length];
        try {
            focusStates[FocusStateImpl.Active.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            focusStates[FocusStateImpl.ActiveParent.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            focusStates[FocusStateImpl.Captured.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            focusStates[FocusStateImpl.Inactive.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$FocusStateImpl = focusStates;
    }
}
