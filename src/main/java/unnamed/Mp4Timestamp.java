/*
 * Immutable, parcelable record of an MP4 creation time, modification time and timescale, with
 * value equality, hashing and a readable string form. The Parcel constructor and writeToParcel
 * read and write the three longs in the same order, and both must keep that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class Mp4Timestamp implements ParcelableEntry {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Mp4Timestamp> CREATOR = new IndexedCreator(12);
    public final long creationTime;
    public final long modificationTime;
    public final long timescale;

    public Mp4Timestamp(long creationTime, long modificationTime, long timescale) {
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
        this.timescale = timescale;
    }

    /**
     * Reads creationTime, then modificationTime, then timescale; a different order from
     * writeToParcel would swap fields.
     */
    public Mp4Timestamp(Parcel parcel) {
        this.creationTime = parcel.readLong();
        this.modificationTime = parcel.readLong();
        this.timescale = parcel.readLong();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mp4Timestamp)) {
            return false;
        }
        Mp4Timestamp mp4Timestamp = (Mp4Timestamp) obj;
        if (this.creationTime != mp4Timestamp.creationTime || this.modificationTime != mp4Timestamp.modificationTime || this.timescale != mp4Timestamp.timescale) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds creationTime into a seed of 527, then modificationTime, then adds timescale's Long
        // hash; it covers exactly the fields equals compares, so equal timestamps hash equally.
        return Long.valueOf(this.timescale).hashCode() + StringUtils.combineHash(this.modificationTime, StringUtils.combineHash(this.creationTime, 527, 31), 31);
    }

    @Override
    public final String toString() {
        long creation = this.creationTime;
        long modification = this.modificationTime;
        long scale = this.timescale;
        StringBuilder sb = new StringBuilder("Mp4Timestamp: creation time=");
        sb.append(creation);
        sb.append(", modification time=");
        sb.append(modification);
        sb.append(", timescale=");
        sb.append(scale);
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.creationTime);
        parcel.writeLong(this.modificationTime);
        parcel.writeLong(this.timescale);
    }
}
