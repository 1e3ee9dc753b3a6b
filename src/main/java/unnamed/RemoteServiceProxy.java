/*
 * Binder proxy that passes the remote IBinder, descriptor and code unchanged to ServiceInterface
 * and declares no members of its own.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends ServiceInterface implements RemoteServiceApi {
   public RemoteServiceProxy(IBinder remote, String descriptor, int code) {
      super(remote, descriptor, code);
   }
}
