/*
 * Client-side binder proxy that asks a remote service to create a native detector. createDetector
 * writes the context binder, a presence marker and the options into a parcel, sends transaction 1,
 * and turns the binder in the reply into a detector proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class NativeBarcodeDetectorProxy extends ServiceInterface implements BarcodeDetectorCreator {
   public NativeBarcodeDetectorProxy(IBinder remote, String descriptor, int kind) {
      super(remote, descriptor, kind);
   }

   public final NativeDetectorProxy createDetector(RemoteBinderUtil context, EmailGivenAction options) throws RemoteException {
      Parcel data = this.obtainParcel();
      int marker = ParcelUtils.marker;
      data.writeStrongBinder(context);
      // 1 marks a non-null parcelable
      data.writeInt(1);
      options.writeToParcel(data, 0);
      Parcel reply = this.transact(data, 1);
      IBinder binder = reply.readStrongBinder();
      NativeDetectorProxy detector;
      // A null binder in the reply means no detector, and null is returned.
      if (binder == null) {
         detector = null;
      } else {
         // If the binder is in this process and already implements the interface, that local
         // object is used directly; otherwise a new proxy wraps it under the same descriptor.
         IInterface local = binder.queryLocalInterface("com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector");
         if (local instanceof NativeDetectorProxy) {
            detector = (NativeDetectorProxy)local;
         } else {
            detector = new NativeDetectorProxy(binder, "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector", 3);
         }
      }

      reply.recycle();
      return detector;
   }
}
