/*
 * Holds a start and end time, a flag, an extras Bundle and a tag as a Parcelable. writeToParcel
 * writes each field under a numbered header inside an object header, and CREATOR is built by
 * ParcelableCreator.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelData extends AbstractParcelable {
    public static final Parcelable.Creator<ParcelData> CREATOR = new ParcelableCreator(15);
    public final long startMillis;
    public final long endMillis;
    public final boolean enabled;
    public final Bundle extras;
    public final String tag;

    public ParcelData(long startMillis, long endMillis, boolean enabled, Bundle extras, String tag) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.enabled = enabled;
        this.extras = extras;
        this.tag = tag;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned position must be passed to finishObjectHeader at the end, which closes the
        // object.
        int headerPos = ParcelWriter.beginObjectHeader(dest, 20293);
        // Each header gives the field number and its byte size: 8 for each long, and 4 for the
        // boolean, which is written as an int of 1 or 0.
        ParcelWriter.writeHeader(dest, 1, 8);
        dest.writeLong(this.startMillis);
        ParcelWriter.writeHeader(dest, 2, 8);
        dest.writeLong(this.endMillis);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(this.enabled ? 1 : 0);
        // The Bundle and the String use helpers that write their own headers, under field numbers
        // 7 and 8.
        ParcelWriter.writeBundle(dest, 7, this.extras);
        ParcelWriter.writeString(dest, 8, this.tag);
        ParcelWriter.finishObjectHeader(dest, headerPos);
    }
}
