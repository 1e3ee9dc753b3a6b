package unnamed;

public enum SoftInputAction {
   StartInput,
   StopInput,
   ShowKeyboard,
   HideKeyboard;

   /**
    * Built once from values(); getEntries() returns this same object each time.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesUtil.of(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
