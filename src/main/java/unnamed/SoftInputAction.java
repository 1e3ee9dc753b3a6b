/*
 * Four soft-input actions: start and stop input, show and hide the keyboard. getEntries exposes
 * them as a Kotlin EnumEntries list built once from values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SoftInputAction {
   StartInput,
   StopInput,
   ShowKeyboard,
   HideKeyboard;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
