/*
 * Connection client for the module-install service: it supplies the descriptor, start action,
 * minimum APK version and feature list, reports that it uses dynamic lookup, and converts the
 * bound IBinder into a BinderClient. The constructor forwards everything to ServiceClient.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class ModuleInstallClient extends ServiceClient {
    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        } else {
            // A same-process BinderClient registered under the descriptor is reused; otherwise a
            // new BinderClient wraps the remote binder.
            IInterface local = iBinder.queryLocalInterface(getServiceDescriptor());
            if (local instanceof BinderClient) {
                return (BinderClient) local;
            }
            // This literal must stay equal to getServiceDescriptor's value, because the local
            // lookup above uses that method.
            return new BinderClient(iBinder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService", 1);
        }
    }

    @Override
    public final ModuleVersion[] getApiFeatures() {
        return ModuleInstallFeatures.ALL;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
    }

    @Override
    public final boolean usesDynamicLookup() {
        return true;
    }

    public ModuleInstallClient(Context context, Looper looper, int serviceId, SyncStore settings, ConnectionCallbacks connectionCallbacks, ConnectionListener connectionListener, int flags) {
        super(context, looper, serviceId, settings, connectionCallbacks, connectionListener, flags);
    }
}
