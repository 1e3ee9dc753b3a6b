/*
 * Parcelable pair of latitude and longitude, written inside an object header, each as a tagged
 * 8-byte double under field ids 2 and 3.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<LatLngParcelable> CREATOR = new ParcelCreator(4);
    public double latitude;
    public double longitude;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start position lets finishObjectHeader close the header once both fields are
        // written.
        int startObjectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        double latitude = this.latitude;
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeDouble(latitude);
        double longitude = this.longitude;
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeDouble(longitude);
        ParcelWriter.finishObjectHeader(parcel, startObjectHeader);
    }
}
