/*
 * Lifecycle states in declaration order from DESTROYED to RESUMED, compared by that order in
 * isAtLeast.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LifecycleState {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final boolean isAtLeast(LifecycleState state) {
        // Throws NullPointerException on a null state; otherwise, for example,
        // RESUMED.isAtLeast(STARTED) is true because ordinal 4 is at least 3.
        state.getClass();
        return compareTo(state) >= 0;
    }
}
