/*
 * Saved state that adds one boolean after the parent's state. The flag is written as the int 1 or
 * 0 and read back in the same order. CREATOR is a StateCreator built with 2.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFlag extends SavedStateBase {
    public static final Parcelable.Creator<ParcelableFlag> CREATOR = new StateCreator(2);
    public boolean flag;

    public ParcelableFlag(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        boolean value = false;
        // Only exactly 1 reads as true; any other int gives false.
        if(parcel.readInt() == 1) {
            value = true;
        }
        this.flag = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The parent writes first because the reading constructor calls super before readInt, and
        // the two orders must match.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.flag ? 1 : 0);
    }

    /**
     * A state built from superState starts with flag false.
     */
    public ParcelableFlag(Parcelable superState) {
        super(superState);
    }
}
