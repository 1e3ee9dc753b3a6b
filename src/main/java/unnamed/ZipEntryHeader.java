/*
 * A value type describing one archive entry (its name, size, compression method, two flags and raw
 * header bytes), with field-by-field equality, hashing and a readable toString.
 */
package unnamed;

import java.util.Arrays;

public final class ZipEntryHeader {
    public final String name;
    public final long size;
    public final int compressionMethod;
    public final boolean isPartial;
    public final boolean isEndOfArchive;
    public final byte[] headerBytes;

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ZipEntryHeader) {
            ZipEntryHeader zipEntryHeader = (ZipEntryHeader)object;
            // Names are compared null-safely and headerBytes by content with Arrays.equals, so two
            // headers built from separate but equal arrays are equal.
            return (this.name == null ? zipEntryHeader.name == null : this.name.equals(zipEntryHeader.name)) && this.size == zipEntryHeader.size && this.compressionMethod == zipEntryHeader.compressionMethod && this.isPartial == zipEntryHeader.isPartial && this.isEndOfArchive == zipEntryHeader.isEndOfArchive && Arrays.equals(this.headerBytes, zipEntryHeader.headerBytes);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int string = this.name == null ? 0 : this.name.hashCode();
        // Booleans hash to 1231 and 1237, as Boolean.hashCode does, and the long is folded as its
        // high word XOR its low word. Each field is mixed in with the multiplier 1000003, and the
        // array hash is XORed on outside that chain. Together this keeps equal objects at equal
        // hashes.
        int boolean_ = this.isPartial ? 1231 : 1237;
        long l = this.size;
        int boolean2 = this.isEndOfArchive ? 1231 : 1237;
        return Arrays.hashCode(this.headerBytes) ^ ((((((string ^ 1000003) * 1000003 ^ (int)(l >>> 32 ^ l)) * 1000003 ^ this.compressionMethod) * 1000003 ^ boolean_) * 1000003 ^ boolean2) * 1000003);
    }

    @Override
    public final String toString() {
        // The text begins with ZipEntry rather than the class name, and the header bytes are
        // printed element by element.
        return "ZipEntry{name=" + this.name + ", size=" + this.size + ", compressionMethod=" + this.compressionMethod + ", isPartial=" + this.isPartial + ", isEndOfArchive=" + this.isEndOfArchive + ", headerBytes=" + Arrays.toString(this.headerBytes) + "}";
    }

    public ZipEntryHeader(String string, long l, int n, boolean bl, boolean bl2, byte[] byArray) {
        this.name = string;
        this.size = l;
        this.compressionMethod = n;
        this.isPartial = bl;
        this.isEndOfArchive = bl2;
        this.headerBytes = byArray;
    }
}
