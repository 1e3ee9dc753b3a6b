/*
 * Iterator over a doubly linked chain of entries, from a start entry to an expected end. It
 * follows next links for direction 0 and previous links otherwise. supportRemove is told about
 * entries being removed and moves the end and next pointers, so iteration never returns a removed
 * entry and still stops at the right place.
 */
package unnamed;

import java.util.Iterator;

public final class TreeIterator extends EntryRemovalListener implements Iterator {
   public final int direction;
   public LinkedEntry expectedEnd;
   public LinkedEntry nextEntry;

   public TreeIterator(LinkedEntry start, LinkedEntry expectedEnd, int direction) {
      this.direction = direction;
      this.expectedEnd = expectedEnd;
      this.nextEntry = start;
   }

   @Override
   public final void supportRemove(LinkedEntry entry) {
      // When the removed entry is both the next and the last one, both pointers are cleared and
      // iteration ends.
      if(this.expectedEnd == entry && entry == this.nextEntry) {
         this.nextEntry = null;
         this.expectedEnd = null;
      }

      // A removed end entry is replaced by its neighbour back toward the start: previous for
      // direction 0, next otherwise.
      LinkedEntry end = this.expectedEnd;
      if(end == entry) {
         LinkedEntry backward;
         switch(this.direction) {
         case 0:
            backward = end.previous;
            break;
         default:
            backward = end.next;
            break;
         }

         this.expectedEnd = backward;
      }

      LinkedEntry next = this.nextEntry;
      // A removed next entry is skipped by stepping forward from it. If it was also the end, or no
      // end remains, iteration stops.
      if(next == entry) {
         LinkedEntry currentEnd = this.expectedEnd;
         this.nextEntry = next != currentEnd && currentEnd != null ? this.forward(next) : null;
      }

   }

   /**
    * Moves one step in the iteration direction: next for direction 0, previous otherwise.
    */
   public final LinkedEntry forward(LinkedEntry entry) {
      switch(this.direction) {
      case 0:
         return entry.next;
      default:
         return entry.previous;
      }
   }

   @Override
   public final boolean hasNext() {
      return this.nextEntry != null;
   }

   @Override
   public final Object next() {
      LinkedEntry current = this.nextEntry;
      LinkedEntry end = this.expectedEnd;
      // The iterator advances before returning. Once the end entry is handed out, nextEntry
      // becomes null and hasNext turns false. A call with nothing left returns null.
      this.nextEntry = current != end && end != null ? this.forward(current) : null;
      return current;
   }
}
