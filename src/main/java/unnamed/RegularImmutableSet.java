/*
 * Immutable hash set that keeps its elements in an ordered array for iteration and copying, and in
 * a separate open-addressed table for membership checks. The constructor takes both arrays, the
 * mask, the size and the hash ready-made. The shared EMPTY instance uses one zero-length array for
 * both.
 */
package unnamed;

import java.util.Iterator;

public final class RegularImmutableSet extends ArrayImmutableSet {
   public static final Object[] EMPTY_ARRAY = new Object[0];
   public static final RegularImmutableSet EMPTY;
   public final transient Object[] elements;
   /**
    * Precomputed set hash, returned by hashCode without being recalculated.
    */
   public final transient int hashCodeValue;
   public final transient Object[] table;
   /**
    * Applied on each probe step; the probe loop ends only on a match or an empty slot, so the
    * table must hold at least one null slot.
    */
   public final transient int tableMask;
   public final transient int size;

   static {
      Object[] object = EMPTY_ARRAY;
      EMPTY = new RegularImmutableSet(0, 0, 0, object, object);
   }

   public RegularImmutableSet(int hashCode, int mask, int size, Object[] elements, Object[] table) {
      this.elements = elements;
      this.hashCodeValue = hashCode;
      this.table = table;
      this.tableMask = mask;
      this.size = size;
   }

   public final int copyIntoArray(Object[] dst) {
      Object[] elements = this.elements;
      // Copies size elements to the start of dst, which must have room for that many.
      System.arraycopy(elements, 0, dst, 0, this.size);
      return this.size;
   }

   public final boolean contains(Object target) {
      // Null is never a member, and an empty table returns false without hashing.
      if (target != null) {
         Object[] table = this.table;
         if (table.length != 0) {
            int index = HashMixer.smear(target.hashCode());

            // open addressing: probe linearly, wrapping with the mask
            while(true) {
               index &= this.tableMask;
               Object candidate = table[index];
               if (candidate == null) {
                  break;
               }

               if (candidate.equals(target)) {
                  return true;
               }

               ++index;
            }
         }
      }

      return false;
   }

   public final int getElementCount() {
      return this.size;
   }

   public final int getOffset() {
      return 0;
   }

   public final int hashCode() {
      return this.hashCodeValue;
   }

   public final Iterator iterator() {
      // Iterates through the list view, so elements come in array order.
      return this.asList().listIterator(0);
   }

   public final Object[] internalArray() {
      return this.elements;
   }

   public final ArrayImmutableList createAsList() {
      return ArrayImmutableList.fromArray(this.size, this.elements);
   }

   public final int size() {
      return this.size;
   }
}
