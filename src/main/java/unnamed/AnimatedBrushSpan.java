/*
 * Text span that, on each draw-state update, applies a fixed alpha and a shader read from derived
 * state built around this span. The size state starts at the packed sentinel noted below.
 */
package unnamed;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class AnimatedBrushSpan extends CharacterStyle implements UpdateAppearance {
   public final float alpha;
   public final DerivedStateImpl shaderLazy;
   public final MutableValue size;
   public final ShaderPainter brush;

   public AnimatedBrushSpan(ShaderPainter brush, float alpha) {
      this.brush = brush;
      this.alpha = alpha;
      // size packed as two NaN floats, i.e. not known yet
      this.size = StateFactory.mutableState(new PackedSize(9205357640488583168L));
      this.shaderLazy = StateFactory.derivedState(new MultiTaskRunner(25, this));
   }

   public final void updateDrawState(TextPaint paint) {
      PaintUtils.setAlpha(paint, this.alpha);
      // The derived state is read on every draw-state update, so the shader is whatever its
      // computation yields at that moment.
      paint.setShader((Shader)this.shaderLazy.getValue());
   }
}
