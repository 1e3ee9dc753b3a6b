/*
 * Exposes DEFAULT_PRESET, a SynchronizedLazyValue wrapping Applier.DEFAULT that is created once
 * when the class initializes.
 */
package unnamed;

public abstract class FilterDefaults {
    public static final SynchronizedLazyValue DEFAULT_PRESET;

    static {
        Applier alternate = Applier.ALTERNATE;
        new SynchronizedLazyValue(alternate);
        DEFAULT_PRESET = new SynchronizedLazyValue(Applier.DEFAULT);
    }
}
