/*
 * Keeps preference values in an insertion-ordered map keyed by PreferencesKey; equality, hashing
 * and copying treat byte arrays by content rather than identity. Writes go through putValue, which
 * first checks a restricted flag held in a CacheHolder and throws once it is set. Sets are stored
 * as unmodifiable sets and byte arrays as private copies, and toMap returns a read-only snapshot
 * with arrays copied again.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class MutablePreferences {
    public final LinkedHashMap map;
    public final CacheHolder state;

    public MutablePreferences(LinkedHashMap map, boolean restricted) {
        this.map = map;
        // The CacheHolder built here carries the restricted flag that checkNotReleased reads
        // before putValue changes the map.
        this.state = new CacheHolder(restricted);
    }

    public final Map toMap() {
        Iterable entries = (Iterable) this.map.entrySet();
        // The capacity passed to MapSizing comes from the entry count, with 10 as the fallback
        // given to sizeOrDefault, and it is never below 16.
        int capacity = MapSizing.capacity(CollectionSizing.sizeOrDefault(entries, 10));
        Map copy = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
            Object value = entry.getValue();
            OffsetPair pair;
            if (value instanceof byte[]) {
                // Byte arrays are copied, so the returned map shares no array with this object;
                // other values are shared as they are.
                byte[] bytes = (byte[]) value;
                pair = new OffsetPair(entry.getKey(), Arrays.copyOf(bytes, bytes.length));
            } else {
                pair = new OffsetPair(entry.getKey(), value);
            }
            copy.put(pair.first, pair.second);
        }
        return Collections.unmodifiableMap(copy);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof MutablePreferences)) {
            return false;
        }
        Map otherMap = ((MutablePreferences) obj).map;
        // The same map instance is equal at once; different sizes rule out equality, and two empty
        // maps of equal size are equal.
        if (otherMap == this.map) {
            return true;
        }
        if (otherMap.size() != this.map.size()) {
            return false;
        }
        if (otherMap.isEmpty()) {
            return true;
        }
        for (Map.Entry entry : (Set<Map.Entry>) otherMap.entrySet()) {
            Object ownValue = this.map.get(entry.getKey());
            // A missing key, or a key mapped to null here, counts as unequal. Because the sizes
            // already match, finding every key of the other map here with an equal value is
            // enough.
            if (ownValue == null) {
                return false;
            }
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                // Byte arrays compare by content, so {1,2} equals a separate {1,2}; a byte array
                // never equals a value that is not a byte array.
                if ((ownValue instanceof byte[]) && Arrays.equals((byte[]) value, (byte[]) ownValue)) {
                    continue;
                } else {
                    return false;
                }
            } else if (!Intrinsics.areEqual(value, ownValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Iterator it = this.map.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Object value = ((Map.Entry) it.next()).getValue();
            if (value instanceof byte[]) {
                // Arrays are hashed by content, so two arrays that equals treats as equal also
                // give the same hash.
                value = Arrays.hashCode((byte[]) value);
            }
            // Only values are summed, so keys do not affect the hash and order does not matter; a
            // large sum simply wraps around on overflow.
            i += value.hashCode();
        }
        return i;
    }

    @Override
    public final String toString() {
        // Formats one entry per line between braces, with entries joined by a comma and a newline.
        return ListUtils.joinToString((Iterable) this.map.entrySet(), ",\n", "{\n", "\n}", FormatterLambdas.ENTRY, 24);
    }

    public final void checkNotReleased() {
        // Returns quietly while the restricted flag is false; once it is set, every call throws
        // with the message below.
        if (!((AtomicBoolean) this.state.restricted).get()) {
            return;
        }
        ThrowHelpers.error("Do mutate preferences once returned to DataStore.");
    }

    public final void set(PreferencesKey preferencesKey, Object value) {
        preferencesKey.getClass();
        putValue(preferencesKey, value);
    }

    public final void putValue(PreferencesKey preferencesKey, Object value) {
        preferencesKey.getClass();
        checkNotReleased();
        Map entries = this.map;
        // A null value removes the key instead of storing null.
        if (value == null) {
            checkNotReleased();
            entries.remove(preferencesKey);
            return;
        }
        if (value instanceof Set) {
            // A set is stored as an unmodifiable set built by ListUtils.toSet, so the stored set
            // cannot be changed through that view.
            Set<?> frozenSet = Collections.unmodifiableSet(ListUtils.toSet((Iterable) (Set) value));
            frozenSet.getClass();
            value = frozenSet;
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // The array is copied so later writes to the caller's array do not change the stored
            // value.
            value = Arrays.copyOf(bytes, bytes.length);
        }
        entries.put(preferencesKey, value);
    }

    public MutablePreferences(boolean restricted) {
        // Starts from an empty insertion-ordered map.
        this(new LinkedHashMap(), restricted);
    }
}
