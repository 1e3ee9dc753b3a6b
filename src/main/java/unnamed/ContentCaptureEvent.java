/*
 * Immutable value holding an id, timestamp, event type and optional structure snapshot, with
 * equality, hashing and text output over all four fields.
 */
package unnamed;

public final class ContentCaptureEvent {
    public final int id;
    public final long timestamp;
    public final CaptureEventType type;
    public final StructureSnapshot structureCompat;

    public ContentCaptureEvent(int id, long timestamp, CaptureEventType type, StructureSnapshot structureCompat) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.structureCompat = structureCompat;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContentCaptureEvent)) {
            return false;
        }
        ContentCaptureEvent event = (ContentCaptureEvent) other;
        if (this.id != event.id) {
            return false;
        }
        if (this.timestamp != event.timestamp) {
            return false;
        }
        if (this.type != event.type) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.structureCompat, event.structureCompat)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int idHash = Integer.hashCode(this.id);
        int combined = HashUtils.combine(this.timestamp, idHash * 31, 31);
        int typeHash = this.type.hashCode();
        int structureHash = this.structureCompat == null ? 0 : this.structureCompat.hashCode();
        return (combined + typeHash) * 31 + structureHash;
    }

    @Override
    public final String toString() {
        int id = this.id;
        long timestamp = this.timestamp;
        CaptureEventType type = this.type;
        StructureSnapshot structure = this.structureCompat;
        StringBuilder builder = new StringBuilder();

        builder.append("ContentCaptureEvent(id=");
        builder.append(id);
        builder.append(", timestamp=");
        builder.append(timestamp);
        builder.append(", type=");
        builder.append(type);
        builder.append(", structureCompat=");
        builder.append(structure);
        builder.append(")");
        return builder.toString();
    }
}
