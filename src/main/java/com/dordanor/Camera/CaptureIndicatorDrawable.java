/*
 * Draws a capture indicator: a ring that shrinks while capture is processing and finishing, then a
 * done icon that fades in and later fades out. changeState swaps in an ObjectAnimator that drives
 * the animationPhase property, which is stored as progress. Finishing chains to Done and Done
 * chains to Hide through the two listener classes, so one call with Finishing plays the whole
 * closing sequence. draw picks what to paint from state and progress.
 */
package com.dordanor.Camera;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;

import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;

import unnamed.BaseApplication;
import unnamed.ScaleMode;
import unnamed.UiUtils;

public class CaptureIndicatorDrawable extends Drawable {
    public enum CaptureState {
        Off,
        Processing,
        Finishing,
        Done,
        Hide,
    }

    public final Paint ringPaint;
    public final Drawable icon;
    public float progress;
    public CaptureState state;
    /**
     * The single running animator; replacing it removes its listeners first so a cancelled step
     * does not trigger the next one.
     */
    public ObjectAnimator animator;

    public CaptureIndicatorDrawable() {
        icon = BaseApplication.instance.getDrawable(R.drawable.main_done_android);
        state = CaptureState.Off;
        progress = 0f;

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(COLOR.PRIMARY);
        ringPaint.setStrokeWidth(UiUtils.dipToPx(2, BaseApplication.instance));
    }

    /**
     * A call with the current state is ignored, so a running animation is not restarted.
     */
    public final void changeState(CaptureState val) {
        if (state != val) {
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
                animator = null;
            }

            state = val;
            // Finishing continues from the current progress so the ring does not jump. E.g.
            // progress 0.75 runs to 1 over round(400 * 0.25) = 100 ms.
            float startValue = (CaptureState.Finishing == val) ? progress : 0f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "animationPhase", startValue, 1f);
            if (CaptureState.Processing == state) {
                animator.setDuration(400);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            } else if (CaptureState.Finishing == state) {
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(Math.round(400 * (1 - progress)));
                animator.addListener(new CaptureDoneListener(this));
            } else if (CaptureState.Done == state) {
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(250);
                animator.addListener(new CaptureHideListener(this));
            } else if (CaptureState.Hide == state) {
                // progress is reset so the icon stays fully opaque during the 500 ms start delay
                // before it fades.
                progress = 0f;
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(300);
                animator.setStartDelay(500);
            }

            this.animator = animator;
            this.animator.start();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Rect iconBounds = getBounds();
        UiUtils.layoutDrawable(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom, icon, ScaleMode.Center);
        // Icon-to-bounds ratio on the tighter axis, e.g. a 48 px icon in 120x96 bounds gives
        // min(0.4, 0.5) = 0.4.
        float iconSize = (float) Math.min(icon.getIntrinsicWidth() / (float) bounds.width(), icon.getIntrinsicHeight() / (float) bounds.height());
        // Off draws nothing.
        if (state == CaptureState.Processing || state == CaptureState.Finishing) {
            // Scales from full size at progress 0 to icon size at 1. E.g. iconSize 0.4 at progress
            // 0.5 gives 1 - 0.5 * 0.6 = 0.7 of the half-extent, minus the stroke width so the
            // stroke stays inside.
            float radiusScale = 1 - progress * (1 - iconSize);
            float radius = Math.min(bounds.width(), bounds.height()) / 2f * radiusScale - ringPaint.getStrokeWidth();
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, ringPaint);
        } else if (state == CaptureState.Done) {
            float radius = Math.min(bounds.width(), bounds.height()) / 2f * iconSize - ringPaint.getStrokeWidth();
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, ringPaint);
            // Done fades the icon in over the ring as progress rises.
            icon.setAlpha(Math.round(progress * 255));
            icon.draw(canvas);
        } else if (state == CaptureState.Hide) {
            icon.setAlpha(Math.round((1- progress) * 255));
            icon.draw(canvas);
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        // Reports 1.2 times the icon, e.g. a 40 px icon gives 48, leaving room for the ring around
        // it.
        return Math.round(((float)icon.getIntrinsicHeight()) * 1.2f);
    }

    @Override
    public final int getIntrinsicWidth() {
        return Math.round(((float)icon.getIntrinsicWidth()) * 1.2f);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {

    }

    @Keep
    public void setAnimationPhase(float val) {
        val = Math.max(0, Math.min(1, val));
        if (progress != val) {
            progress = val;
            invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {

    }
}
