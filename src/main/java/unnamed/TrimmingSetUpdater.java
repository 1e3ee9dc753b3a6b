/*
 * Update applied to a mutable preferences object that records key as the most recent entry,
 * keeping a running count and adding key to the set stored under setKey. When key is already the
 * last one recorded, it only re-files it if the store's entry no longer matches value. Otherwise,
 * when the count would reach 30, it first removes the lexicographically smallest string found in
 * any set-valued preference. Every path returns null.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TrimmingSetUpdater implements AnimationSpec {
    public final PreferenceKeys store;
    public final String key;
    public final String value;
    public final PreferenceKey setKey;

    public TrimmingSetUpdater(PreferenceKeys store, String key, String value, PreferenceKey setKey) {
        this.store = store;
        this.key = key;
        this.value = value;
        this.setKey = setKey;
    }

    @Override
    public final Object invoke(Object arg2) {
        PreferenceKeys store = this.store;
        String key = this.key;
        String value = this.value;
        PreferenceKey setKey = this.setKey;
        MutablePreferences accumulator = (MutablePreferences) arg2;
        Long zero = 0L;

        String recentKey = (String) Prefs.getOrDefault(accumulator, PreferenceKeys.LAST_KEY, "");
        // Repeat of the last key: nothing changes when the store has no entry or the entry's name
        // equals value; otherwise the entry is removed and key is added to the set.
        if (recentKey.equals(key)) {
            PreferenceKey valueKey = store.lookup(accumulator, key);
            if (valueKey == null || valueKey.name.equals(value)) {
                return null;
            }
            synchronized (store) {
                store.remove(accumulator, key);

                // The stored set is copied into a new HashSet and written back with putSet rather
                // than changed in place.
                HashSet keysExisting = new HashSet<>((Collection) Prefs.getOrDefault(accumulator, setKey, new HashSet<>()));
                keysExisting.add(key);
                accumulator.putSet(setKey, keysExisting);
            }
            return null;
        }
        PreferenceKey caseCountKey = PreferenceKeys.COUNT_KEY;
        long caseCount = (Long) Prefs.getOrDefault(accumulator, caseCountKey, zero);
        // Trims only when the count is exactly 29: storedCount 29 becomes 28 here and is written
        // back as 29 below, so the count stays at 29.
        if (caseCount + 1L == 30L) {
            // At the limit: drop the lexicographically smallest entry found in the stored sets
            synchronized (store) {
                long storedCount = (Long) Prefs.getOrDefault(accumulator, caseCountKey, zero);
                String bestKeyName = "";
                Set bestKeys = new HashSet<>();
                String smallest = null;

                for (Map.Entry entry : (Set<Map.Entry>) accumulator.asMap().entrySet()) {
                    if (entry.getValue() instanceof Set) {
                        Set entries = (Set) entry.getValue();
                        for (String candidate : (Set<String>) entries) {
                            // Keeps a candidate only if it is strictly smaller than the current
                            // smallest, so on ties the first one found wins.
                            if (smallest != null && smallest.compareTo(candidate) <= 0) {
                                continue;
                            }
                            bestKeyName = ((PreferenceKey) entry.getKey()).name;
                            smallest = candidate;
                            bestKeys = entries;
                        }
                    }
                }

                HashSet innerSet = new HashSet<>(bestKeys);
                innerSet.remove(smallest);

                accumulator.putSet(new PreferenceKey(bestKeyName), innerSet);
                caseCount = storedCount - 1L;
                accumulator.put(PreferenceKeys.COUNT_KEY, caseCount);
            }
        }
        HashSet keysExisting = new HashSet<>((Collection) Prefs.getOrDefault(accumulator, setKey, new HashSet<>()));
        keysExisting.add(key);
        accumulator.putSet(setKey, keysExisting);
        accumulator.put(PreferenceKeys.COUNT_KEY, caseCount + 1L);
        accumulator.put(PreferenceKeys.LAST_KEY, key);
        return null;
    }
}
