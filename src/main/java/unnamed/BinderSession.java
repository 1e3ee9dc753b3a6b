/*
 * A ServiceInterface subclass that passes the remote binder, descriptor and id to its parent
 * unchanged.
 */
package unnamed;

import android.os.IBinder;

public final class BinderSession extends ServiceInterface {
    public BinderSession(IBinder remote, String descriptor, int id) {
        super(remote, descriptor, id);
    }
}
