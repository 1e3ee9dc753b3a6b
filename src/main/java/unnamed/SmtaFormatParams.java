/*
 * Metadata entry holding a capture frame rate and a temporal layer count, with value equality and
 * Parcel round-tripping.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SmtaFormatParams implements MetadataEntry {
    public static final Parcelable.Creator<SmtaFormatParams> CREATOR = new MetadataCreator(1);
    public final float captureFrameRate;
    public final int temporalLayerCount;

    public SmtaFormatParams(float captureFrameRate, int temporalLayerCount) {
        this.captureFrameRate = captureFrameRate;
        this.temporalLayerCount = temporalLayerCount;
    }

    public SmtaFormatParams(Parcel parcel) {
        // Reads in the same order that writeToParcel writes, float first then int; changing either
        // side alone corrupts the round trip.
        this.captureFrameRate = parcel.readFloat();
        this.temporalLayerCount = parcel.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SmtaFormatParams.class != o.getClass()) {
            return false;
        }
        SmtaFormatParams smtaFormatParams = (SmtaFormatParams) o;
        // The float is compared with ==, so equality is exact: 30.0f and 30.000002f are not equal.
        return this.captureFrameRate == smtaFormatParams.captureFrameRate && this.temporalLayerCount == smtaFormatParams.temporalLayerCount;
    }

    @Override
    public final int hashCode() {
        // 527 is 17 times 31; the float is combined through StringUtils.combineFloatHash and the
        // layer count is added at the end.
        return StringUtils.combineFloatHash(527, this.captureFrameRate, 31) + this.temporalLayerCount;
    }

    @Override
    public final String toString() {
        float frameRate = this.captureFrameRate;
        int layerCount = this.temporalLayerCount;
        StringBuilder sb = new StringBuilder("smta: captureFrameRate=");
        sb.append(frameRate);
        sb.append(", svcTemporalLayerCount=");
        sb.append(layerCount);
        // 240f and 4 print as smta: captureFrameRate=240.0, svcTemporalLayerCount=4.
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.captureFrameRate);
        parcel.writeInt(this.temporalLayerCount);
    }
}
