/*
 * A Parcelable holding four ints and one long, written as a framed object in which each field gets
 * a numbered header with its size before its value.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class DateParcelable extends AbstractParcelable {
    /**
     * Instances are recreated from a Parcel by this CreatorFactory.
     */
    public static final Parcelable.Creator<DateParcelable> CREATOR = new CreatorFactory(15);

    public int firstValue;

    public int secondValue;

    public int thirdValue;

    public long longValue;

    public int fifthValue;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position goes to finishObjectHeader at the end, so these two calls must
        // surround every field write.
        int objectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        int firstValue = this.firstValue;
        // Fields use numbers 2 to 6, sized 4 for each int and 8 for the long, which matches the
        // bytes writeInt and writeLong emit.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(firstValue);
        int secondValue = this.secondValue;
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(secondValue);
        int thirdValue = this.thirdValue;
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(thirdValue);
        long longValue = this.longValue;
        ParcelWriter.writeHeader(parcel, 5, 8);
        parcel.writeLong(longValue);
        int fifthValue = this.fifthValue;
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeInt(fifthValue);
        ParcelWriter.finishObjectHeader(parcel, objectHeader);
    }
}
