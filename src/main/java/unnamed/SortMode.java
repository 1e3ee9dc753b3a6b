package unnamed;

/**
 * How the album list is ordered; stored by ordinal under "AlbumsSort" in the default prefs.
 */
public enum SortMode {
    SORT_YEAR("Date"),
    SORT_TIME("Created"),
    SORT_NAME("Title");

    public final String displayText;

    SortMode(String displayText) {
        this.displayText = displayText;
    }

    public final String getDisplayText() {
        return displayText;
    }
}
