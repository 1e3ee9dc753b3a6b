package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;

/** Rectangle helpers of the face enhancement. */
public final class RectUtils {
    /** Puts left before right and top before bottom. */
    public static void normalizeRectF(RectF rect) {
        rect.sort();
    }

    public static void normalizeRect(Rect rect) {
        rect.sort();
    }

    /** Makes rect a square around its centre, its side the longer side. */
    public static void makeSquare(Rect rect) {
        int side = Math.max(rect.width(), rect.height());
        int cx = rect.centerX();
        int cy = rect.centerY();
        rect.set(cx - side / 2, cy - side / 2, cx - side / 2 + side, cy - side / 2 + side);
    }

    /** Makes rect a square around its centre, its side the longer side (PhotoTagPanel face crops). */
    public static void squareUp(RectF rect) {
        float side = Math.max(rect.width(), rect.height());
        float cx = rect.centerX();
        float cy = rect.centerY();
        rect.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
    }

    /** Scales all four edges by scale (about the origin). */
    public static void scaleRect(Rect rect, float scale) {
        rect.set(Math.round(rect.left * scale), Math.round(rect.top * scale), Math.round(rect.right * scale), Math.round(rect.bottom * scale));
    }
}
