/*
 * Runs one of three cancellation actions, chosen by kind. Kind 0 cancels a ScheduledFuture without
 * interrupting it, kind 1 passes the cause to an AnimationSpec, and any other kind disposes a
 * Handle. toString describes the same three cases.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancellationHandler implements CancelCallback {
   /**
    * Must match handle's runtime type; a mismatch throws ClassCastException when onCancel or
    * toString casts it.
    */
   public final int kind;
   public final Object handle;

   public CancellationHandler(int kind, Object handle) {
      this.kind = kind;
      this.handle = handle;
   }

   @Override
   public final void onCancel(Throwable cause) {
      int kind = this.kind;
      Object handle = this.handle;
      switch(kind) {
      case 0:
         ((ScheduledFuture)handle).cancel(false);
         break;
      case 1:
         AnimationSpec callback = (AnimationSpec)handle;
         callback.invoke(cause);
         break;
      default:
         ((Handle)handle).dispose();
      }

   }

   @Override
   public final String toString() {
      switch(this.kind) {
      case 0:
         StringBuilder futureText = new StringBuilder("CancelFutureOnCancel[");
         ScheduledFuture future = (ScheduledFuture)this.handle;
         return futureText.append(future) + "]";
      case 1:
         StringBuilder userText = new StringBuilder("CancelHandler.UserSupplied[");
         AnimationSpec callback = (AnimationSpec)this.handle;
         String simpleName = callback.getClass().getSimpleName();
         StringBuilder withName = userText.append(simpleName);
         // The hex address is of this handler, while the simple name comes from the wrapped
         // callback.
         String address = ObjectsHelper.hexAddress(this);
         return withName + "@" + address + "]";
      default:
         StringBuilder disposeText = new StringBuilder("DisposeOnCancel[");
         Handle disposable = (Handle)this.handle;
         return disposeText.append(disposable) + "]";
      }
   }
}
