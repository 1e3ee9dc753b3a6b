/*
 * Draws a tree of vector groups and paths onto a Canvas. drawChildren walks the groups
 * recursively, composing each group's local matrix onto its parent's. For each path it builds an
 * Android Path and scales it from viewport units to pixels, then either clips the canvas to it or
 * fills and strokes it with trim, alpha and shader settings. The scratch paths, matrix, paints and
 * PathMeasure are reused for every path, so each one overwrites what the previous path left. The
 * copy constructor deep-copies the group tree into a new name registry.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import java.util.ArrayList;

public final class VectorRenderer {
    public static final Matrix IDENTITY_MATRIX = new Matrix();
    /**
     * Created on the first fill with anti-aliasing and FILL style, then reused.
     */
    public Paint fillPaint;
    public final Path fillPath;
    /**
     * Created only when the first trimmed path is drawn.
     */
    public PathMeasure pathMeasure;
    /**
     * Maps element names to elements. The copy constructor hands it to the group copy and
     * registers this renderer under its own name.
     */
    public final ArrayMap2 pathRegistry;
    /**
     * Scratch matrix: the group's stacked matrix followed by the viewport-to-pixel scale.
     */
    public final Matrix renderMatrix;
    public final VectorGroup rootGroup;
    public Paint strokePaint;
    public final Path strokePath;
    public float baseWidth;
    public float baseHeight;
    /**
     * The viewport sizes divide the target size in drawChildren, so a viewport of 0 yields an
     * infinite float scale.
     */
    public float viewportWidth;
    public float viewportHeight;
    /**
     * Ranges from 0 to 255; getAlpha and setAlpha convert it to and from the 0–1 range.
     */
    public int rootAlpha;
    public String name;
    public Boolean autoMirrored;

    public VectorRenderer() {
        this.renderMatrix = new Matrix();
        this.baseWidth = 0f;
        this.baseHeight = 0f;
        this.viewportWidth = 0f;
        this.viewportHeight = 0f;
        this.rootAlpha = 255;
        this.name = null;
        this.autoMirrored = null;
        this.pathRegistry = new ArrayMap2(0);
        this.rootGroup = new VectorGroup();
        this.fillPath = new Path();
        this.strokePath = new Path();
    }

    public VectorRenderer(final VectorRenderer vectorRenderer) {
        this.renderMatrix = new Matrix();
        this.baseWidth = 0f;
        this.baseHeight = 0f;
        this.viewportWidth = 0f;
        this.viewportHeight = 0f;
        this.rootAlpha = 255;
        this.name = null;
        this.autoMirrored = null;
        this.pathRegistry = new ArrayMap2(0);
        // The group tree is copied, not shared, and names met during the copy are registered in
        // this renderer's registry.
        this.rootGroup = new VectorGroup(vectorRenderer.rootGroup, this.pathRegistry);
        this.fillPath = new Path(vectorRenderer.fillPath);
        this.strokePath = new Path(vectorRenderer.strokePath);
        this.baseWidth = vectorRenderer.baseWidth;
        this.baseHeight = vectorRenderer.baseHeight;
        this.viewportWidth = vectorRenderer.viewportWidth;
        this.viewportHeight = vectorRenderer.viewportHeight;
        this.rootAlpha = vectorRenderer.rootAlpha;
        final String name = vectorRenderer.name;
        this.name = name;
        // A renderer without a name is not registered.
        if (name != null) {
            this.pathRegistry.put(name, this);
        }
        this.autoMirrored = vectorRenderer.autoMirrored;
    }

    /**
     * Draws every child of a group: child groups by recursion, and paths by clipping or by filling
     * and stroking them.
     */
    public final void drawChildren(final VectorGroup group, final Matrix parentMatrix, final Canvas canvas, final int width, final int height) {
        final Matrix stackedMatrix = group.stackedMatrix;
        final ArrayList children = group.children;
        // Sets stackedMatrix to parent × local: because of preConcat, the local transform applies
        // first and the parent's after it.
        stackedMatrix.set(parentMatrix);
        group.stackedMatrix.preConcat(group.localMatrix);
        // The save here and the restore at the end confine clip paths in this group to its own
        // later children and descendants.
        canvas.save();
        for (int i = 0; i < children.size(); ++i) {
            final VectorElement child = (VectorElement)children.get(i);
            if (child instanceof VectorGroup) {
                this.drawChildren((VectorGroup)child, group.stackedMatrix, canvas, width, height);
            }
            else if (child instanceof VectorPath) {
                final VectorPath vectorPath = (VectorPath)child;
                // Example: width 96 with viewportWidth 24 gives scaleX 4; minScale takes the
                // smaller axis so uniform strokes fit both axes.
                final float scaleX = width / this.viewportWidth;
                final float scaleY = height / this.viewportHeight;
                final float minScale = Math.min(scaleX, scaleY);
                final Matrix pathMatrix = this.renderMatrix;
                pathMatrix.set(group.stackedMatrix);
                // postScale applies the viewport scaling after all group transforms.
                pathMatrix.postScale(scaleX, scaleY);
                // Map two unit vectors to derive the scale the group matrix applies to stroke widths
                final float[] unitVectors = { 0.0f, 1.0f, 1.0f, 0.0f };
                group.stackedMatrix.mapVectors(unitVectors);
                final float lengthA = (float)Math.hypot(unitVectors[0], unitVectors[1]);
                final float lengthB = (float)Math.hypot(unitVectors[2], unitVectors[3]);
                // The cross product is the area scale of the two mapped vectors, and dividing it
                // by the longer vector gives one scale. Example: a uniform scale of 2 maps them to
                // (0,2) and (2,0), so |−4| / 2 = 2.
                final float crossProduct = unitVectors[0] * unitVectors[3] - unitVectors[1] * unitVectors[2];
                final float maxLength = Math.max(lengthA, lengthB);
                float matrixScale = 0.0f;
                if (maxLength > 0.0f) {
                    matrixScale = Math.abs(crossProduct) / maxLength;
                }
                // A matrix that collapses an axis gives 0, and the path is skipped before any Path
                // is built.
                if (matrixScale == 0.0f) {
                    continue;
                }
                final Path fillPath = this.fillPath;
                fillPath.reset();
                final PathNode[] pathData = vectorPath.pathData;
                if (pathData != null) {
                    // With no path data the fill path stays empty.
                    PathNode.toPath(pathData, fillPath);
                }
                final Path strokePath = this.strokePath;
                strokePath.reset();
                // A clip path narrows the canvas clip for all later siblings until restore, and
                // draws nothing itself.
                if (vectorPath instanceof ClipVectorPath) {
                    Path.FillType fillType;
                    // pathType 0 selects nonzero winding; every other value selects even-odd.
                    if (vectorPath.pathType == 0) {
                        fillType = Path.FillType.WINDING;
                    }
                    else {
                        fillType = Path.FillType.EVEN_ODD;
                    }
                    strokePath.setFillType(fillType);
                    strokePath.addPath(fillPath, pathMatrix);
                    canvas.clipPath(strokePath);
                }
                else {
                    final FullVectorPath fullPath = (FullVectorPath)vectorPath;
                    final float trimStart = fullPath.trimPathStart;
                    // Trimming runs only when the range differs from the full 0–1.
                    if (trimStart != 0.0f || fullPath.trimPathEnd != 1.0f) {
                        final float trimOffset = fullPath.trimPathOffset;
                        // Example: start 0.5, end 1.0 and offset 0.25 give start 0.75 and end
                        // 0.25. The branch below then joins 0.75L–L with 0–0.25L.
                        final float start = (trimStart + trimOffset) % 1.0f;
                        final float end = (fullPath.trimPathEnd + trimOffset) % 1.0f;
                        if (this.pathMeasure == null) {
                            this.pathMeasure = new PathMeasure();
                        }
                        this.pathMeasure.setPath(fillPath, false);
                        final float length = this.pathMeasure.getLength();
                        final float startDistance = start * length;
                        final float endDistance = end * length;
                        fillPath.reset();
                        final PathMeasure pathMeasure = this.pathMeasure;
                        // A start past the end means the trimmed range wraps around the path's end
                        // point.
                        if (startDistance > endDistance) {
                            pathMeasure.getSegment(startDistance, length, fillPath, true);
                            this.pathMeasure.getSegment(0.0f, endDistance, fillPath, true);
                        }
                        else {
                            pathMeasure.getSegment(startDistance, endDistance, fillPath, true);
                        }
                        fillPath.rLineTo(0.0f, 0.0f);
                    }
                    // The trimmed or full path, transformed to pixels, lands in strokePath, which
                    // both the fill and the stroke draw.
                    strokePath.addPath(fillPath, pathMatrix);
                    final AdapterHolder fillColor = fullPath.fillColor;
                    // Filling happens only with a shader or a nonzero color; color 0 with no
                    // shader skips it.
                    if ((Shader)fillColor.shader != null || fillColor.color != 0) {
                        if (this.fillPaint == null) {
                            (this.fillPaint = new Paint(1)).setStyle(Paint.Style.FILL);
                        }
                        final Paint fillPaint = this.fillPaint;
                        final Shader shader = (Shader)fillColor.shader;
                        if (shader != null) {
                            // The shader's local matrix follows the path matrix, so gradient
                            // coordinates are in viewport units.
                            shader.setLocalMatrix(pathMatrix);
                            fillPaint.setShader(shader);
                            // Example: fillAlpha 0.5 gives paint alpha round(127.5) = 128.
                            fillPaint.setAlpha(Math.round(fullPath.fillAlpha * 255.0f));
                        }
                        else {
                            fillPaint.setShader((Shader)null);
                            fillPaint.setAlpha(255);
                            // Example: color 0x80FF0000 with fillAlpha 0.5 keeps the RGB bits and
                            // sets alpha to (int)(128 × 0.5) = 64, giving 0x40FF0000.
                            final int color = fillColor.color;
                            final float fillAlpha = fullPath.fillAlpha;
                            final PorterDuff.Mode mode = VectorImageDrawable.DEFAULT_TINT_MODE;
                            // Scale the color's own alpha by the path alpha
                            fillPaint.setColor(color & 0xffffff | (int)(Color.alpha(color) * fillAlpha) << 24);
                        }
                        fillPaint.setColorFilter(null);
                        Path.FillType fillType2;
                        if (fullPath.pathType == 0) {
                            fillType2 = Path.FillType.WINDING;
                        }
                        else {
                            fillType2 = Path.FillType.EVEN_ODD;
                        }
                        strokePath.setFillType(fillType2);
                        canvas.drawPath(strokePath, fillPaint);
                    }
                    final AdapterHolder strokeColor = fullPath.strokeColor;
                    // The stroke follows the same rule as the fill: it is drawn only with a shader
                    // or a nonzero color.
                    if ((Shader)strokeColor.shader != null || strokeColor.color != 0) {
                        if (this.strokePaint == null) {
                            (this.strokePaint = new Paint(1)).setStyle(Paint.Style.STROKE);
                        }
                        final Paint strokePaint = this.strokePaint;
                        final Paint.Join lineJoin = fullPath.strokeLineJoin;
                        // Join and cap are set only when non-null, so a null value keeps whatever
                        // an earlier path left on the reused paint.
                        if (lineJoin != null) {
                            strokePaint.setStrokeJoin(lineJoin);
                        }
                        final Paint.Cap lineCap = fullPath.strokeLineCap;
                        if (lineCap != null) {
                            strokePaint.setStrokeCap(lineCap);
                        }
                        strokePaint.setStrokeMiter(fullPath.strokeMiterLimit);
                        final Shader strokeShader = (Shader)strokeColor.shader;
                        if (strokeShader != null) {
                            strokeShader.setLocalMatrix(pathMatrix);
                            strokePaint.setShader(strokeShader);
                            strokePaint.setAlpha(Math.round(fullPath.strokeAlpha * 255.0f));
                        }
                        else {
                            strokePaint.setShader((Shader)null);
                            strokePaint.setAlpha(255);
                            final int color = strokeColor.color;
                            final float strokeAlpha = fullPath.strokeAlpha;
                            final PorterDuff.Mode mode = VectorImageDrawable.DEFAULT_TINT_MODE;
                            // Scale the color's own alpha by the path alpha
                            strokePaint.setColor(color & 0xffffff | (int)(Color.alpha(color) * strokeAlpha) << 24);
                        }
                        strokePaint.setColorFilter(null);
                        // Example: strokeWidth 2, minScale 4 and matrixScale 1.5 give a 12-pixel
                        // stroke.
                        strokePaint.setStrokeWidth(fullPath.strokeWidth * (minScale * matrixScale));
                        canvas.drawPath(strokePath, strokePaint);
                    }
                }
            }
        }
        // Removes the clips that this group's clip paths added.
        canvas.restore();
    }

    /**
     * Example: a rootAlpha of 127 reads back as about 0.498.
     */
    public float getAlpha() {
        return this.getRootAlpha() / 255.0f;
    }

    public int getRootAlpha() {
        return this.rootAlpha;
    }

    /**
     * The product is truncated, so setAlpha(0.5f) stores 127, not 128.
     */
    public void setAlpha(final float alpha) {
        this.setRootAlpha((int)(alpha * 255.0f));
    }

    public void setRootAlpha(final int rootAlpha) {
        this.rootAlpha = rootAlpha;
    }

}
