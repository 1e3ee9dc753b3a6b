/*
 * An immutable value holding an extraction status, a file path, an offset, a remaining byte count
 * and a previous chunk number. equals, hashCode and toString all use exactly these five fields.
 */
package unnamed;

public final class SliceCheckpoint {

    public final int fileExtractionStatus;

    public final String filePath;

    public final long fileOffset;

    public final long remainingBytes;

    public final int previousChunk;

    public SliceCheckpoint(int fileExtractionStatus, String filePath, long fileOffset, long remainingBytes, int previousChunk) {
        this.fileExtractionStatus = fileExtractionStatus;
        this.filePath = filePath;
        this.fileOffset = fileOffset;
        this.remainingBytes = remainingBytes;
        this.previousChunk = previousChunk;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // filePath is compared null-safely, so two checkpoints with null paths and equal numbers
        // are equal.
        if (obj instanceof SliceCheckpoint) {
            SliceCheckpoint other = (SliceCheckpoint) obj;
            String path = this.filePath;
            if (this.fileExtractionStatus == other.fileExtractionStatus && (path == null ? other.filePath == null : path.equals(other.filePath)) && this.fileOffset == other.fileOffset && this.remainingBytes == other.remainingBytes && this.previousChunk == other.previousChunk) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String path = this.filePath;
        int pathHash = path == null ? 0 : path.hashCode();
        long remaining = this.remainingBytes;
        long offset = this.fileOffset;
        // Each step multiplies by 1000003 and XORs in the next field, so equal checkpoints always
        // hash alike. Each long is folded as its high half XOR its low half, as Long.hashCode
        // does: an offset of 4294967301, which is 2^32 + 5, contributes 1 ^ 5 = 4.
        return ((((((pathHash ^ ((this.fileExtractionStatus ^ 1000003) * 1000003)) * 1000003) ^ ((int) (offset ^ (offset >>> 32)))) * 1000003) ^ ((int) (remaining ^ (remaining >>> 32)))) * 1000003) ^ this.previousChunk;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SliceCheckpoint{fileExtractionStatus=");
        sb.append(this.fileExtractionStatus);
        sb.append(", filePath=");
        sb.append(this.filePath);
        sb.append(", fileOffset=");
        sb.append(this.fileOffset);
        sb.append(", remainingBytes=");
        sb.append(this.remainingBytes);
        sb.append(", previousChunk=");
        return StringUtils.appendToString(sb, this.previousChunk, "}");
    }
}
