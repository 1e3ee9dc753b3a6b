package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub class for flag retrieval services.
 * Handles transactions for flag initialization and getting flag values.
 */
public abstract class FlagBinderStub extends Binder implements IInterface {
    /**
     * Returns this binder as an IBinder.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Handles incoming binder transactions.
     *
     * @param code The transaction code.
     * @param data The parcel containing incoming data.
     * @param reply The parcel for the reply.
     * @param flags Additional flags for the transaction.
     * @return true if the transaction was handled, false otherwise.
     * @throws RemoteException If a remote error occurs.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean transacted = false;
        // 16777215 is IBinder.LAST_CALL_TRANSACTION; only codes up to it carry the interface token
        // checked below.
        if (code > 16777215) {
            // Codes above the user transaction range are handled by Binder itself
            transacted = super.onTransact(code, data, reply, flags);
        } else {
            // Enforce the interface descriptor to validate the transaction
            data.enforceInterface(getInterfaceDescriptor());
        }
        // A high code that Binder did not handle falls through to the switch, matches no case and
        // returns false.
        if (transacted) {
            return true;
        }
        // Every stub instance must also be a FlagStoreService, or this cast throws.
        FlagStoreApi api = (FlagStoreService) this;
        // Handle specific transaction codes
        switch (code) {
            case 1:
                api.init(RemoteBinderUtil.fromBinder(data.readStrongBinder()));
                // The no-exception header must precede any result so the caller reads it first.
                reply.writeNoException();
                return true;
            case 2:
                // Parcel reads are sequential, so arguments must be read in the order the caller
                // wrote them, name first.
                String name = data.readString();
                int parcelState = ParcelUtil.state;
                // The boolean default travels as an int; any nonzero value means true.
                boolean value = api.getBooleanFlagValue(name, data.readInt() != 0, data.readInt());
                reply.writeNoException();
                reply.writeInt(value ? 1 : 0);
                return true;
            case 3:
                int intVal = api.getIntFlagValue(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(intVal);
                return true;
            case 4:
                long longVal = api.getLongFlagValue(data.readString(), data.readLong(), data.readInt());
                reply.writeNoException();
                reply.writeLong(longVal);
                return true;
            case 5:
                String stringVal = api.getStringFlagValue(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeString(stringVal);
                return true;
            default:
                return false;
        }
    }
}
