/*
 * Static int table, filled once at class load, indexed by ordinal and sized to the number of
 * NetworkRequirement constants; five constants get case numbers 1 through 5.
 */
package unnamed;

// Ordinal lookup table for switches over NetworkRequirement.
public abstract class NetworkTypeSwitchMap {
    public static final int[] $SwitchMap$unnamed$NetworkRequirement = new int[NetworkRequirement.values().length];

    static {
        // Each NoSuchFieldError is caught so the other slots still fill; a missing constant's
        // slot, like any unlisted ordinal, keeps the default 0.
        try {
            $SwitchMap$unnamed$NetworkRequirement[NetworkRequirement.NOT_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkRequirement[NetworkRequirement.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkRequirement[NetworkRequirement.UNMETERED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkRequirement[NetworkRequirement.NOT_ROAMING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkRequirement[NetworkRequirement.METERED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
