/*
 * Scroll-into-view parent. It maps a rectangle from a layout's own coordinates to root coordinates
 * and asks the hosting Android view to show that area on screen.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public final class ViewBringIntoView implements ScrollIntoViewParent {
   public final OwnerNode node;

   public ViewBringIntoView(OwnerNode node) {
      this.node = node;
   }

   @Override
   public final Object bringChildIntoView(LayoutCoords coordinates, NoArgFunction rectProvider, ContinuationBase continuation) {
      View view = ViewLookup.findView(this.node);
      // The layout's local origin mapped to root coordinates is used as the offset for the
      // rectangle.
      long offset = coordinates.localToRoot(0L);
      RectValue rect = (RectValue)rectProvider.invoke();
      RectValue translated;
      // When the provider returns null, no scroll is requested.
      if(rect != null) {
         translated = rect.translate(offset);
      } else {
         translated = null;
      }

      if(translated != null) {
         // Float edges are truncated to int. Passing false lets the scroll animate instead of
         // jumping immediately.
         view.requestRectangleOnScreen(new Rect((int)translated.left, (int)translated.top, (int)translated.right, (int)translated.bottom), false);
      }

      // The method returns Unit at once and never suspends.
      return Unit.INSTANCE;
   }
}
