package unnamed;

public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$unnamed$Mode;

    static {
        // Unmapped constants stay 0 and fall to a switch's default branch.
        int[] map = new int[Mode.values().length];
        try {
            map[Mode.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // The constant may be missing at runtime
        }
        $SwitchMap$unnamed$Mode = map;
    }
}
