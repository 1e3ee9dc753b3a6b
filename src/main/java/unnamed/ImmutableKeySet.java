/*
 * Read-only key-set view backed by a CompactMap and a list slice of its keys. Membership asks the
 * map, iteration and array copying go through the slice, and size is the map's entry count.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableKeySet extends ImmutableSetBase {
   public final transient CompactMap map;
   public final transient ArrayListSlice keys;

   public ImmutableKeySet(CompactMap map, ArrayListSlice keys) {
      super(0);
      this.map = map;
      this.keys = keys;
   }

   @Override
   public final int copyIntoArray(Object[] destination) {
      return this.keys.copyIntoArray(destination);
   }

   @Override
   public final boolean contains(Object key) {
      // A key that the map maps to null counts as absent.
      return this.map.get(key) != null;
   }

   @Override
   public final Iterator iterator() {
      return this.keys.listIterator(0);
   }

   @Override
   public final int size() {
      return this.map.entryCount;
   }
}
