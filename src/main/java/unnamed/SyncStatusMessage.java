/*
 * A lite message with a bit field, a flag, text and a list of items. Its shared default instance
 * is registered when the class loads, and dynamicMethod answers numbered requests for its schema,
 * new instances, builders and the default.
 */
package unnamed;

public final class SyncStatusMessage extends LiteMessage {
   private static final SyncStatusMessage DEFAULT_INSTANCE = new SyncStatusMessage();
   private int bits_;
   private boolean active_;
   private String text_ = "";
   private ProtoList items_ = ProtoArrayList.EMPTY;

   static {
      LiteMessage.registerDefaultInstance(SyncStatusMessage.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object dynamicMethod(int method) {
      // Codes are shifted down by one. Code 1 yields byte 1, 3 the schema, 4 a new message, 5 a
      // builder and 6 the default; any other code ends in a NullPointerException from throw null.
      switch (method - 1) {
         case 0:
            return (byte) 1;
         case 2:
            Object[] objects = new Object[]{"", "", "", ItemMessage.class, ""};
            return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
         case 3:
            return new SyncStatusMessage();
         case 4:
            return new LiteMessageBuilder(DEFAULT_INSTANCE);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            throw null;
      }
   }

   public final String getText() {
      return this.text_;
   }
}
