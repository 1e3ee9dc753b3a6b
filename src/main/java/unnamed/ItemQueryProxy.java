/*
 * Client side of one binder call: queryItems writes its arguments into a Parcel from
 * ServiceInterface, sends it as transaction code 4, and rebuilds a QueryResult array from the
 * reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ItemQueryProxy extends ServiceInterface {

    public ItemQueryProxy(IBinder remote, String interfaceName, int isFramework) {
        super(remote, interfaceName, isFramework);
    }

    public final QueryResult[] queryItems(RemoteBinderUtil oldCallback, RemoteBinderUtil newCallback, RemoteBinderUtil disconnectCallback, int cacheSize,  int start, int timeout, int url, int maxItems, int desiredCount, QueryOptions requestSize) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeStrongBinder(oldCallback);
        parcel.writeStrongBinder(newCallback);
        parcel.writeStrongBinder(disconnectCallback);
        parcel.writeInt(cacheSize);
        parcel.writeInt(start);
        parcel.writeInt(timeout);
        parcel.writeInt(url);
        parcel.writeInt(maxItems);
        parcel.writeInt(desiredCount);
        // The 1 is the usual AIDL marker for a non-null parcelable and precedes the QueryOptions,
        // so requestSize must not be null, and the write order here must match the remote side's
        // read order exactly.
        parcel.writeInt(1);
        requestSize.writeToParcel(parcel, 0);
        Parcel reply = transact(parcel, 4);
        QueryResult[] results = (QueryResult[]) reply.createTypedArray(QueryResult.CREATOR);
        reply.recycle();
        return results;
    }
}
