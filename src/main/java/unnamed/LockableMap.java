/*
 * A LinkedHashMap that can be locked. Each mutator calls checkMutable, which calls
 * ErrorHelper.throwUnsupported when mutable is false. put and putAll reject null keys and values,
 * and equals and hashCode compare byte[] values by content through deepHash. EMPTY is a shared
 * locked instance, and mutableCopy gives editable copies.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class LockableMap<K, V> extends LinkedHashMap<K, V> {
    public static final LockableMap<Object, Object> EMPTY;
    /**
     * Set to true by the no-arg constructor; the map-copying constructor leaves it at Java's
     * default of false.
     */
    public boolean mutable;

    static {
        LockableMap<Object, Object> lockableMap = new LockableMap<>();
        lockableMap.mutable = false;
        EMPTY = lockableMap;
    }

    public LockableMap() {
        this.mutable = true;
    }

    public LockableMap(Map<K, V> map) {
        super(map);
    }

    public final LockableMap<K, V> mutableCopy() {
        // An empty source yields a fresh mutable map without copying anything.
        if (this.isEmpty()) {
            return new LockableMap<>();
        }
        LockableMap lockableMap = new LockableMap((Map)this);
        // A map built by the copying constructor starts locked, so the flag is set explicitly.
        lockableMap.mutable = true;
        return lockableMap;
    }

    public final void checkMutable() {
        if (this.mutable) {
            return;
        }
        ErrorHelper.throwUnsupported();
    }

    @Override
    public final void clear() {
        this.checkMutable();
        super.clear();
    }

    @Override
    public final Set entrySet() {
        // An empty map hands out Collections.EMPTY_SET instead of a live view of itself.
        if (this.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return super.entrySet();
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof Map) {
            Map map = (Map)object;
            if (this == map) {
                return true;
            }
            if (this.size() != map.size()) {
                return false;
            }
            Iterator iterator = this.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // A key missing from the other map ends the comparison with false.
                if (map.containsKey(entry.getKey())) {
                    Object value = entry.getValue();
                    Object other = map.get(entry.getKey());
                    // Byte arrays are compared element by element. Other values use equals, which
                    // relies on them being non-null as put and putAll require.
                    boolean same = value instanceof byte[] && other instanceof byte[] ? Arrays.equals((byte[])value, (byte[])other) : value.equals(other);
                    if (same) continue;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        Iterator iterator = this.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // Each entry adds deepHash(key) XOR deepHash(value), matching the Map hashCode scheme
            // while hashing byte arrays by content to stay consistent with equals.
            hash += LockableMap.deepHash(entry.getKey()) ^ LockableMap.deepHash(entry.getValue());
        }
        return hash;
    }

    @Override
    public final V put(K k, V v) {
        this.checkMutable();
        Objects.requireNonNull(k);
        Objects.requireNonNull(v);
        return super.put(k, v);
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> map) {
        this.checkMutable();
        // Every key and value is checked before super.putAll runs, so a null anywhere stops the
        // call before any entry is added.
        Iterator<? extends K> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            K k = iterator.next();
            Objects.requireNonNull(k);
            Objects.requireNonNull(map.get(k));
        }
        super.putAll(map);
    }

    @Override
    public final V remove(Object object) {
        this.checkMutable();
        return (V)super.remove(object);
    }

    public static int deepHash(Object object) {
        if (object instanceof byte[]) {
            byte[] bytes = (byte[])object;
            int length = bytes.length;
            // The hash is seeded with the array length. For {1, 2}, 2 becomes 2*31+1=63, then
            // 63*31+2=1955.
            int hash = length;
            for (int i = 0; i < length; ++i) {
                hash = hash * 31 + bytes[i];
            }
            // A zero result is replaced by 1, so an empty array hashes to 1.
            if (hash == 0) {
                hash = 1;
            }
            return hash;
        }
        if (object instanceof NumberedEnum) {
            // NumberedEnum values cannot be hashed here, and the return of 0 is reached only if
            // throwUnsupported returns.
            ErrorHelper.throwUnsupported();
            return 0;
        }
        return object.hashCode();
    }
}
