/*
 * Lookup tables that map enum ordinals to case numbers. Measuring and InMeasureBlock map to 1, and
 * LayingOut and InLayoutBlock map to 2. Every other constant stays 0.
 */
package unnamed;

public abstract class LayoutStateMaps {
    public static final int[] $SwitchMap$unnamed$NodeLayoutState;
    public static final int[] $SwitchMap$unnamed$ParentUsage;

    static {
        // Sizing by values().length makes every ordinal a valid index.
        int[] states = new int[NodeLayoutState.values().length];
        // Catching NoSuchFieldError lets the table build even if a constant is missing at run
        // time; its entry then stays 0.
        try {
            states[NodeLayoutState.Measuring.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            states[NodeLayoutState.LayingOut.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$NodeLayoutState = states;
        int[] usages = new int[ParentUsage.values().length];
        try {
            usages[ParentUsage.InMeasureBlock.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            usages[ParentUsage.InLayoutBlock.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$ParentUsage = usages;
    }
}
