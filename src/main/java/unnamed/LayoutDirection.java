package unnamed;

public enum  LayoutDirection{
    Ltr,
    Rtl;

    /**
     * Built once from values(), so getEntries does not copy the array on each call.
     */
    private static final EnumEntries ENTRIES = EnumEntriesUtil.of(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
