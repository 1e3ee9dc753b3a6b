/*
 * Supplies one value chosen by kind. Kinds 0, 1 and 2 return the view-model factory, store and
 * creation extras of a MagicMotionActivity target. Any other kind reads an EntryHolder target's
 * slots and returns them grouped by key as Rules.
 */
package unnamed;

import com.dordanor.genai.MagicMotionActivity;

import java.util.ArrayList;

public final class ViewModelAccessor implements ValueProvider {
   public final int kind;
   public final Object target;

   public ViewModelAccessor(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      Object target = this.target;
      switch(kind) {
         case 0:
            return ((MagicMotionActivity)target).getDefaultViewModelProviderFactory();
         case 1:
            return ((MagicMotionActivity)target).getViewModelStore();
         case 2:
            return ((MagicMotionActivity)target).getDefaultViewModelCreationExtras();
         default:
            // Groups the entries by their key; entries sharing a key are collected into a list.
            ArrayList entries = ((EntryHolder)target).entries;
            int size = entries.size();
            // The table is sized by the entry count, which is the most distinct keys the entries
            // can produce.
            RuleTable table = new RuleTable(size);
            size = entries.size();

            for(int i = 0; i < size; ++i) {
               Slot slot = (Slot)entries.get(i);
               Object value = slot;
               Object subKey = slot.subKey;
               int key = slot.key;
               Object mapKey;
               // A slot with a subKey is keyed by the pair, so key 4 with subKeys a and b lands in
               // two separate groups. Without a subKey, the boxed int alone is the key.
               if (subKey != null) {
                  mapKey = new JoinedKey(key, slot.subKey);
               } else {
                  mapKey = key;
               }

               int index = table.indexOf(mapKey);
               boolean absent;
               // A negative index means the key is missing and encodes its insertion position as
               // ~index.
               if (index < 0) {
                  absent = true;
               } else {
                  absent = false;
               }

               Object existing;
               if (absent) {
                  existing = null;
               } else {
                  existing = table.values[index];
               }

               // The first slot for a key is stored bare. The second wraps both in a two-slot
               // ValueList, and later ones are appended to it. Keys 4, 4, 7 give 4 mapped to a
               // list of two slots and 7 mapped to one slot.
               if (existing != null) {
                  if (existing instanceof ValueList) {
                     ValueList list = (ValueList)existing;
                     list.add(value);
                     value = list;
                  } else {
                     Object[] empty = Empties.EMPTY;
                     ValueList list = new ValueList(2);
                     list.add(existing);
                     list.add(value);
                     value = list;
                  }
               }

               if (absent) {
                  int insertIndex = ~index;
                  table.keys[insertIndex] = mapKey;
                  table.values[insertIndex] = value;
               } else {
                  table.values[index] = value;
               }
            }

            return new Rules(table);
      }
   }
}
