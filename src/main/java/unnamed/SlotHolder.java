/*
 * Wraps one SimpleArrayMap in a final field set at construction.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;

public final class SlotHolder {
   public final SimpleArrayMap slot;

   public SlotHolder(SimpleArrayMap slot) {
      this.slot = slot;
   }
}
