/*
 * Replaces its text with a pill. getSize reports the width of the text in the span's own typeface
 * and size, plus padding on both sides. draw paints a rounded rectangle of that width behind the
 * text, then draws the text shifted right by the padding.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in its own typeface and size on a rounded background (the "New" tag of a
 * FormLayout button): background colour, text colour, corner radius and side padding in pixels.
 */
public final class RoundedBackgroundSpan extends ReplacementSpan {
    public final Typeface typeface;
    public final float textSize;
    public final int backgroundColor;
    public final int textColor;
    public final float cornerRadius;
    public final float padding;

    public RoundedBackgroundSpan(Typeface typeface, float textSize, int backgroundColor, int textColor, float cornerRadius, float padding) {
        this.typeface = typeface;
        this.textSize = textSize;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.padding = padding;
    }

    /**
     * Works on a copy of the host paint, so the typeface and size changes stay out of the text
     * around the span.
     */
    private Paint textPaint(Paint base) {
        Paint paint = new Paint(base);
        paint.setTypeface(this.typeface);
        paint.setTextSize(this.textSize);
        return paint;
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is rounded to whole pixels: text 30.4 px wide with padding 6 reports 42.
        return Math.round(textPaint(paint).measureText(text, start, end) + this.padding * 2);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint textPaint = textPaint(paint);
        float width = textPaint.measureText(text, start, end);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The background covers only the ascent-to-descent band around baseline y, not top to
        // bottom, so extra line spacing stays uncovered.
        float textTop = y + metrics.ascent;
        float textBottom = y + metrics.descent;
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(this.backgroundColor);
        // The unrounded width is used here, so the rectangle can differ from getSize by up to half
        // a pixel.
        canvas.drawRoundRect(new RectF(x, textTop, x + width + this.padding * 2, textBottom), this.cornerRadius, this.cornerRadius, background);
        textPaint.setColor(this.textColor);
        canvas.drawText(text, start, end, x + this.padding, y, textPaint);
    }
}
