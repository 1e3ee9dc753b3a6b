/*
 * Forwards edits to a listener only while the shared slot's current reference is this very
 * instance, so a notifier that has been replaced in the slot stops passing changes on.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ConditionalNotifier {
   public final NotifierSlot currentRef;
   public final ValueChangeListener listener;

   public ConditionalNotifier(NotifierSlot currentRef, ValueChangeListener listener) {
      this.currentRef = currentRef;
      this.listener = listener;
   }

   public final void notifyIfCurrent(EditValue previous, EditValue current) {
      // only the notifier currently held by the slot forwards changes
      if (Intrinsics.areEqual((ConditionalNotifier)this.currentRef.current.get(), this)) {
         this.listener.onValueChanged(previous, current);
      }

   }
}
