/*
 * Immutable holder pairing a flag source with two boolean flags.
 */
package unnamed;

public final class ValueFlags {
    public final FlagSource source;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public ValueFlags(FlagSource source, boolean flag1, boolean flag2) {
        this.source = source;
        this.firstFlag = flag1;
        this.secondFlag = flag2;
    }
}
