package unnamed;

import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.Quad;

/**
 * How well a shot was framed: the share of the thumbnail covered by the photos found in it.
 */
public final class ScoreUtils {
    private ScoreUtils() {
    }

    /**
     * 0 without quads or thumbnail area; a photo filling half the frame scores 0.5.
     */
    public static double scoreOf(AlgoUtils.ProcessingInfo info) {
        if (info == null || info.mQuads == null || info.thumbArea <= 0) {
            return 0;
        }
        double area = 0;
        for (Quad q : info.mQuads) {
            // Shoelace formula over the corners in order.
            area += Math.abs((q.x1 * q.y2 - q.x2 * q.y1) + (q.x2 * q.y3 - q.x3 * q.y2)
                    + (q.x3 * q.y4 - q.x4 * q.y3) + (q.x4 * q.y1 - q.x1 * q.y4)) / 2.0;
        }
        return Math.min(1.0, area / info.thumbArea);
    }
}
