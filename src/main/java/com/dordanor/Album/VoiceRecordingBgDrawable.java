/*
 * Draws a round button background whose fill circle depends on state and animationPhase: idle, its
 * radius is 0.8 of the half-size, and while recording or playing it swings between 0.7 and 0.8 as
 * the phase goes from 0 to 1. Callers set state and hasRecording and drive the phase through
 * setAnimationPhase, which redraws; setAlpha scales everything drawn.
 */
package com.dordanor.Album;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dordanor.Views.StyleGuide;

/**
 * The round record button: a filled circle (red while recording, the accent colour otherwise)
 * whose ring pulses with animationPhase; a saved recording shows a play triangle.
 */
public class VoiceRecordingBgDrawable extends Drawable {
    public VoiceRecordingView.RecordingState state = VoiceRecordingView.RecordingState.Off;
    public boolean hasRecording;
    public ObjectAnimator currentAnimator;
    public float animationPhase;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public VoiceRecordingBgDrawable(Context context) {
    }

    /**
     * Stores the phase and redraws. For example, a phase of 0.5 gives a pulsing circle 0.75 of the
     * half-size.
     */
    public void setAnimationPhase(float phase) {
        animationPhase = phase;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Half the shorter side keeps the circle inside non-square bounds; 120 by 80 gives 40.
        float radius = Math.min(bounds.width(), bounds.height()) / 2.0F;
        boolean pulsing = state == VoiceRecordingView.RecordingState.Recording || state == VoiceRecordingView.RecordingState.Playing;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(state == VoiceRecordingView.RecordingState.Recording ? 0xFFE53935 : StyleGuide.COLOR.PRIMARY);
        // setColor has just reset the paint's alpha to the colour's own, so this scales it by the
        // drawable alpha; 255 * 128 / 255 = 128.
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        canvas.drawCircle(cx, cy, radius * (pulsing ? 0.7F + 0.1F * animationPhase : 0.8F), paint);
        // The play triangle shows only when a recording exists and nothing is running. It points
        // right and spans 0.5 of the radius across and 0.6 down.
        if (hasRecording && state == VoiceRecordingView.RecordingState.Off) {
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            android.graphics.Path triangle = new android.graphics.Path();
            triangle.moveTo(cx - radius * 0.2F, cy - radius * 0.3F);
            triangle.lineTo(cx + radius * 0.3F, cy);
            triangle.lineTo(cx - radius * 0.2F, cy + radius * 0.3F);
            triangle.close();
            canvas.drawPath(triangle, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept apart from the paint because draw's setColor overwrites the paint alpha on every
        // frame.
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
