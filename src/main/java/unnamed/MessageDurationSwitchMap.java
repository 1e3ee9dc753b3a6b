/*
 * Maps each MessageDuration ordinal to a switch case number: Indefinite 1, Long 2, Short 3; any
 * slot left unset reads 0.
 */
package unnamed;

public abstract class MessageDurationSwitchMap {

    public static final int[] $SwitchMap$unnamed$MessageDuration;

    static {
        int[] mapping = new int[MessageDuration.values().length];
        // Each constant is guarded on its own, so one missing constant leaves only its own slot at
        // 0.
        try {
            mapping[MessageDuration.Indefinite.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[MessageDuration.Long.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[MessageDuration.Short.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$unnamed$MessageDuration = mapping;
    }
}
