/*
 * Maps each PageLoadType ordinal to a switch case number: REFRESH to 1, APPEND to 2 and PREPEND to
 * 3. Any other constant is left at 0.
 */
package unnamed;

public abstract class LoadTypeSwitchMap {
    public static final int[] $SwitchMap$unnamed$PageLoadType;

    static {
        int[] entries = new int[PageLoadType.values().length];
        // Each NoSuchFieldError is swallowed, so a constant missing at runtime leaves its slot at
        // 0 while the rest are still filled.
        try {
            entries[PageLoadType.REFRESH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            entries[PageLoadType.APPEND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            entries[PageLoadType.PREPEND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$PageLoadType = entries;
    }
}
