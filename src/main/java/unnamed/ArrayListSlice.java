/*
 * Read-only list view over a shared array that holds values in pairs: entry i is read from slot
 * offset + 2i, for length entries. The array is kept by reference and not copied, so later writes
 * to it show through the view.
 */
package unnamed;

import java.util.Objects;

public final class ArrayListSlice extends ReadOnlyList {
   public final transient Object[] elements;
   public final transient int offset;
   public final transient int length;

   public ArrayListSlice(Object[] elements, int offset, int length) {
      super(0);
      this.elements = elements;
      this.offset = offset;
      this.length = length;
   }

   @Override
   public final Object get(int index) {
      Bounds.checkElementIndex(index, this.length);
      // values are stored in pairs, so this view reads every second slot
      int slot = index + index + this.offset;
      Object element = this.elements[slot];
      // A null slot raises a NullPointerException instead of being returned.
      Objects.requireNonNull(element);
      return element;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
