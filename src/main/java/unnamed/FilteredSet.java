/*
 * Presents a live Set view of a backing set that shows only the elements its predicate accepts,
 * with no copy. Reads walk the delegate and test each element, so size and isEmpty cost a scan on
 * every call. Writes reject elements that fail the predicate and otherwise go straight to the
 * delegate. Removals and clearing touch only passing elements and leave hidden ones in the
 * delegate.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

public class FilteredSet extends AbstractCollection implements Set {
   public final Set delegate;
   public final ElementPredicate predicate;

   public FilteredSet(Set unfiltered, ElementPredicate predicate) {
      this.delegate = (Set)unfiltered;
      this.predicate = predicate;
   }

   /**
    * Rejected elements go to ArgumentChecks.reportInvalid, and false is returned if that call
    * returns; accepted ones are added to the delegate.
    */
   public final boolean add(Object element) {
      if (this.predicate.apply(element)) {
         return this.delegate.add(element);
      } else {
         ArgumentChecks.reportInvalid();
         return false;
      }
   }

   public final boolean addAll(Collection elements) {
      // Every element is checked before anything is added, so one rejected element leaves the
      // delegate unchanged.
      Iterator it = elements.iterator();

      while(it.hasNext()) {
         Object element = it.next();
         if (!this.predicate.apply(element)) {
            ArgumentChecks.reportInvalid();
            return false;
         }
      }

      return this.delegate.addAll(elements);
   }

   /**
    * Removes only elements that pass the predicate; rejected elements stay in the delegate and
    * stay hidden.
    */
   public final void clear() {
      Iterable iterable = this.delegate;
      // A delegate that is also a random access list is compacted in one pass and its tail cut
      // off. Example: for [m1, k1, m2, k2] where m passes, k1 moves to 0 and k2 to 1, to ends at
      // 2, and clearing from 2 leaves [k1, k2].
      if (iterable instanceof RandomAccess && iterable instanceof List) {
         List list = (List)iterable;
         ElementPredicate predicate = this.predicate;
         predicate.getClass();
         int to = 0;

         int from;
         for(from = 0; from < list.size(); ++from) {
            Object element = list.get(from);
            if (!predicate.apply(element)) {
               if (from > to) {
                  try {
                     list.set(to, element);
                  } catch (IllegalArgumentException | UnsupportedOperationException e) {
                     ListFilters.removeRemainingMatches(list, predicate, to, from);
                     return;
                  }
               }

               ++to;
            }
         }

         list.subList(to, list.size()).clear();
      } else {
         Iterator it = iterable.iterator();
         ElementPredicate predicate = this.predicate;
         predicate.getClass();

         while(it.hasNext()) {
            Object element = it.next();
            if (predicate.apply(element)) {
               it.remove();
            }
         }
      }

   }

   public final boolean contains(Object element) {
      Set set = (Set)this.delegate;
      set.getClass();
      boolean found;
      // A delegate that throws NullPointerException or ClassCastException for this element counts
      // as not containing it.
      try {
         found = set.contains(element);
      } catch (NullPointerException e) {
         found = false;
      } catch (ClassCastException e) {
         found = false;
      }

      // Being in the delegate is not enough: the element must also pass the predicate.
      return found ? this.predicate.apply(element) : false;
   }

   public final boolean containsAll(Collection collection) {
      Iterator it = collection.iterator();

      while(it.hasNext()) {
         Object element = it.next();
         if (!this.contains(element)) {
            return false;
         }
      }

      return true;
   }

   public final boolean equals(Object object) {
      return SetHelpers.setEquals(this, object);
   }

   public final int hashCode() {
      return SetHelpers.setHashCode(this);
   }

   public final boolean isEmpty() {
      Iterator it = this.delegate.iterator();
      ElementPredicate predicate = this.predicate;
      EmptyStrings.checkNotNull("predicate", predicate);
      boolean found = false;
      // Stops at the first passing element; index stays -1 only when none passes, and since found
      // stays false, the result is true exactly then.
      int index = 0;

      // index of the first matching element, or -1 when none matches
      while(true) {
         if (it.hasNext()) {
            if (!predicate.apply(it.next())) {
               ++index;
               continue;
            }
         } else {
            index = -1;
         }

         return !(index != -1 ? true : found);
      }
   }

   public final Iterator iterator() {
      Iterator iterator = this.delegate.iterator();
      iterator.getClass();
      ElementPredicate predicate = this.predicate;
      predicate.getClass();
      return new FilteringIterator(iterator, predicate);
   }

   public final boolean remove(Object element) {
      // Only elements visible through the filter are removed.
      return this.contains(element) && this.delegate.remove(element);
   }

   public final boolean removeAll(Collection collection) {
      Iterator itr = this.delegate.iterator();
      boolean changed = false;

      while(itr.hasNext()) {
         Object e = itr.next();
         // Hidden elements stay even when collection holds them.
         if (this.predicate.apply(e) && collection.contains(e)) {
            itr.remove();
            changed = true;
         }
      }

      return changed;
   }

   public final boolean retainAll(Collection collection) {
      Iterator itr = this.delegate.iterator();
      boolean changed = false;

      while(itr.hasNext()) {
         Object e = itr.next();
         // Hidden elements are kept whatever collection holds; only passing elements missing from
         // it are removed.
         if (this.predicate.apply(e) && !collection.contains(e)) {
            itr.remove();
            changed = true;
         }
      }

      return changed;
   }

   public final int size() {
      Iterator it = this.delegate.iterator();

      int result = 0;
      while(it.hasNext()) {
         Object element = it.next();
         if (this.predicate.apply(element)) {
            ++result;
         }
      }

      return result;
   }

   public final Object[] toArray() {
      // Goes through the filtering iterator, so the array holds passing elements only.
      return IteratorCollector.toList(this.iterator()).toArray();
   }

   public final Object[] toArray(Object[] array) {
      return IteratorCollector.toList(this.iterator()).toArray(array);
   }
}
