/*
 * Recolors an app bar's shape background on each animation frame. Each update blends the bar's x0
 * color with the tint list's default color by the animated fraction and writes the result as the
 * background's fill. It also tints the bar's y0 when the bar's z0 equals targetColor. The bar's s0
 * list and t0 collection are then walked.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

import com.google.android.material.appbar.AppBarLayout;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public final class AppBarColorAnimator implements ValueAnimator.AnimatorUpdateListener {
   public final AppBarLayout appBarLayout;
   public final ColorStateList tintStateList;
   public final ShapeBackground drawable;
   /**
    * Compared by value with the bar's z0; y0 follows the blended color only on a match.
    */
   public final Integer targetColor;

   public AppBarColorAnimator(AppBarLayout appBarLayout, ColorStateList tintStateList, ShapeBackground drawable, Integer targetColor) {
      this.appBarLayout = appBarLayout;
      this.tintStateList = tintStateList;
      this.drawable = drawable;
      this.targetColor = targetColor;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      AppBarLayout appBar = this.appBarLayout;
      AbstractCollection listenerSet = appBar.t0;
      ArrayList listeners = appBar.s0;
      // The animated value is cast to Float, so the driving animator must produce float values.
      float fraction = ((Float)animator.getAnimatedValue()).floatValue();
      int color = ColorMixer.blend(appBar.x0, fraction, this.tintStateList.getDefaultColor());
      // A single-color state list, so the fill shows the blended color in every state.
      ColorStateList colorList = ColorStateList.valueOf(color);
      ShapeBackground background = this.drawable;
      background.setFillColor(colorList);
      if (appBar.y0 != null) {
         Integer originalColor = appBar.z0;
         if (originalColor != null && originalColor.equals(this.targetColor)) {
            appBar.y0.setTint(color);
         }
      }

      if (!listeners.isEmpty()) {
         int size = listeners.size();
         int index = 0;
         while (index < size) {
            Object listener = listeners.get(index);
            index++;
            if (listener == null) {
               if (background.state.fillColor != null) {
                  throw null;
               }
               continue;
            }
            ListenerErrors.unsupported();
            return;
         }
      }

      if (!listenerSet.isEmpty()) {
         Iterator iterator = listenerSet.iterator();
         if (iterator.hasNext()) {
            throw JsonBuilder.unexpectedElement(iterator);
         }
      }
   }
}
