/*
 * Two axes, Width and Height; getEntries returns one list built from values() when the class
 * loads.
 */
package unnamed;

public enum Dimension {
    Width,
    Height;

    private static final EnumEntryList $ENTRIES = EnumEntryFactory.of(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
