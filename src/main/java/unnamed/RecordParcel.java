/*
 * Parcelable record of five strings and two Attachment values, with its CREATOR built by
 * CreatorFactory(17).
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecordParcel extends AbstractParcelable {
    public static final Parcelable.Creator<RecordParcel> CREATOR = new CreatorFactory(17);

    public String name;
    public String email;
    public String phone;
    public String address;
    public String notes;
    public Attachment primaryImage;
    public Attachment secondaryImage;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader returns the start position that finishObjectHeader needs to close the
        // object, so every field write stays between the two calls, tagged with ids 2 to 8 in
        // field order.
        int begin = ParcelWriter.beginObjectHeader(parcel, 20293);

        // Write fields
        ParcelWriter.writeString(parcel, 2, this.name);
        ParcelWriter.writeString(parcel, 3, this.email);
        ParcelWriter.writeString(parcel, 4, this.phone);
        ParcelWriter.writeString(parcel, 5, this.address);
        ParcelWriter.writeString(parcel, 6, this.notes);
        ParcelWriter.writeParcelable(parcel, 7, this.primaryImage, i);
        ParcelWriter.writeParcelable(parcel, 8, this.secondaryImage, i);

        ParcelWriter.finishObjectHeader(parcel, begin);
    }
}
