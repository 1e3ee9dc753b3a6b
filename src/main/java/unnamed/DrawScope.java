/*
 * Drawing operations over a CanvasContext, with size and center read from that context. Positions
 * and sizes are longs that pack two floats, x in the high 32 bits and y in the low 32. Each static
 * helper takes a bitmask in which a set bit replaces one argument with a default before forwarding
 * to the interface method. drawLineWithBrush instead draws directly through a stroke paint cached
 * on the CanvasScope.
 */
package unnamed;

import android.graphics.Paint;

import kotlin.jvm.internal.Intrinsics;

public interface DrawScope extends DensityScope
{

    void drawLine(long start, long end, long color, float strokeWidth, int cap);
    void drawPath(GraphicSource source, ColorTransform colorTransform);
    default long getCenter() {
        return OffsetUtils.centerOf(getDrawContext().getSize());
    }
    void drawCircle(long color, float radius, long center);
    void drawRect(long color, long topLeft, long size, long cornerRadius, DrawStyle style);
    void drawPainter(ShapePath path, PaintSource source, float alpha, DrawStyle style, int blendMode);
    void drawOutline(OutlineShape outline, long topLeft, long size, DrawStyle style);
    void drawArc(long color, float startAngle, float sweepAngle, long topLeft, long size, DrawStyle style);
    default long getSize() {
        return getDrawContext().getSize();
    }
    void drawPathWithStyle(ShapePath path, long color, DrawStyle style, ColorTransform colorTransform);
    void drawImageRect(GraphicSource source, long srcOffset, long srcSize, long dstSize, float alpha, ColorTransform colorTransform, int filter);
    void drawImageWithOffset(PaintSource source, long topLeft, long size, long cornerRadius, float alpha, DrawStyle style);
    void drawImageShadow(PaintSource source, long topLeft, long size, float alpha, DrawStyle style);
    LayoutDirection getLayoutDirection();
    CanvasContext getDrawContext();
    void drawPointWithOffset(long color, long topLeft, long size, float alpha, int blendMode);

	static void drawLineWithBrush(NodeDrawScope scope, final PaintSource source, final long start, final long end, float strokeWidth, float alpha, final int mask) {
		// Bit 0x40 forces full opacity regardless of the alpha passed.
		if ((mask & 0x40) != 0x0) {
			alpha = 1.0f;
		}
		final CanvasScope canvasScope = scope.canvasScope;
		final DrawCanvas canvas = canvasScope.drawParams.canvas;
		PaintWrapper paint = canvasScope.strokePaint;
		// The stroke paint is created once and kept on canvasScope, so later calls reuse it and
		// must reset every property below.
		if (paint == null) {
			paint = PaintFactory.create();
			paint.setStyle(1);
			canvasScope.strokePaint = paint;
		}
		final Paint androidPaint = paint.paint;
		if (source != null) {
			source.applyTo(alpha, canvasScope.getSize(), paint);
		}
		else if (androidPaint.getAlpha() / 255.0f != alpha) {
			paint.setAlpha(alpha);
		}
		// Each remaining check overwrites state left on the shared paint by an earlier use, and
		// writes only when the value differs.
		if (!Intrinsics.areEqual(paint.colorFilter, null)) {
			paint.setColorFilter(null);
		}
		if (paint.blendMode != 3) {
			paint.setBlendMode(3);
		}
		if (androidPaint.getStrokeWidth() != strokeWidth) {
			paint.setStrokeWidth(strokeWidth);
		}
		if (androidPaint.getStrokeMiter() != 4.0f) {
			androidPaint.setStrokeMiter(4.0f);
		}
		if (paint.getStrokeCap() != 0) {
			paint.setStrokeCap(0);
		}
		if (paint.getStrokeJoin() != 0) {
			paint.setStrokeJoin(0);
		}
		if (!androidPaint.isFilterBitmap()) {
			paint.setFilterQuality(1);
		}
		canvas.drawLine(start, end, paint);
	}

	static void drawImageRectDefaults(final DrawScope drawScope, final GraphicSource source, final long srcSize, final long dstSize, float alpha, final ColorTransform colorTransform, int filter, final int mask) {
		// srcOffset is always 0; bit 0x10 uses srcSize as the destination size, 0x20 forces alpha
		// 1, and 0x200 sets filter to 1.
		drawScope.drawImageRect(source, 0L, srcSize, (mask & 0x10) != 0x0 ? srcSize : dstSize, (mask & 0x20) != 0x0 ? 1.0f : alpha, colorTransform, (mask & 0x200) != 0x0 ? 1 : filter);
	}

	static void drawCircleDefaults(final DrawScope drawScope, final long color, float radius, final long center, int mask) {
		// Bit 0x2 gives half the smaller side, so a 200 by 100 scope yields radius 50; bit 0x4
		// takes the scope center.
		drawScope.drawCircle(color, (mask & 0x2) != 0x0 ? SizeUtils.minDimension(drawScope.getSize()) / 2.0f : radius, (mask & 0x4) != 0x0 ? drawScope.getCenter() : center);
	}

	static void drawPathDefaults(final DrawScope drawScope, final GraphicSource source, final BlendColorTransform colorTransform, int mask) {
		drawScope.drawPath(source, (mask & 0x10) != 0x0 ? null : colorTransform);
	}
	
	static void drawImageWithOffsetDefaults(final NodeDrawScope scope, final PaintSource source, long topLeft, long size, final long cornerRadius, final DrawStyle style, final int mask) {
		final long offset = (mask & 0x2) != 0x0 ? 0L : topLeft;
		// Bit 0x4 sizes the image to reach the bottom-right corner, so size (100, 80) minus offset
		// (10, 20) gives (90, 60); alpha is always 1 here, and bit 0x20 selects FillStyle.
		scope.drawImageWithOffset(source, offset, (mask & 0x4) != 0x0 ? subtractOffsets(scope.canvasScope.getSize(), offset) : size, cornerRadius, 1.0f, (mask & 0x20) != 0x0 ? FillStyle.INSTANCE : style);
	}
	
	static void drawLineDefaults(final DrawScope drawScope, final long start, final long end, final long color, final float strokeWidth, final int cap, final int mask) {
		drawScope.drawLine(start, end, color, strokeWidth, (mask & 0x10) != 0x0 ? 0 : cap);
	}
	
	static void drawPainterDefaults(final DrawScope drawScope, final ShapePath path, final PaintSource source, float alpha, final StrokeStyle stroke, final int mask) {
		// Bit 0x20 chooses blend mode 3 when set and 0 otherwise, instead of keeping a passed
		// value.
		drawScope.drawPainter(path, source, (mask & 0x4) != 0x0 ? 1.0f : alpha, (mask & 0x8) != 0x0 ? FillStyle.INSTANCE : stroke, (mask & 0x20) != 0x0 ? 3 : 0);
	}

	static void drawImageShadowDefaults(final DrawScope drawScope, final PaintSource source, long topLeft, final long size, final float alpha, final DrawStyle style, final int mask) {
		final long offset = (mask & 0x2) != 0x0 ? 0L : topLeft;
		drawScope.drawImageShadow(source, offset, (mask & 0x4) != 0x0 ? subtractOffsets(drawScope.getSize(), offset) : size, (mask & 0x8) != 0x0 ? 1.0f : alpha, (mask & 0x10) != 0x0 ? FillStyle.INSTANCE : style);
	}

	static void drawPathWithStyleDefaults(final DrawScope drawScope, final ShapePath path, final long color, final DrawStyle style, final BlendColorTransform colorTransform, int mask) {
		drawScope.drawPathWithStyle(path, color, (mask & 0x8) != 0x0 ? FillStyle.INSTANCE : style, (mask & 0x10) != 0x0 ? null : colorTransform);
	}
	
	static void drawPointDefaults(final DrawScope drawScope, long color, long topLeft, final long size, float alpha, final int mask) {
		final long offset = (mask & 0x2) != 0x0 ? 0L : topLeft;
		// Uses the same offset and size rules as drawImageWithOffsetDefaults; 0x8 forces alpha 1
		// and 0x40 picks blend mode 3 over 0.
		drawScope.drawPointWithOffset(color, offset, (mask & 0x4) != 0x0 ? subtractOffsets(drawScope.getSize(), offset) : size, (mask & 0x8) != 0x0 ? 1.0f : alpha, (mask & 0x40) != 0x0 ? 3 : 0);
	}
	
	// Both values pack two floats (x in the high 32 bits, y in the low 32 bits)
	static long subtractOffsets(final long n, final long n2) {
		final float x = Float.intBitsToFloat((int)(n >> 32)) - Float.intBitsToFloat((int)(n2 >> 32));
		final float y = Float.intBitsToFloat((int)(n & 0xFFFFFFFFL)) - Float.intBitsToFloat((int)(n2 & 0xFFFFFFFFL));
		// The low half is masked so that a negative y's sign bits do not overwrite x in the high
		// half.
		return (long)Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xFFFFFFFFL;
	}
}
