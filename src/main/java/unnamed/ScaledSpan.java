/*
 * Span that either raises the text baseline or slants the glyphs by a given factor, depending on
 * mode.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class ScaledSpan extends MetricAffectingSpan {
    public final float factor;
    public final int mode;

    public ScaledSpan(float f, int i) {
        this.mode = i;
        this.factor = f;
    }

    /**
     * Drawing and measuring apply the same change, so the measured layout matches the drawn text.
     */
    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint tp) {
        switch (this.mode) {
            case 0:
                // The ascent is negative, so for an ascent of -20 and a factor of 0.5, ceil(-10)
                // is -10 and the baseline moves up by 10 pixels.
                tp.baselineShift += (int) (float) Math.ceil(tp.ascent() * this.factor);
                return;
            default:
                // Any mode other than 0 adds the factor to the current skew rather than replacing
                // it.
                tp.setTextSkewX(tp.getTextSkewX() + this.factor);
                return;
        }
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateMeasureState(TextPaint textPaint) {
        switch (this.mode) {
            case 0:
                textPaint.baselineShift += (int) (float) Math.ceil(textPaint.ascent() * this.factor);
                return;
            default:
                textPaint.setTextSkewX(textPaint.getTextSkewX() + this.factor);
                return;
        }
    }
}
