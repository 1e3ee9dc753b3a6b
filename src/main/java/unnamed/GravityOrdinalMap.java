/*
 * Switch table from Alignment ordinal to case number: START maps to 1, END to 2, CENTER to 3, and
 * any other constant stays 0.
 */
package unnamed;

public abstract class GravityOrdinalMap {
    public static final int[] $SwitchMap$unnamed$Alignment = new int[Alignment.values().length];

    static {
        try {
            // Each store sits in its own try, so a NoSuchFieldError for one absent constant still
            // leaves the other entries filled.
            $SwitchMap$unnamed$Alignment[Alignment.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$Alignment[Alignment.END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$Alignment[Alignment.CENTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
