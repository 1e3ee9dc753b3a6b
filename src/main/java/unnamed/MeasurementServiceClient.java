/*
 * Connection client for the measurement service: it names the binder descriptor and start action,
 * sets a minimum APK version, and turns the IBinder received on connection into an IInterface.
 * Construction forwards all arguments to ServiceRequest.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class MeasurementServiceClient extends ServiceRequest {
    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // queryLocalInterface returns the service object itself when it lives in this process
        // under this descriptor; it is used directly if it is a SessionService, otherwise calls go
        // through a MeasurementServiceProxy around the binder.
        IInterface local = binder.queryLocalInterface(getServiceDescriptor());
        if (local instanceof SessionService) {
            return (SessionService) local;
        } else {
            return new MeasurementServiceProxy(binder);
        }
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.measurement.START";
    }

    public MeasurementServiceClient(Context context, Looper looper, ClientSupervisor settings, ApiAvailability callbacks,
                                    int gravity, ConnectedCallbacks connectionCallbacks,
                                    ConnectionFailedCallbacks connectionFailedListener, String action) {
        super(context, looper, settings, callbacks, gravity, connectionCallbacks,
                connectionFailedListener, action);
    }
}
