/*
 * Draws a vector path with an optional fill and stroke, trimmed to a fraction of its length. When
 * dirty, pathData is converted into sourcePath. updatePath then sets renderPath, either to
 * sourcePath itself when untrimmed or to a separate path made of measured segments. draw rebuilds
 * paths only when dirty or pendingInvalidate is set, fills before stroking, and reuses the stroke
 * style until pathDirty is set. Code that changes path data, trim values or stroke settings must
 * set the matching flag.
 */
package unnamed;

import android.graphics.Path;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TrimPathPainter extends VectorNode {

    /**
     * Start of the visible part as a fraction of length; 0 together with trimEnd 1 means no
     * trimming.
     */
    public float trimStart;

    public float trimEnd;

    /**
     * Makes the next draw rerun updatePath without converting pathData again.
     */
    public boolean pendingInvalidate;

    public float trimOffset;

    /**
     * Makes the next draw convert pathData into sourcePath before trimming.
     */
    public boolean dirty;

    public float strokeAlpha;

    public float miterLimit;

    /**
     * Makes the next stroked draw rebuild cachedStrokePath from the stroke fields.
     */
    public boolean pathDirty;

    public BaseBrush strokeBrush;

    /**
     * Either the very same object as sourcePath, or a separate path that holds the trimmed
     * segments.
     */
    public RectPath renderPath;

    public BaseBrush fillBrush;

    public final LazyContract pathMeasure;

    public StrokeStyle cachedStrokePath;

    public float strokeWidth;

    public List pathData;

    public int strokeCap;

    public float fillAlpha;

    public int strokeJoin;

    public final RectPath sourcePath;

    public TrimPathPainter() {
        this.fillAlpha = 1.0f;

        int fillType = VectorDefaults.DEFAULT_FILL_TYPE;
        this.pathData = Default.INSTANCE;
        this.strokeAlpha = 1.0f;
        this.strokeCap = 0;
        this.strokeJoin = 0;
        this.miterLimit = 4.0f;
        this.trimEnd = 1.0f;
        this.dirty = true;
        this.pathDirty = true;
        RectPath path = Paths.create();
        this.sourcePath = path;
        this.renderPath = path;
        // Created lazily with no synchronization, so the painter must be used from a single
        // thread.
        this.pathMeasure = LazyFactory.create(ThreadSafetyMode.NONE, Lambdas.NEW_PATH_MEASURE);
    }

    @Override
    public final void draw(DrawScope scope) {
        if (this.dirty) {
            PathNodes.toPath(this.pathData, this.sourcePath);
            this.updatePath();
        } else {
            if (this.pendingInvalidate) {
                this.updatePath();
            }
        }
        // Both flags are cleared only after the path work above has finished.
        this.dirty = false;
        this.pendingInvalidate = false;
        BaseBrush brush = this.fillBrush;

        // The last argument marks which parameters keep their default values
        if (brush != null) {
            // Fill is drawn before stroke, so the stroke lies on top.
            DrawScope.drawPainterDefaults(scope, this.renderPath, brush, this.fillAlpha, null, 56);
        }

        brush = this.strokeBrush;

        if (brush != null) {
            StrokeStyle stroke = this.cachedStrokePath;

            // The stroke style is rebuilt only when flagged or when none exists yet.
            if (this.pathDirty || stroke == null) {
                float width = this.strokeWidth;
                float miter = this.miterLimit;

                int cap = this.strokeCap;
                int join = this.strokeJoin;

                stroke = new StrokeStyle(width, miter, cap, join, 16);
                this.cachedStrokePath = stroke;
                this.pathDirty = false;
            }

            DrawScope.drawPainterDefaults(scope, this.renderPath, brush, this.strokeAlpha, stroke, 48);
            
        }
    }




    public final void updatePath() {
        float trimStart = this.trimStart;
        RectPath pathToModify = this.sourcePath;

        // With no trimming, renderPath aliases sourcePath and nothing is copied.
        if (trimStart == 0f && this.trimEnd == 1f) {
            this.renderPath = pathToModify;
            return;
        }

        boolean arePathsEqual = Intrinsics.areEqual(this.renderPath, pathToModify);
        // While renderPath still aliases sourcePath, a new path is needed so the trimmed segments
        // do not overwrite the source.
        if (arePathsEqual) {
            this.renderPath = Paths.create();
        } else {
            // The even-odd rule is read before the rewind and applied again afterwards, so the
            // reused path keeps its fill rule.
            Path.FillType currentFillType = this.renderPath.internalPath.getFillType();
            Path.FillType evenOddFillType = Path.FillType.EVEN_ODD;

            boolean isEvenOdd = (currentFillType == evenOddFillType);

            this.renderPath.internalPath.rewind();
            this.renderPath.internalPath.setFillType(isEvenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        }

        LazyContract lazyMeasure = this.pathMeasure;

        android.graphics.Path androidPath =
                (pathToModify != null) ? pathToModify.internalPath : null;

        ((PathMeasurer)lazyMeasure.getValue()).measure.setPath(androidPath, false);

        float length = ((PathMeasurer)lazyMeasure.getValue()).measure.getLength();

        float trimOffset = this.trimOffset;

        // Example: start 0.5, end 1.0, offset 0.3, length 200 give start 160 and end 60, so
        // segments 160–200 and 0–60 are appended. Since 1.0 % 1.0 is 0, an end of 1 with no offset
        // also wraps and yields start to length.
        float start = ((trimStart + trimOffset) % 1.0f) * length;
        float end = ((this.trimEnd + trimOffset) % 1.0f) * length;

        if (start > end) {
            ((PathMeasurer)lazyMeasure.getValue())
                    .getSegment(start, length, this.renderPath);

            ((PathMeasurer)lazyMeasure.getValue())
                    .getSegment(0.0f, end, this.renderPath);

        } else {
            ((PathMeasurer)lazyMeasure.getValue())
                    .getSegment(start, end, this.renderPath);
        }
    }

    @Override
    public String toString() {
        // Prints the source path, not the trimmed render path.
        return this.sourcePath.toString();
    }
}
