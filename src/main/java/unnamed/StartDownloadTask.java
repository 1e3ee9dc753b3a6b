/*
 * Sends a start-download request for a list of file ids to a bound download service as a raw
 * binder transaction. The request carries the caller's package name, the ids as a bundle list, the
 * extras as a bundle and a callback binder wrapping the result listener. If the transaction throws
 * RemoteException, the error is logged and reported to that listener instead.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;

public final class StartDownloadTask extends SafeRunnable {
    public final ArrayList fileIds;
    public final HashMap extras;
    public final ResultSink callback;
    public final ConfigBundle downloader;

    /**
     * The second listener goes to the SafeRunnable base, and the third becomes the callback for
     * results and failures.
     */
    public StartDownloadTask(ConfigBundle downloader, ResultSink listener2, ArrayList fileIds, HashMap extras, ResultSink listener3) {
        super(listener2);
        this.fileIds = fileIds;
        this.extras = extras;
        this.callback = listener3;
        this.downloader = downloader;
    }

    @Override
    public final void doWork() {

        ResultSink callback = this.callback;
        ArrayList fileIds = this.fileIds;
        ConfigBundle downloader = this.downloader;
        // This runs outside the try, so its exceptions propagate rather than being reported
        // through the callback.
        ArrayList list = ConfigBundle.toBundleList(fileIds);
        try {
            DownloadService service = downloader.serviceClient.service;
            String packageName = downloader.packageName;
            Bundle bundle = ConfigBundle.toBundle(this.extras);
            DownloadCallback task = new DownloadCallback(downloader, callback, downloader.sessionHandler, downloader.stateListener);

            // The cast requires the service to be a DownloadServiceProxy, or it throws
            // ClassCastException.
            BinderProxyBase proxy = (DownloadServiceProxy) service;
            final Parcel parcel = proxy.obtainData();
            // A Parcel carries no field names, so the write order (package name, typed list, flag,
            // bundle, binder) must match the order the receiving side reads.
            parcel.writeString(packageName);
            parcel.writeTypedList(list);
            int marker = ParcelHelper.MARKER;
            // The 1 written before the bundle marks it as present, following the usual convention
            // for a nullable Parcelable.
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
            parcel.writeStrongBinder(task);
            // Transaction code 2 selects which remote call the receiver runs.
            proxy.transact(parcel, 2);

        } catch (RemoteException remoteException) {
            ConfigBundle.LOG.error(remoteException, "startDownload(%s)", fileIds);
            // The remote error is wrapped in a RuntimeException before it is handed to the
            // callback.
            callback.setFailure(new RuntimeException(remoteException));
        }
    }
}
