/*
 * Overlay that fades the lower half of its area into the light background color through a radial
 * gradient, staying clear near the centre. The shader is rebuilt whenever the size or the fade
 * start changes, and drawing only fills the lower half with it.
 */
package com.dordanor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordanor.colorize.R;

import androidx.core.math.MathUtils;

public final class CircularVideoMask extends View {
    @ColorInt public final int backgroundColor;
    public float fadeStart = 0.75f;
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularVideoMask(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        backgroundColor = context.getColor(R.color.background_light);
    }

    public final void updateGradient() {
        final float w = getWidth();
        final float h = getHeight();

        if (w == 0) {
            return;
        }

        if (h == 0) {
            return;
        }

        // The circle's centre sits 30% down the view and its radius reaches the bottom edge; for a
        // height of 200 the centre is at y 60 with a radius of 140.
        final float y = 0.3f * h;

        // Colors stay fully transparent from the centre out to fadeStart of the radius, then blend
        // into backgroundColor at the edge, and CLAMP keeps that color beyond the radius.
        final RadialGradient shader = new RadialGradient(
                w / 2.0f,
                y,
                h - y,
                new int[]{0, 0, backgroundColor},
                new float[]{0, fadeStart, 1},
                Shader.TileMode.CLAMP);

        maskPaint.setShader(shader);
    }

    public final float getFadeStart() {
        return fadeStart;
    }

    @Override
    public final void onDraw(@NonNull final Canvas canvas) {
        canvas.clipRect(0, getHeight() / 2.0f, getWidth(), getHeight());
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateGradient();
    }

    public final void setFadeStart(float fadeStart) {
        this.fadeStart = MathUtils.clamp(fadeStart, 0.0f, 1.0f);

        updateGradient();
        invalidate();
    }
}
