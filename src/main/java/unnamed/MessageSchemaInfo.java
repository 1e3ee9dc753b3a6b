/*
 * Pairs a message type with its layout string and object table, and decodes a leading integer from
 * the layout into flags that getKind reads.
 */
package unnamed;

public final class MessageSchemaInfo {
   public final LiteMessageType info;
   public final String layout;
   public final Object[] objects;
   public final int flags;

   public MessageSchemaInfo(LiteMessageType info, String layout, Object[] objects) {
      this.info = info;
      this.layout = layout;
      this.objects = objects;
      char current = layout.charAt(0);
      // A char below 0xD800 holds the whole value by itself.
      if (current < '\ud800') {
         this.flags = current;
      } else {
         // Larger values are spread over several chars, 13 bits per char
         int value = current & 8191;
         int index = 1;
         int shift = 13;

         int next;
         while(true) {
            next = index + 1;
            current = layout.charAt(index);
            if (current < '\ud800') {
               break;
            }

            value |= (current & 8191) << shift;
            shift += 13;
            index = next;
         }

         // The final char supplies the top bits. For chars 0xE005 then 0x0002: 0xE005 & 8191 is 5,
         // and 5 | 2 << 13 gives 16389.
         this.flags = value | current << shift;
      }

   }

   public final int getKind() {
      int flags = this.flags;
      // Bit 0 gives kind 1; otherwise bit 2 gives 3, and neither gives 2.
      if ((flags & 1) != 0) {
         return 1;
      } else {
         return (flags & 4) == 4 ? 3 : 2;
      }
   }
}
