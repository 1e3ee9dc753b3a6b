/*
 * Draws a curved arrow that appears bit by bit. drawArrow adds a quadratic curve and a two-stroke
 * head to path and hands it to pathMeasure. startAnimation runs a 0-to-1 animator whose value
 * becomes pathFraction. onDraw strokes that fraction of the measured length, so nothing shows
 * until drawArrow has built a path.
 */
package com.dordanor.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import unnamed.FadeUpdateListener;

public class ArrowView extends View {

    public Paint paint;
    public Path path;
    public Path drawnPath;
    public float pathFraction = 0f;

    public PathMeasure pathMeasure;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ArrowView(Context context) {
        super(context);
        initPaints();
    }

    public final void initPaints() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setColor(StyleGuide.COLOR.PRIMARY);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        drawnPath = new Path();
        path = new Path();
        pathMeasure = new PathMeasure();
    }

    /**
     * Adds to path without resetting it, then re-measures the path and redraws.
     */
    public final void drawArrow(float x0, float y0, float x1, float y1) {
        float arrowLen = 30f;
        float offset = (y1 - y0) / 2;

        path.moveTo(x0, y0);
        // control point sits left of the start by half the height, at the vertical midpoint
        path.quadTo(x0 - offset, (y0 + y1) / 2, x1, y1);

        // atan2(offset, offset) is 45 degrees when the end lies below the start and -135 degrees
        // when it lies above, so each head arm is 30 px long at angle plus or minus 135 degrees.
        // For example, with y0 0 and y1 200, the arms end at (x1, y1-30) and (x1-30, y1).
        float angle = (float) Math.atan2(offset, offset);
        // arrowhead
        path.lineTo((float) (Math.cos(angle - Math.PI * 0.75d) * arrowLen + x1), (float) (Math.sin(angle - Math.PI * 0.75d) * arrowLen + y1));
        path.lineTo(x1, y1);
        path.lineTo((float) (Math.cos(angle + Math.PI * 0.75d) * arrowLen + x1), (float) (Math.sin(angle + Math.PI * 0.75d) * arrowLen + y1));

        pathMeasure.setPath(path, false);

        invalidate();
    }

    public final void startAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setStartDelay(200L);
        valueAnimator.setDuration(1000L);
        valueAnimator.addUpdateListener(new FadeUpdateListener(0, this));
        valueAnimator.start();
    }

    public static void updatePathFraction(ArrowView view, ValueAnimator valueAnimator) {
        Float phase = (Float) valueAnimator.getAnimatedValue();
        view.setPathFraction(phase.floatValue());
    }

    private void setPathFraction(float pathFraction) {
        this.pathFraction = pathFraction;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawnPath.reset();
        // getSegment appends to its destination, so drawnPath is reset first. At a fraction of 0.5
        // on a 400 px path, the first 200 px are drawn.
        pathMeasure.getSegment(0f, pathFraction * pathMeasure.getLength(), drawnPath, true);

        canvas.drawPath(drawnPath, paint);
    }
}
