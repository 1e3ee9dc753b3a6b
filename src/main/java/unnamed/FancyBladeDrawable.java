/*
 * Animated drawable that draws a white stroked line across its bounds through the centre, plus two
 * blade images pivoting on that centre. Two endlessly repeating 800 ms animators report updates to
 * BladeUpdateListener objects. draw reads lineRotation and bladeAngle on every frame. start
 * launches both animators only when neither is running, and stop cancels both. Alpha and colour
 * filter go to both blades and the line paint alike.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dordanor.colorize.R;

public final class FancyBladeDrawable extends Drawable implements Animatable {
   public float animatedValue;
   public float lineRotation;
   public float bladeAngle;
   public final Drawable topBlade;
   public final Drawable bottomBlade;
   public final int minWidth;
   public final Paint linePaint;
   public final Path linePath;
   public final Rect bounds;
   public final ValueAnimator bladeAnimator;
   public final ValueAnimator lineAnimator;

   public FancyBladeDrawable(Context context) {
      super();
      Drawable drawable = context.getDrawable(R.drawable.fancy_anim_blade_top);
      // Calling getClass on a null drawable throws NullPointerException, so a missing resource
      // fails here rather than later.
      drawable.getClass();
      // mutate gives this drawable its own state, so the alpha and filter changes made later do
      // not spread to other users of the same resource.
      this.topBlade = drawable.mutate();
      drawable = context.getDrawable(R.drawable.fancy_anim_blade_bottom);
      drawable.getClass();
      this.bottomBlade = drawable.mutate();
      // getIntrinsicWidth never reports less than this rounded value.
      this.minWidth = Math.round(UiUtils.dipToPx(200.0F, context));
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(5.0F);
      this.linePaint = paint;
      this.linePath = new Path();
      this.bounds = new Rect();
      // Blades swing 0 to 25 degrees and back in each 800 ms cycle, repeating forever.
      ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 25.0F, 0.0F});
      animator.setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator());
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.addUpdateListener(new BladeUpdateListener(this, 0));
      this.bladeAnimator = animator;
      // The line turns linearly from 0 to 60 degrees in each 800 ms cycle and then restarts at 0.
      animator = ValueAnimator.ofFloat(new float[]{0.0F, 60.0F});
      animator.setDuration(800).setInterpolator(new LinearInterpolator());
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.addUpdateListener(new BladeUpdateListener(this, 1));
      this.lineAnimator = animator;
   }

   @Override
   public final void draw(Canvas canvas) {
      Rect rect = this.bounds;
      // Reusing one Rect avoids an allocation on every frame.
      this.copyBounds(rect);
      int centerX = rect.centerX();
      int centerY = rect.centerY();
      float x;
      canvas.save();
      x = (float)centerX;
      float y = (float)centerY;
      // Translate, rotate, translate back turns the canvas about the bounds' centre instead of its
      // origin.
      canvas.translate(x, y);
      canvas.rotate(this.lineRotation);
      canvas.translate(-x, -y);
      Path path = this.linePath;
      // The path is rebuilt each frame because the bounds can change between draws.
      path.reset();
      path.moveTo((float)rect.left, y);
      path.lineTo((float)rect.right, y);
      canvas.drawPath(path, this.linePaint);
      // The blades are drawn inside the outer save, so they turn with the line by lineRotation as
      // well as by their own ±bladeAngle.
      canvas.save();
      canvas.translate(x, y);
      // The top blade opens by minus bladeAngle and the bottom one by plus bladeAngle, so the two
      // spread apart symmetrically.
      canvas.rotate(-this.bladeAngle);
      Drawable blade = this.topBlade;
      // Bounds are relative to the centre pivot. For a 100×50 blade they are left -60, top -35,
      // right 40, bottom 15, so the pivot sits 60% across and 70% down the top blade.
      blade.setBounds((int)((double)blade.getIntrinsicWidth() * -0.6D), (int)((double)blade.getIntrinsicHeight() * -0.7D), (int)((double)blade.getIntrinsicWidth() * 0.4D), (int)((double)blade.getIntrinsicHeight() * 0.30000000000000004D));
      blade.draw(canvas);
      canvas.restore();
      canvas.save();
      canvas.translate(x, y);
      canvas.rotate(this.bladeAngle);
      blade = this.bottomBlade;
      // Mirrors the top blade vertically. For a 100×50 blade the bounds are -60, -15, 40, 35, so
      // the pivot is 30% down, where the bottom blade meets the top one.
      blade.setBounds((int)((double)blade.getIntrinsicWidth() * -0.6D), (int)((double)blade.getIntrinsicHeight() * -0.30000000000000004D), (int)((double)blade.getIntrinsicWidth() * 0.4D), (int)((double)blade.getIntrinsicHeight() * 0.7D));
      blade.draw(canvas);
      canvas.restore();
      canvas.restore();
   }

   @Override
   public final int getIntrinsicHeight() {
      // The two blades are stacked, so the height is the sum of their heights.
      return this.topBlade.getIntrinsicHeight() + this.bottomBlade.getIntrinsicHeight();
   }

   @Override
   public final int getIntrinsicWidth() {
      // The width is the widest of the two blades and minWidth.
      return Math.max(this.topBlade.getIntrinsicWidth(), Math.max(this.bottomBlade.getIntrinsicWidth(), this.minWidth));
   }

   @Override
   public final int getOpacity() {
      // -3 is PixelFormat.TRANSLUCENT, because the blades and the line leave parts of the bounds
      // uncovered.
      return -3;
   }

   @Override
   public final boolean isRunning() {
      boolean running;
      // The drawable counts as running while either animator runs.
      if(!this.bladeAnimator.isRunning() && !this.lineAnimator.isRunning()) {
         running = false;
      } else {
         running = true;
      }

      return running;
   }

   @Override
   public final void setAlpha(int alpha) {
      this.topBlade.setAlpha(alpha);
      this.bottomBlade.setAlpha(alpha);
      this.linePaint.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(ColorFilter filter) {
      this.topBlade.setColorFilter(filter);
      this.bottomBlade.setColorFilter(filter);
      this.linePaint.setColorFilter(filter);
   }

   @Override
   public final void start() {
      // The guard keeps a second start from restarting animators that are already going.
      if(!this.isRunning()) {
         this.bladeAnimator.start();
         this.lineAnimator.start();
      }

   }

   @Override
   public final void stop() {
      // Cancelling leaves lineRotation and bladeAngle at whatever values they last held.
      this.bladeAnimator.cancel();
      this.lineAnimator.cancel();
   }
}
