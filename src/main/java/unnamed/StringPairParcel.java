/*
 * Parcelable holding two strings and an int, written in SafeParcel style under field numbers 1, 2
 * and 3.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPairParcel extends SafeParcelBase {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new SafeParcelCreator(1);

    public final String label;
    public final int priority;
    public final String detail;

    /**
     * Constructor order is label, detail, priority, matching field numbers 1, 2 and 3 in
     * writeToParcel.
     */
    public StringPairParcel(String label, String detail, int priority) {
        this.label = label;
        this.detail = detail;
        this.priority = priority;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The header value returned here is passed back to SafeParcelWriter.o once the last field
        // has been written.
        int header = SafeParcelWriter.n(out, 20293);
        SafeParcelWriter.h(out, 1, this.label);
        SafeParcelWriter.h(out, 2, this.detail);
        SafeParcelWriter.m(out, 3, 4);
        out.writeInt(this.priority);
        SafeParcelWriter.o(out, header);
    }
}
