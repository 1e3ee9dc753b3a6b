/*
 * Static helpers that route window insets through listeners kept in view tags and compute system
 * window insets for a wrapped value.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.dordanor.colorize.R;

public abstract class WindowInsetsHelper {

   public static void dispatchApplyWindowInsets(WindowInsets insets, View view) {
      // The listener comes from the tag_window_insets_animation_callback tag; when no tag is set,
      // nothing is called.
      View.OnApplyWindowInsetsListener listener = (View.OnApplyWindowInsetsListener)view.getTag(R.id.tag_window_insets_animation_callback);
      if (listener != null) {
         listener.onApplyWindowInsets(view, insets);
      }

   }

   public static InsetsWrapper computeInsets(View view, InsetsWrapper insets, Rect rect) {
      WindowInsets platformInsets = insets.toWindowInsets();
      // When the wrapper has no platform insets, rect is emptied and the same wrapper is returned
      // unchanged.
      if (platformInsets != null) {
         return InsetsWrapper.wrap(view, view.computeSystemWindowInsets(platformInsets, rect));
      } else {
         rect.setEmpty();
         return insets;
      }
   }

   public static void installCompatListener(View view, InsetsListener listener) {
      InsetsListenerAdapter adapter = null;
      if (listener != null) {
         adapter = new InsetsListenerAdapter(view, listener);
      }

      // Below API 30 the adapter, or null when listener is null, is also stored under
      // tag_on_apply_window_listener.
      if (Build.VERSION.SDK_INT < 30) {
         view.setTag(R.id.tag_on_apply_window_listener, adapter);
      }

      // The view's own listener is replaced only when no tag_compat_insets_dispatch tag is set;
      // with a null listener it falls back to the animation-callback tag, which may itself be
      // null.
      if (view.getTag(R.id.tag_compat_insets_dispatch) == null) {
         if (adapter != null) {
            view.setOnApplyWindowInsetsListener(adapter);
         } else {
            view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener)view.getTag(R.id.tag_window_insets_animation_callback));
         }
      }

   }
}
