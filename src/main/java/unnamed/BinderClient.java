/*
 * Final subclass that forwards its binder, token and int unchanged to ServiceInterface.
 */
package unnamed;

import android.os.IBinder;

public final class BinderClient extends ServiceInterface {
    public BinderClient(IBinder bind, String token, int deathRecipient) {
        super(bind, token, deathRecipient);
    }
}
