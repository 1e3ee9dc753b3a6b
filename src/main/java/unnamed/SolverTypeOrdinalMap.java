/*
 * Builds a table from SolverType ordinals to case numbers: Impulse gives 1, Lsq2 gives 2, and any
 * other constant gives 0. A missing constant is skipped instead of failing class initialization.
 */
package unnamed;

/**
 * Maps solver type ordinals to switch case labels.
 */
public abstract class SolverTypeOrdinalMap {
    public static final int[] $SwitchMap$unnamed$SolverType;

    static {
        int[] map = new int[SolverType.values().length];
        try {
            map[SolverType.Impulse.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[SolverType.Lsq2.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$SolverType = map;
    }
}
