/*
 * Draws a debug overlay of a motion path on a canvas: the path segments, a diamond at each key
 * frame position, guide measurements chosen by a mode value, and circles at the two path ends.
 * drawPath is the entry point and calls drawBounds and the three measure methods, which all take
 * the start and end from the first and last pairs of points. Callers must fill points, pointCount,
 * keyTypes and positions and assign path before drawPath, since the constructor only allocates the
 * arrays and never creates path. The measure methods share textPaint and the single textBounds
 * rect.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class MotionPathPainter {
    public Path path;
    public float[] points;
    public int pointCount;
    /**
     * Up to 50 key types; positions holds up to 50 matching x,y pairs.
     */
    public final int[] keyTypes;
    public final float[] positions;
    public final float[] cornerPoints;
    public final Paint pathPaint;
    public final Paint linePaint;
    public final Paint circlePaint;
    public final Paint dashPaint;
    public final Paint textPaint;
    public final Rect textBounds;
    public final int sourceMode;
    public final MotionLayout layout;

    public MotionPathPainter(MotionLayout layout) {
        this.textBounds = new Rect();
        this.sourceMode = 1;
        this.keyTypes = new int[50];
        this.positions = new float[100];
        this.layout = layout;

        // Initialize paints
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xFFFFAA33);
        linePaint.setStrokeWidth(2f);
        linePaint.setStyle(Paint.Style.STROKE);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0xFFE0759A);
        circlePaint.setStrokeWidth(2f);
        circlePaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(0xFF33AA00);
        dashPaint.setStrokeWidth(2f);
        dashPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF33AA00);
        // Scaled by display density so labels keep the same physical size across screens.
        textPaint.setTextSize(12f * layout.getContext().getResources().getDisplayMetrics().density);

        cornerPoints = new float[8];
        // Only anti-aliasing is set, so diamonds are drawn with the default fill style and black
        // color.
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        // Dashes of 4 pixels drawn, then 8 skipped, starting at phase 0.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4f, 8f}, 0));
    }

    public final void drawPath(Canvas canvas, int mode, int segmentCount, MotionFrameData motionData) {
        Paint dashPaint = this.dashPaint;
        int[] keyTypes = this.keyTypes;

        boolean tempPath = false;
        boolean keyPath = false;

        // Mode 4 first scans the first pointCount key types: any type 1 adds the straight
        // start-to-end line and any type 0 adds the bounds, each drawn once however many keys
        // share the type.
        if (mode == 4) {
            for (int i = 0; i < this.pointCount; i++) {
                if (keyTypes[i] == 1) {
                    tempPath = true;
                }
                if (keyTypes[i] == 0) {
                    keyPath = true;
                }
            }
            if (tempPath) {
                canvas.drawLine(this.points[0], this.points[1], this.points[points.length - 2], this.points[points.length - 1], dashPaint);
            }
            if (keyPath) {
                this.drawBounds(canvas);
            }
        }
        if (mode == 2) {
            canvas.drawLine(this.points[0], this.points[1], this.points[points.length - 2], this.points[points.length - 1], dashPaint);
        }
        if (mode == 3) {
            this.drawBounds(canvas);
        }
        // drawLines treats each run of four floats as a separate segment, so points must hold
        // consecutive segment endpoints.
        canvas.drawLines(points, linePaint);
        
        // Size of the animated view
        int width = 0;
        // Stays 0 by 0 when no view is attached; only the position guides use it.
        int height = 0;
        if (motionData.view != null) {
            width = motionData.view.getWidth();
            height = motionData.view.getHeight();
        }
        
        Path tmpPath = this.path;
        
        // Only interior positions are visited: for segmentCount 5, i runs 1 to 3, reading
        // positions pairs 1 to 3 and key indexes 0 to 2, so each diamond sits one pair after its
        // key's index.
        for (int i = 1; i < segmentCount - 1; i++) {
            // In mode 4, keys of type 0 get neither a guide nor a diamond.
            if (mode == 4 && keyTypes[i - 1] == 0) {
                continue;
            }
            float pointX = positions[i * 2];
            float pointY = positions[i * 2 + 1];
            tmpPath.reset();
            // Diamond with half-diagonal 10, traced bottom, right, top, left around the key point.
            tmpPath.moveTo(pointX, pointY + 10f);
            tmpPath.lineTo(pointX + 10f, pointY);
            tmpPath.lineTo(pointX, pointY - 10f);
            tmpPath.lineTo(pointX - 10f, pointY);
            tmpPath.close();
            int keyFrameIndex = i - 1;
            KeyFrame key = (KeyFrame) motionData.keyFrames.get(keyFrameIndex);
            
            if (mode == 4) {
                int keyType = keyTypes[keyFrameIndex];
                if (keyType == 1) {
                    drawPerpendicularMeasure(canvas, pointX - 0f, pointY - 0f);
                } else if (keyType == 0) {
                    drawHorizontalMeasure(canvas, pointX - 0f, pointY - 0f);
                } else if (keyType == 2) {
                    drawPositionMeasure(canvas, pointX - 0f, pointY - 0f, width, height);
                }
                canvas.drawPath(tmpPath, this.pathPaint);
            }
            if (mode == 2) {
                drawPerpendicularMeasure(canvas, pointX - 0, pointY - 0);
            }
            if (mode == 3) {
                drawHorizontalMeasure(canvas, pointX - 0, pointY - 0);
            }
            if (mode == 6) {
                drawPositionMeasure(canvas, pointX - 0, pointY - 0, width, height);
            }
            canvas.drawPath(tmpPath, this.pathPaint);
        }
        // Start and end get radius 8 circles; at least one x,y pair is needed.
        if (points.length > 1) {
            Paint circlePaint = this.circlePaint;
            canvas.drawCircle(points[0], points[1], 8f, circlePaint);
            canvas.drawCircle(points[points.length - 2], points[points.length - 1], 8f, circlePaint);
        }
    }

    /**
     * Draws an L of two dashed lines: one along the larger y from the smaller to the larger x, and
     * one down the smaller x from the smaller to the larger y.
     */
    public final void drawBounds(Canvas canvas) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];

        float minX = Math.min(startX, endX);
        float maxY = Math.max(startY, endY);
        float maxX = Math.max(startX, endX);
        float minY = Math.max(startY, endY);

        Paint paint = this.dashPaint;
        canvas.drawLine(minX, maxY, maxX, minY, paint);

        float leftX = Math.min(startX, endX);
        float topY = Math.min(startY, endY);
        float bottomY = Math.max(startY, endY);

        canvas.drawLine(leftX, topY, leftX, bottomY, paint);
    }

    /**
     * Labels the corner's position between start and end as fractions. With start x 100, end x 300
     * and corner x 150, hDistance is 50 and 100*50/200 is 25; adding 0.5 and truncating keeps 25,
     * so the label reads 0.25.
     */
    public final void drawHorizontalMeasure(Canvas canvas, float cornerX, float cornerY) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];
        float leftX = Math.min(startX, endX);
        float bottomY = Math.max(startY, endY);

        // Draw horizontal measurement
        float hDistance = cornerX - Math.min(startX, endX);
        float vDistance = bottomY - cornerY;
        
        // Format the horizontal distance text
        String hText = "" + (int) (100f * hDistance / Math.abs(endX - startX) + 0.5) / 100f;
        Paint paint = this.textPaint;
        Rect bounds = this.textBounds;
        paint.getTextBounds(hText, 0, hText.length(), bounds);
        // The label is centered over the middle of the horizontal gap, 20 pixels above the corner;
        // bounds.width()/2 uses integer division.
        canvas.drawText(hText, hDistance / 2f - bounds.width() / 2 + leftX, cornerY - 20f, paint);
        
        // Draw horizontal line
        Paint dashPaint = this.dashPaint;
        canvas.drawLine(cornerX, cornerY, Math.min(startX, endX), cornerY, dashPaint);
        
        // Draw vertical measurement
        String vText = "" + (int) (100f * vDistance / Math.abs(endY - startY) + 0.5) / 100f;
        paint.getTextBounds(vText, 0, vText.length(), bounds);
        canvas.drawText(vText, cornerX + 5f, bottomY - (vDistance / 2f - bounds.height() / 2), paint);
        
        // Draw vertical line
        canvas.drawLine(cornerX, cornerY, cornerX, Math.max(startY, endY), dashPaint);
    }

    public final void drawPerpendicularMeasure(Canvas canvas, float cornerX, float cornerY) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];

        // Calculate line length
        float lineLength = (float) Math.hypot(startX - endX, startY - endY);
        
        // Find the closest point on the line to the corner
        float dx = endX - startX;
        float dy = endY - startY;
        // t projects the corner onto the start-to-end line as a fraction of its length. With start
        // (0,0), end (100,0) and corner (30,40), lineLength is 100, t is 3000/10000 = 0.3, the
        // closest point is (30,0), the distance is 40, and the label is 0.4.
        float t = ((cornerX - startX) * dx + (cornerY - startY) * dy) / (lineLength * lineLength);
        float closestX = startX + t * dx;
        float closestY = startY + t * dy;
        
        // Create a path for the measurement line
        Path measurePath = new Path();
        // A new Path on each call carries the label along the measurement line.
        measurePath.moveTo(cornerX, cornerY);
        measurePath.lineTo(closestX, closestY);
        
        // Calculate distance
        float distance = (float) Math.hypot(closestX - cornerX, closestY - cornerY);
        
        // Format and draw the distance text
        String distText = "" + (int) (100f * distance / lineLength) / 100f;
        Paint paint = this.textPaint;
        Rect bounds = this.textBounds;
        paint.getTextBounds(distText, 0, distText.length(), bounds);
        // The text starts half its width before the middle of the path and sits 20 pixels off it.
        canvas.drawTextOnPath(distText, measurePath, distance / 2f - bounds.width() / 2, -20f, paint);
        
        // Draw the measurement line
        canvas.drawLine(cornerX, cornerY, closestX, closestY, dashPaint);
    }

    /**
     * Labels the corner as a fraction of the room left for the view inside the layout. With layout
     * width 1000, view width 200 and cornerX 500, (500-100)*100/800 = 50; adding 0.5 and
     * truncating keeps 50, so the label reads 0.5. A view as wide as the layout makes the divisor
     * zero, and width/2 uses integer division.
     */
    public final void drawPositionMeasure(Canvas canvas, float cornerX, float cornerY, int width, int height) {
        // Calculate horizontal distance
        float hRatio = ((cornerX - width / 2) * 100f) / (layout.getWidth() - width);
        String hText = "" + (int) (hRatio + 0.5) / 100f;
        
        // Draw the horizontal distance text
        Paint paint = this.textPaint;
        Rect bounds = this.textBounds;
        paint.getTextBounds(hText, 0, hText.length(), bounds);
        canvas.drawText(hText, cornerX / 2f - bounds.width() / 2 + 0f, cornerY - 20f, paint);
        
        // Draw horizontal line
        Paint dashPaint = this.dashPaint;
        // Math.min(0f, 1f) is 0, so the dashed line runs from the corner to the left edge of the
        // canvas.
        float hStartX = Math.min(0f, 1f);
        canvas.drawLine(cornerX, cornerY, hStartX, cornerY, dashPaint);
        
        // Calculate vertical distance
        String vText = "" + (int) ((cornerY - height / 2) * 100f / (layout.getHeight() - height) + 0.5) / 100f;
        
        // Draw the vertical distance text
        paint.getTextBounds(vText, 0, vText.length(), bounds);
        canvas.drawText(vText, cornerX + 5f, 0f - (cornerY / 2f - bounds.height() / 2), paint);
        
        // Draw vertical line
        float vStartY = Math.max(0f, 1f);
        canvas.drawLine(cornerX, cornerY, cornerX, vStartY, dashPaint);
    }
}
