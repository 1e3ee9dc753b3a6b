/*
 * Holds two separate helpers. One wraps a platform bitmap in an image painter with its packed size
 * and a filter quality. The other computes the cursor rectangle for a text offset, mirrored when
 * asked.
 */
package unnamed;

import android.graphics.Bitmap;

public abstract class GeometryUtils {
    public static ImagePainter createThumbnail(PlatformImage pageBitmap, int size) {
        Bitmap bitmap = pageBitmap.bitmap;
        // Width in the high 32 bits, height in the low 32 bits
        long imageSize = ((bitmap.getWidth() & 0xFFFFFFFFL) << 32)
                | (bitmap.getHeight() & 0xFFFFFFFFL);

        ImagePainter thumbnail = new ImagePainter(pageBitmap, imageSize);
        thumbnail.filterQuality = size;

        return thumbnail;
    }

    public static final RectValue computeBounds(
            DensityScope $this$computeBounds, int offset, TransformedTextValue transformedText,
            LayoutResult layoutResult, boolean mirrored, int containerWidth) {

        // With no layout result the zero rectangle is used, so the cursor sits at the origin.
        RectValue bounds = layoutResult != null
                ? layoutResult.getCursorRect(transformedText.offsetMapping.originalToTransformed(offset))
                : RectValue.ZERO;

        float rawLeft = bounds.left;
        float widthPx = $this$computeBounds.roundToPx(CursorDefaults.THICKNESS);

        // Mirroring reflects across the container: with width 100, raw left 10 and thickness 2,
        // the cursor runs from 88 to 90 instead of 10 to 12.
        float left = mirrored
                ? containerWidth - rawLeft - widthPx
                : rawLeft;

        float right = mirrored
                ? containerWidth - rawLeft
                : rawLeft + widthPx;

        return new RectValue(left, bounds.top, right, bounds.bottom);
    }
}
