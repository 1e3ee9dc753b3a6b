/*
 * Draws debug lines over a RecyclerView that uses a CarouselLayoutManager, one line for each entry
 * in items. On each draw it reloads the stroke width from a dimension resource and computes the
 * line color by blending magenta toward blue. The layout manager's F0() result then chooses the
 * line: one along x = 0 or one along y = 0, with its end points read from the manager's q field.
 * The manager is cast on every use, so the decoration only works on a RecyclerView whose layout
 * manager is a CarouselLayoutManager.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item decoration that draws a line for each keyline entry of the carousel, to check how the
 * carousel components are arranged.
 */
public final class CarouselDebugDecoration extends ItemDecorationBase {
  public final Paint linePaint = new Paint();
  public final List<KeylineEntry> items = Collections.unmodifiableList(new ArrayList<KeylineEntry>());

  public CarouselDebugDecoration() {
    linePaint.setStrokeWidth(5);
    linePaint.setColor(Color.MAGENTA);
  }

  @Override
  public void onDrawOver(
      Canvas c,
      RecyclerView parent,
      RecyclerState state) {
    super.onDrawOver(c, parent, state);

    // This width replaces the 5 set in the constructor on every draw, so the constructor value
    // never reaches the canvas.
    float width = parent.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);

    linePaint.setStrokeWidth(width);

    for (KeylineEntry keyline : items) {
      ThreadLocal cache = ColorBlending.CACHE;
      // Blend magenta towards blue by a ratio of zero
      float ratio = 0f;
      // With ratio 0, inverseRatio is 1, so each channel is pure magenta: alpha 255, red 255,
      // green 0, blue 255.
      float inverseRatio = 1.0f - ratio;
      float alpha = Color.alpha(Color.MAGENTA) * inverseRatio + Color.alpha(Color.BLUE) * ratio;
      float red = Color.red(Color.MAGENTA) * inverseRatio + Color.red(Color.BLUE) * ratio;
      float green = Color.green(Color.MAGENTA) * inverseRatio + Color.green(Color.BLUE) * ratio;
      float blue = Color.blue(Color.MAGENTA) * inverseRatio + Color.blue(Color.BLUE) * ratio;
      linePaint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
      // True draws the line at x = 0 from q.j() to q.f(); false draws it at y = 0 from q.g() to
      // q.h().
      if (((CarouselLayoutManager) parent.getLayoutManager()).F0()) {
        c.drawLine(
            0,
            ((CarouselLayoutManager) parent.getLayoutManager()).q.j(),
            0,
            ((CarouselLayoutManager) parent.getLayoutManager()).q.f(),
            linePaint);
      } else {
        c.drawLine(
            ((CarouselLayoutManager) parent.getLayoutManager()).q.g(),
            0,
            ((CarouselLayoutManager) parent.getLayoutManager()).q.h(),
            0,
            linePaint);
      }
    }
  }
}
