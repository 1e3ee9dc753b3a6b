/*
 * Creates a platform back-invoked callback that wraps the given listener together with this
 * factory.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCallbackFactory extends BackInvokedCallbackFactoryBase {
   @Override
   public final OnBackInvokedCallback createCallback(LoadListener action) {
      return new BackInvokedCallbackImpl(this, action);
   }
}
