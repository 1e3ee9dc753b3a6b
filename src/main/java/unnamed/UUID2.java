/*
 * 128-bit identifier stored as two longs. It orders, compares and hashes by those halves and
 * prints as hyphenated hex. Serialization goes through UUID2Proxy: writeReplace substitutes a
 * proxy carrying both halves, and readObject rejects any stream that tries to rebuild UUID2
 * directly.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class UUID2 implements Comparable, Serializable {
    public static final UUID2 NIL = new UUID2(0, 0);

    public final long mostSigBits;

    public final long leastSigBits;

    public UUID2(long mostSigBits, long leastSigBits) {
        this.mostSigBits = mostSigBits;
        this.leastSigBits = leastSigBits;
    }

    // Instances are serialized through the proxy returned by writeReplace.
    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    /**
     * Copies both halves into a fresh proxy, which the stream holds in place of this object.
     */
    private Object writeReplace() {
        UUID2Proxy o = new UUID2Proxy();
        o.mostSigBits = mostSigBits;
        o.leastSigBits = leastSigBits;
        return o;
    }

    /**
     * Compares unsigned, high half first: a mostSigBits of -1 (all bits set) sorts after 1, where
     * signed order would put it first. A non-UUID2 argument fails the cast with
     * ClassCastException.
     */
    public int compareTo(Object other) {
        UUID2 o = (UUID2) other;
        if (this.mostSigBits != o.mostSigBits) {
            return Long.compareUnsigned(this.mostSigBits, o.mostSigBits);
        } else {
            return Long.compareUnsigned(this.leastSigBits, o.leastSigBits);
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof UUID2)) {
            return false;
        } else {
            UUID2 uuid = (UUID2) other;
            return this.mostSigBits == uuid.mostSigBits && this.leastSigBits == uuid.leastSigBits;
        }
    }

    /**
     * Folds the two halves together by xor; any value with equal halves, such as (5, 5), hashes to
     * 0.
     */
    public int hashCode() {
        return Long.hashCode(this.mostSigBits ^ this.leastSigBits);
    }

    // Hex groups of 8-4-4-4-12 digits separated by '-'.
    public String toString() {
        // The 36 bytes hold 32 hex digits plus the four separators at indexes 8, 13, 18 and 23.
        byte[] bytes = new byte[36];
        HexWriter.writeHex(this.mostSigBits, bytes, 0, 0, 4);
        bytes[8] = (byte) 45;
        HexWriter.writeHex(this.mostSigBits, bytes, 9, 4, 6);
        bytes[13] = (byte) 45;
        HexWriter.writeHex(this.mostSigBits, bytes, 14, 6, 8);
        bytes[18] = (byte) 45;
        HexWriter.writeHex(this.leastSigBits, bytes, 19, 0, 2);
        bytes[23] = (byte) 45;
        HexWriter.writeHex(this.leastSigBits, bytes, 24, 2, 8);
        return new String(bytes, TextCharsets.defaultCharset);
    }
}
