/*
 * Keeps a scene root's layout suppressed only while a transition runs. Pause lifts suppression and
 * resume restores it, while cancel lifts it and sets a flag so the end callback does not repeat
 * that. At its end the listener removes itself from the transition.
 */
package unnamed;

import android.view.ViewGroup;

public final class ViewGroupTransitionListener extends TransitionListenerBase {
   public final ViewGroup sceneRoot;
   public boolean suppressed = false;

   public ViewGroupTransitionListener(ViewGroup sceneRoot) {
      this.sceneRoot = sceneRoot;
   }

   @Override
   public final void onTransitionEnd(Transition transition) {
      if (!this.suppressed) {
         CompatUtils.setLayoutSuppressed(this.sceneRoot, false);
      }

      transition.removeListener(this);
   }

   @Override
   public final void onTransitionPause() {
      CompatUtils.setLayoutSuppressed(this.sceneRoot, false);
   }

   @Override
   public final void onTransitionResume() {
      CompatUtils.setLayoutSuppressed(this.sceneRoot, true);
   }

   @Override
   public final void onTransitionCancel(Transition transition) {
      CompatUtils.setLayoutSuppressed(this.sceneRoot, false);
      this.suppressed = true;
   }
}
