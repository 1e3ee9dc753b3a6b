/*
 * Builds a path from straight segments while tracking the current point and heading in degrees.
 * lineTo appends a LineOperation to segments, which applyTo replays onto an android Path through a
 * Matrix. lineTo also adds shadow elements to arcs: a turn arc from rotateTo when the heading
 * change allows one, then a LineShadow for the segment. reset clears both lists and sets the start
 * point and heading, and the constructor starts at (0, 0) facing 270.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public final class VectorPathBuilder {
    public float initialAngle;
    public final ArrayList segments;
    public final ArrayList arcs;
    public float currentX;
    public float currentY;
    public float currentAngle;
    public float endAngle;

    public VectorPathBuilder() {
        this.segments = new ArrayList();
        this.arcs = new ArrayList();
        reset(0.0f, 270.0f, 0.0f);
    }

    /**
     * The turn is measured as (target - current + 360) % 360. From 270 to 0 this gives 90 and adds
     * an arc whose bounds collapse to the current point. From 0 to 270 it gives 270, which is
     * above 180, so no arc is added and the heading is left unchanged.
     */
    public final void rotateTo(float f) {
        float previousAngle = this.currentAngle;
        if (previousAngle != f) {
            float df = ((f - previousAngle) + 360.0f) % 360.0f;
            if (df > 180.0f) {
                return;
            }
            float f2 = this.currentX;
            ArcOperation arcData = new ArcOperation(f2, this.currentY, f2, this.currentY);
            arcData.startAngle = this.currentAngle;
            arcData.sweepAngle = df;
            ArcShadow arcElement = new ArcShadow(arcData);
            this.arcs.add(arcElement);
            this.currentAngle = f;
        }
    }

    public final void applyTo(Matrix matrix, Path path) {
        ArrayList arrayList = this.segments;
        int n = arrayList.size();
        for (int i = 0; i < n; i++) {
            PathOperation element = (PathOperation) arrayList.get(i);
            element.applyToPath(matrix, path);
        }
    }

    public final void lineTo(final float f, final float f2) {
        LineOperation line = new LineOperation();
        line.x = f;
        line.y = f2;
        this.segments.add(line);
        LineShadow pathArc = new LineShadow(line, this.currentX, this.currentY);
        // The heading becomes the segment's angle plus 270. It is assigned after the shadow is
        // added, even when rotateTo skipped the turn.
        float angle = pathArc.getAngle() + 270.0f;
        float exportAngle = pathArc.getAngle() + 270.0f;
        rotateTo(angle);
        this.arcs.add(pathArc);
        this.currentAngle = exportAngle;
        this.currentX = f;
        this.currentY = f2;
    }

    /**
     * The start point is (0, maxAngleRange). endAngle wraps startDelay + endDelay with % 360, so
     * 270 and 180 give 90.
     */
    public final void reset(float maxAngleRange, float startDelay, float endDelay) {
        this.initialAngle = maxAngleRange;
        this.currentX = 0.0f;
        this.currentY = this.initialAngle;
        this.currentAngle = startDelay;
        this.endAngle = (startDelay + endDelay) % 360.0f;
        this.segments.clear();
        this.arcs.clear();
    }
}
