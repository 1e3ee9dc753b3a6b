/*
 * A parcelable record of a name, a timestamp and a type. writeToParcel writes them as tagged
 * fields 1, 2 and 3 inside an object header whose starting position is later used to close it;
 * CREATOR reads records back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord extends AbstractParcelable {

    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new CreatorFactory(1);

    public final String name;
    public final long timestamp;
    public final int type;

    public ParcelableRecord(int type, long timestamp, String name) {
        this.name = name;
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int pos = ParcelWriter.beginObjectHeader(out, 20293);
        ParcelWriter.writeString(out, 1, this.name);

        // Each header gives the field number and its byte size: 8 for the long timestamp, 4 for
        // the int type.
        ParcelWriter.writeHeader(out, 2, 8);
        out.writeLong(timestamp);

        ParcelWriter.writeHeader(out, 3, 4);
        out.writeInt(type);

        ParcelWriter.finishObjectHeader(out, pos);
    }
}
