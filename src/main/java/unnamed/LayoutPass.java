package unnamed;

/**
 * The two lookahead passes are declared before the regular ones, and ordinal follows this order.
 */
public enum LayoutPass {
    LookaheadMeasurement,
    LookaheadPlacement,
    Measurement,
    Placement;

    private static final EnumEntries $ENTRIES = EnumEntriesUtil.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
