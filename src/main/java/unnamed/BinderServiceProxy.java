/*
 * Concrete ServiceInterface subclass that passes its binder, string and int unchanged to the
 * superclass.
 */
package unnamed;

import android.os.IBinder;

public final class BinderServiceProxy extends ServiceInterface {
    public BinderServiceProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
