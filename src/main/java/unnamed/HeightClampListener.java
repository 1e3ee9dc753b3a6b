/*
 * On each global layout pass, caps the view's height at the owner's maxHeight. A taller view gets
 * that height in its layout params and requests a new layout.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class HeightClampListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final View view;
   public final PopupFragment owner;

   public HeightClampListener(View view, PopupFragment owner) {
      this.view = view;
      this.owner = owner;
   }

   @Override
   public final void onGlobalLayout() {
      View view = this.view;
      if (view.getHeight() > this.owner.maxHeight) {
         view.getLayoutParams().height = this.owner.maxHeight;
         view.requestLayout();
      }

   }
}
