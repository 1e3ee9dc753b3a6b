package unnamed;

public abstract class FilterDefaults {
    /**
     * A preset shared by all callers, wrapping Applier.DEFAULT.
     */
    public static final LazyValue2 DEFAULT_PRESET;

    static {
        Applier alternate = Applier.ALTERNATE;
        new LazyValue2(alternate);
        DEFAULT_PRESET = new LazyValue2(Applier.DEFAULT);
    }
}
