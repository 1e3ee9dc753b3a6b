/*
 * Header box of type "nmhd" whose content size is always 4.
 */
package unnamed;

public final class NmhdMessageId extends HeaderBox {
   public NmhdMessageId() {
      super("nmhd");
   }

   @Override
   public final long getContentSize() {
      return 4L;
   }
}
