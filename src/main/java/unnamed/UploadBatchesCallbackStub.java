/*
 * Binder stub that receives the measurement service's upload-batches notification and forwards it
 * to a local UploadBatchesCallback by calling its run method.
 */
package unnamed;

import android.os.Parcel;

public final class UploadBatchesCallbackStub extends BinderStub
    implements IUploadBatchesCallback {
  public final UploadBatchesCallback callback;

  public UploadBatchesCallbackStub(MeasurementService service, UploadBatchesCallback callback) {
    super("com.google.android.gms.measurement.api.internal.IDynamiteUploadBatchesCallback");
    this.callback = callback;
  }

  // Transaction code 2 carries the upload-batches notification.
  @Override
  public final boolean dispatchTransact(int i, Parcel parcel, Parcel parcel2) {
    if (i == 2) {
      notifyUploadBatches();
      return true;
    }
    // Any other transaction code is reported as not handled.
    return false;
  }

  @Override
  public final void notifyUploadBatches() {
    callback.run();
  }
}
