/*
 * Static helpers that append a rectangle or rounded rectangle to the Path held by a RectPath. The
 * PathHelper argument is cast to RectPath. Its RectF and radii array are created on first use and
 * reused by later calls. The winding direction is fixed to counterclockwise in both methods.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

public interface PathHelper {

    static void addRectToPath(PathHelper pathHelper, RectValue rect) {
        RotationDirection rotationDirection = RotationDirection.CounterClockwise;
        RectPath rectPath = (RectPath) pathHelper;
        float left = rect.left;
        float bottom = rect.bottom;
        float right = rect.right;
        float top = rect.top;
        // NaN coordinates are reported through GeometryLog.invalidArgument. If that call returns,
        // the rectangle is still added.
        if (Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(right) || Float.isNaN(bottom)) {
            GeometryLog.invalidArgument("Invalid rectangle, make sure no value is NaN");
        }
        // Created only once per RectPath and overwritten on each call.
        if (rectPath.rect == null) {
            rectPath.rect = new RectF();
        }
        RectF rectF = rectPath.rect;
        rectF.set(left, top, right, bottom);
        Path path = rectPath.path;
        RectF rectF2 = rectPath.rect;
        Path.Direction direction;
        // rotationDirection is always CounterClockwise here, so Path.Direction.CCW is chosen and
        // the other cases are not reached.
        switch (rotationDirection) {
            case CounterClockwise:
                direction = Path.Direction.CCW;
                break;
            case Clockwise:
                direction = Path.Direction.CW;
                break;
            default:
                ThrowHelpers.unexpectedBranch();
                return;
        }
        path.addRect(rectF2, direction);
    }

    /**
     * Unlike addRectToPath, this method does not check the bounds for NaN.
     */
    static void addRoundRectToPath(PathHelper pathHelper, RoundRectValue roundRect) {
        RotationDirection rotationDirection = RotationDirection.CounterClockwise;
        RectPath rectPath = (RectPath) pathHelper;
        if (rectPath.rect == null) {
            rectPath.rect = new RectF();
        }
        RectF rectF = rectPath.rect;
        rectF.set(roundRect.left, roundRect.top, roundRect.right, roundRect.bottom);
        if (rectPath.radii == null) {
            // Eight floats hold an x,y pair for each corner, in the order top-left, top-right,
            // bottom-right, bottom-left that Path.addRoundRect reads.
            rectPath.radii = new float[8];
        }
        float[] radii = rectPath.radii;
        // each corner radius packs x in the high and y in the low 32 bits
        long topLeft = roundRect.topLeftRadius;
        // For example, the packed value 0x40000000_3F800000 yields x = 2.0f from the high word and
        // y = 1.0f from the low word.
        radii[0] = Float.intBitsToFloat((int) (topLeft >> 32));
        // The mask keeps only the low 32 bits before they are reinterpreted as a float.
        radii[1] = Float.intBitsToFloat((int) (topLeft & 4294967295L));
        long topRight = roundRect.topRightRadius;
        radii[2] = Float.intBitsToFloat((int) (topRight >> 32));
        radii[3] = Float.intBitsToFloat((int) (topRight & 4294967295L));
        long bottomRight = roundRect.bottomRightRadius;
        radii[4] = Float.intBitsToFloat((int) (bottomRight >> 32));
        radii[5] = Float.intBitsToFloat((int) (bottomRight & 4294967295L));
        long bottomLeft = roundRect.bottomLeftRadius;
        radii[6] = Float.intBitsToFloat((int) (bottomLeft >> 32));
        radii[7] = Float.intBitsToFloat((int) (bottomLeft & 4294967295L));
        Path path = rectPath.path;
        RectF rectF2 = rectPath.rect;
        float[] radii2 = rectPath.radii;
        Path.Direction direction;
        switch (rotationDirection) {
            case CounterClockwise:
                direction = Path.Direction.CCW;
                break;
            case Clockwise:
                direction = Path.Direction.CW;
                break;
            default:
                ThrowHelpers.unexpectedBranch();
                return;
        }
        path.addRoundRect(rectF2, radii2, direction);
    }
}
