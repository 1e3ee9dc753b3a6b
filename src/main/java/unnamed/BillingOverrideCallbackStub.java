/*
 * Receives binder transactions for a billing-override callback interface and passes the one int
 * carried by each code-1 transaction to the wrapped callback.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;

public final class BillingOverrideCallbackStub extends BinderStub {
    public final BillingOverrideCallback callback;

    public BillingOverrideCallbackStub(BillingOverrideCallback overrideCallback) {
        super("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback", 3);
        callback = overrideCallback;
    }

    @Override
    public final boolean onTransact(Parcel parcel, int i) {
        // Transaction code 1 is the only one handled; any other code returns false without reading
        // the parcel.
        if (i != 1) {
            return false;
        }
        int readInt = parcel.readInt();
        int readMode = ParcelReader.readMode;
        int dataAvail = parcel.dataAvail();
        // Leftover bytes mean the parcel held more than the single expected int, so it is rejected
        // before the callback sees the value.
        if (dataAvail > 0) {
            throw new BadParcelableException(ConfigRegistry.concatInt(dataAvail, "Parcel data not fully consumed, unread size: "));
        }
        callback.onResult(readInt);
        return true;
    }
}
