/*
 * Keeps entries in a doubly linked list from head to tail and lets them be removed while iterators
 * are open. Each iterator() call registers the new iterator as a weak key, so it drops out of the
 * registry once it is no longer reachable. removeKey tells every registered iterator about the
 * removed entry before unlinking it. equals, hashCode and toString all walk the list through
 * iterator(), so they register iterators too.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IterationSafeMap implements Iterable {
   public LinkedEntry head;
   public LinkedEntry tail;
   public final WeakHashMap iterators = new WeakHashMap();
   public int size = 0;

   /**
    * Linear scan from head using each stored key's equals, so stored keys must be non-null;
    * returns null when nothing matches or the map is empty.
    */
   public LinkedEntry findEntry(Object key) {
      LinkedEntry entry;
      for(entry = this.head; entry != null && !entry.key.equals(key); entry = entry.next) {
      }

      return entry;
   }

   public Object removeKey(Object key) {
      LinkedEntry removed = this.findEntry(key);
      if (removed == null) {
         return null;
      } else {
         --this.size;
         // Listeners run before the entry is unlinked, so they can still read its previous and
         // next links.
         WeakHashMap active = this.iterators;
         if (!active.isEmpty()) {
            // open iterators must step past the removed entry
            for (RemovalListener listener : (Set<RemovalListener>)active.keySet()) {
               listener.onEntryRemoved(removed);
            }
         }

         LinkedEntry previous = removed.previous;
         LinkedEntry next = removed.next;
         // Removing the head or tail moves that pointer to the neighbour; removing the only entry
         // leaves both head and tail null.
         if (previous != null) {
            previous.next = next;
         } else {
            this.head = next;
         }

         next = removed.next;
         if (next != null) {
            next.previous = previous;
         } else {
            this.tail = previous;
         }

         // Clearing its links means a reference to the removed entry keeps no other entry
         // reachable.
         removed.next = null;
         removed.previous = null;
         return removed.value;
      }
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = false;
      if (other == this) {
         return true;
      } else if (!(other instanceof IterationSafeMap)) {
         return false;
      } else {
         IterationSafeMap that = (IterationSafeMap)other;
         // Different sizes return early, before any iterator is created.
         if (this.size != that.size) {
            return false;
         } else {
            Iterator mine = this.iterator();
            Iterator theirs = that.iterator();

            // Entries are compared pairwise in list order, so the same entries in a different
            // order are not equal.
            while (mine.hasNext() && theirs.hasNext()) {
               Map.Entry entry = (Map.Entry)mine.next();
               Object otherEntry = theirs.next();
               if (entry == null && otherEntry != null || entry != null && !entry.equals(otherEntry)) {
                  return false;
               }
            }

            boolean same = result;
            // The maps are equal only when both iterators run out together.
            if (!mine.hasNext()) {
               same = result;
               if (!theirs.hasNext()) {
                  same = true;
               }
            }

            return same;
         }
      }
   }

   @Override
   public final int hashCode() {
      Iterator iterator = this.iterator();

      int hash;
      // Summing the entry hashes makes the result independent of order; an empty map hashes to 0.
      for(hash = 0; iterator.hasNext(); hash += ((Map.Entry)iterator.next()).hashCode()) {
      }

      return hash;
   }

   @Override
   public final Iterator iterator() {
      // The Boolean value is only a placeholder; the weak key is what tracks the iterator.
      TreeIterator iterator = new TreeIterator(this.head, this.tail, 0);
      this.iterators.put(iterator, Boolean.FALSE);
      return iterator;
   }

   @Override
   public final String toString() {
      // Produces "[a, b]" from each entry's toString, or "[]" when the map is empty.
      StringBuilder builder = new StringBuilder("[");
      Iterator iterator = this.iterator();

      while(iterator.hasNext()) {
         builder.append(((Map.Entry)iterator.next()).toString());
         if (iterator.hasNext()) {
            builder.append(", ");
         }
      }

      builder.append("]");
      return builder.toString();
   }
}
