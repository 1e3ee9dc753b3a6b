package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Similar to {@link java.util.LinkedHashMap}, but we enforce three things:
 * <p>
 * 1. Keys and values must be non-null.
 * 2. Keys are iterated in the order they were put.
 * 3. Once the object is marked immutable, mutating operations are rejected.
 */
public final class FreezableMap extends LinkedHashMap<Object, Object> {
    public static final FreezableMap EMPTY;

    static {
        EMPTY = new FreezableMap();
        EMPTY.mutable = false;
    }

    /**
     * Flag indicating whether this map can be modified.
     */
    public boolean mutable;

    /**
     * Constructs a new empty instance.
     */
    public FreezableMap() {
        this.mutable = true;
    }

    /**
     * Constructs an instance with the same mappings as the specified map.
     */
    public FreezableMap(Map<?, ?> other) {
        super(other);
    }

    /**
     * Rejects the operation if the map is not mutable.
     */
    public final void checkMutable() {
        if (!mutable) {
            UnmodifiableErrors.raise();
        }
    }

    /**
     * Returns a mutable instance with the same mappings as this map.  The new map is guaranteed
     * to be distinct from this instance.
     */
    public final FreezableMap frozenCopy() {
        if (isEmpty()) {
            return new FreezableMap();
        } else {
            FreezableMap copy = new FreezableMap(this);
            copy.mutable = true;
            return copy;
        }
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return isEmpty() ? Collections.<Map.Entry<Object, Object>>emptySet() : super.entrySet();
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        Charset charset = TextCharsets.DEFAULT;
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<?, ?> m) {
        checkMutable();
        for (Object key : m.keySet()) {
            Charset charset = TextCharsets.DEFAULT;
            Objects.requireNonNull(key);
            Objects.requireNonNull(m.get(key));
        }
        super.putAll(m);
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        return super.remove(key);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Map) {
            Map<?, ?> other = (Map<?, ?>) o;
            if (this == other) {
                return true;
            }
            if (size() != other.size()) {
                return false;
            }

            for (Map.Entry<Object, Object> entry : entrySet()) {
                if (!other.containsKey(entry.getKey())) {
                    return false;
                }
                Object expected = entry.getValue();
                Object actual = other.get(entry.getKey());
                if (!(expected instanceof byte[] && actual instanceof byte[])
                        ? !expected.equals(actual) : !Arrays.equals((byte[]) expected,
                        (byte[]) actual)) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<Object, Object> entry : entrySet()) {
            Object key = entry.getKey();
            int keyHash;
            if (key instanceof byte[]) {
                byte[] bytes = (byte[]) key;
                Charset charset = TextCharsets.DEFAULT;
                keyHash = bytes.length;
                for (int i = 0; i < bytes.length; i++) {
                    keyHash = keyHash * 31 + bytes[i];
                }
                if (keyHash == 0) {
                    keyHash = 1;
                }
            } else {
                keyHash = key.hashCode();
            }
            Object value = entry.getValue();
            int valueHash;
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                Charset charset = TextCharsets.DEFAULT;
                valueHash = bytes.length;
                for (int i = 0; i < bytes.length; i++) {
                    valueHash = valueHash * 31 + bytes[i];
                }
                if (valueHash == 0) {
                    valueHash = 1;
                }
            } else {
                valueHash = value.hashCode();
            }
            hash += keyHash ^ valueHash;
        }
        return hash;
    }
}
