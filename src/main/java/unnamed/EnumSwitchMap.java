package unnamed;

public abstract class EnumSwitchMap {
    // Maps Stage ordinals to switch case numbers
    public static final int[] $SwitchMap$unnamed$Stage;

    static {
        // Sized to every Stage constant. Ordinals left unmapped keep 0, which matches no case.
        int[] ordinals = new int[Stage.values().length];
        try {
            ordinals[Stage.Initial.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Stage.Final.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Stage.Main.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$Stage = ordinals;
    }
}
