package unnamed;

/** Ways a widget dimension can be sized. */
public enum SizeMode {
    /**
     * Declaration order fixes ordinal(), so reordering changes ordinal values.
     */
    FIXED,
    WRAP_CONTENT,
    MATCH_CONSTRAINT,
    MATCH_PARENT
}
