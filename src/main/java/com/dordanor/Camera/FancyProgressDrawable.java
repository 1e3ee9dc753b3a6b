/*
 * Draws an animated progress graphic: a picture inside a dashed frame, with a pair of scissor
 * blades cutting around the frame one side at a time. The phase runs from 0 to 2; setAnimating
 * drives it from the clock over ANIM_DUR_MS, and otherwise setAnimationPhase sets it directly. In
 * the first half of the phase the frame is drawn in the animation color and the traced cut in the
 * separator color, and in the second half the two colors swap. On each call, draw computes the cut
 * path and the blades' position and angle from the phase.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.TimingFunctions;

import java.util.concurrent.ThreadLocalRandom;

public class FancyProgressDrawable extends Drawable {
    private static final float PICT_PHASE_LEN = 0.5f;
    /**
     * Within one lap the blades open and close once per 0.2 of phase, which is five times per lap.
     */
    private static final float SCISSORS_PHASE_LEN = 0.2f;
    private static final float PICT_SCALE_PERC = 0.05f;
    /**
     * Serves both as the point in a sub-phase period where the blades are fully open and as the
     * scale of the opening angle: 0.5 * 60 gives at most 30 degrees per blade.
     */
    private static final float SCISSORS_OPEN_PERC = 0.5f;
    private static final float SCISSORS_TURN_PERC = 0.4f;
    private static final float ICONS_SCALE = 1.0f;
    /**
     * Blade angle along the top edge; each later edge adds 90 degrees.
     */
    private static final int BASE_BLADE_ROT_DEG = -90;
    /**
     * One full 0-to-2 phase cycle, so each lap around the frame takes 3.5 seconds.
     */
    private static final long ANIM_DUR_MS = 7000;
    private static final int PAD_INTERNAL = 20;
    private IconFactory.IconDrawable mTopBlade = IconFactory.getIconDrawable("FancyAnim/blade_top", StyleGuide.COLOR.FANCY_ANIM_COLOR);
    private IconFactory.IconDrawable mBottomBlade = IconFactory.getIconDrawable("FancyAnim/blade_bottom", StyleGuide.COLOR.FANCY_ANIM_COLOR);
    private final IconFactory.IconDrawable[] mPictures = new IconFactory.IconDrawable[] {
            IconFactory.getIconDrawable("FancyAnim/balloon"),
            IconFactory.getIconDrawable("FancyAnim/dog"),
            IconFactory.getIconDrawable("FancyAnim/people")};
    private int mPictureIndex = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private float mAnimationPhase;
    /**
     * Uptime when the animation started; 0 means not animating, which is what getAnimating checks.
     */
    private long mAnimationStart;
    private int mRotation = 0;
    private final Context mContext;

    public FancyProgressDrawable(Context context) {
        mContext = context;
        mPaint.setStyle(Paint.Style.STROKE);
        // Dashed stroke of 4dp dashes and 5dp gaps, used for both the frame and the cut path.
        mPaint.setPathEffect(new DashPathEffect(new float[] {
                UIUtils.dpToPx(4, context),
                UIUtils.dpToPx(5, context) }, 0));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(UIUtils.dpToPx(2, context));

        int bladeW = mTopBlade.getIntrinsicWidth(), bladeH = mTopBlade.getIntrinsicHeight();
        mTopBlade.setBounds(-bladeW / 2, -bladeH / 2, bladeW, bladeH);
        bladeW = mBottomBlade.getIntrinsicWidth();
        bladeH = mBottomBlade.getIntrinsicHeight();
        mBottomBlade.setBounds(-bladeW / 2, -bladeH / 2, bladeW, bladeH);
        mTopBlade.scaleBy(ICONS_SCALE);
        mBottomBlade.scaleBy(ICONS_SCALE);
        for(IconFactory.IconDrawable icon : mPictures) {
            icon.scaleBy(ICONS_SCALE);
            icon.setRedrawsOnBoundsChange(false);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return mPictures[0].getIntrinsicHeight() + UIUtils.dpToPxi(PAD_INTERNAL, mContext) + mTopBlade.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mPictures[0].getIntrinsicWidth() + UIUtils.dpToPxi(PAD_INTERNAL, mContext) + mTopBlade.getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    public void setAnimating(boolean animating) {
        if (animating != getAnimating()) {
            if (animating) {
                // Each start picks one of the three pictures at random. Stopping only clears the
                // start time, so the last computed phase is kept.
                mPictureIndex = ThreadLocalRandom.current().nextInt(mPictures.length);
                mAnimationStart = SystemClock.uptimeMillis();
            } else {
                mAnimationStart = 0;
            }
        }
    }

    private float getSubPhase(float phase, float phaseLen, float offset) {
        // Reduces phase to its position within a period of phaseLen, scaled to 0..1, then maps it
        // onto a triangle that rises to 1 at offset and falls back to 0. With phaseLen 0.2 and
        // offset 0.5, phase 0.25 reduces to 0.25 and returns 0.5, and phase 0.35 reduces to 0.75
        // and returns 0.5 on the way down.
        phase -= Math.floor(phase / phaseLen) * phaseLen;
        phase /= phaseLen;
        if (phase > offset)
            return 1 - (phase - offset) / (1 - offset);
        return phase / offset;
    }

    public void setAnimationPhase(float phase) {
        if (mAnimationPhase != phase) {
            mAnimationPhase = phase;
            invalidateSelf();
        }
    }

    public void setRotation(int rotation) {
        // Affects only the picture, while the frame and blades keep their orientation. Nothing is
        // invalidated here, so the change appears at the next draw.
        mRotation = rotation;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mAnimationStart > 0)
            mAnimationPhase = 2 * ((SystemClock.uptimeMillis() - mAnimationStart) % ANIM_DUR_MS) / (float)ANIM_DUR_MS;
        boolean shouldPad = mAnimationPhase > 1;
        // The second half replays the lap from 0 with the colors swapped, so phase 1.5 draws as
        // 0.5.
        float phase = shouldPad ? mAnimationPhase - 1 : mAnimationPhase;
        float scissorsOpen = TimingFunctions.easeInOutQuart(getSubPhase(phase, SCISSORS_PHASE_LEN, SCISSORS_OPEN_PERC));
        TimingFunctions.easeInOutQuad(getSubPhase(phase, PICT_PHASE_LEN, SCISSORS_OPEN_PERC));
        final float SEPARATOR_SIZE_PERC = 0.6f;
        // each side of the frame takes a quarter of the phase
        final float SIDE_PHASE_LEN = 0.25f;
        // The frame is inset by half the larger blade dimension, rounded up, which leaves room
        // around it for blades centered on its edge.
        int hPad = (int)Math.max(Math.ceil(mTopBlade.getIntrinsicHeight() / 2f), Math.ceil(mTopBlade.getIntrinsicWidth() / 2f));
        Rect bounds = getBounds();
        float w = bounds.width() - hPad * 2;
        float h = bounds.height() - hPad * 2;

        IconFactory.IconDrawable pictIcon = mPictures[mPictureIndex];
        // The picture fills the whole bounds and is drawn before the translate, in canvas
        // coordinates. The frame and blades below use coordinates relative to the top-left of the
        // bounds.
        UIUtils.scaleInRect(bounds.left, bounds.top, bounds.right, bounds.bottom, pictIcon, UIUtils.ScaleType.Center);
        pictIcon.setRotationDeg(mRotation);
        pictIcon.draw(canvas);

        int restore = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        mPaint.setColor(shouldPad ? StyleGuide.COLOR.SEPARATOR : StyleGuide.COLOR.FANCY_ANIM_COLOR);
        canvas.drawRect(hPad, hPad, hPad + w, hPad + h, mPaint);

        // Each side takes a quarter of the lap. A value below 0 means that side has not started,
        // and min clamps a finished side at 1. Phase 0.3 gives top 1, right 0.2, bottom -0.8 and
        // left -1.8.
        float topPerc = Math.min(1, phase / SIDE_PHASE_LEN);
        float rightPerc = Math.min(1, (phase - SIDE_PHASE_LEN) / SIDE_PHASE_LEN);
        float bottomPerc = Math.min(1, (phase - SIDE_PHASE_LEN * 2) / SIDE_PHASE_LEN);
        float leftPerc = Math.min(1, (phase - SIDE_PHASE_LEN * 3) / SIDE_PHASE_LEN);
        mPath.reset();
        mPath.moveTo(hPad, hPad);
        int scissorsX = hPad, scissorsY = hPad, bladeRotDeg = BASE_BLADE_ROT_DEG;
        if (topPerc > 0) {
            // Within a side, the first 60% moves the scissors along the edge and the remaining 40%
            // turns the blades 90 degrees at the corner. For topPerc 0.8 the scissors sit at the
            // top-right corner, and the turn is eased from (0.8 - 0.6) / 0.4 = 0.5.
            if (topPerc >= SEPARATOR_SIZE_PERC) {
                bladeRotDeg = BASE_BLADE_ROT_DEG +
                        (int)(90 * TimingFunctions.easeInOutCubic((topPerc - SEPARATOR_SIZE_PERC) / (1 - SEPARATOR_SIZE_PERC)));
                scissorsX += w;
                mPath.lineTo(hPad + w, hPad);
            } else {
                // At topPerc 0.3 the scissors are 0.3 / 0.6, which is halfway along the top edge.
                scissorsX = Math.round(hPad + w * (topPerc / SEPARATOR_SIZE_PERC));
                mPath.lineTo(hPad + w * (topPerc / SEPARATOR_SIZE_PERC), hPad);
            }
        }
        // Sides are handled in order, and each started side overwrites the scissors position and
        // angle, so the blades end up at the furthest point of the cut.
        if (rightPerc > 0) {
            if (rightPerc >= SEPARATOR_SIZE_PERC) {
                bladeRotDeg = BASE_BLADE_ROT_DEG + 90 +
                        (int)(90 * TimingFunctions.easeInOutCubic((rightPerc - SEPARATOR_SIZE_PERC) / (1 - SEPARATOR_SIZE_PERC)));
                scissorsY += h;
                mPath.lineTo(hPad + w, hPad + h);
            } else {
                bladeRotDeg = BASE_BLADE_ROT_DEG + 90;
                scissorsY = Math.round(hPad + h * (rightPerc / SEPARATOR_SIZE_PERC));
                mPath.lineTo(hPad + w, hPad + h * (rightPerc / SEPARATOR_SIZE_PERC));
            }
        }
        if (bottomPerc > 0) {
            if (bottomPerc >= SEPARATOR_SIZE_PERC) {
                bladeRotDeg = BASE_BLADE_ROT_DEG + 180 +
                        (int)(90 * TimingFunctions.easeInOutCubic((bottomPerc - SEPARATOR_SIZE_PERC) / (1 - SEPARATOR_SIZE_PERC)));
                scissorsX = hPad;
                mPath.lineTo(hPad, hPad + h);
            } else {
                bladeRotDeg = BASE_BLADE_ROT_DEG + 180;
                // The bottom and left edges are traced backwards, right to left and bottom to top,
                // so the fraction is measured from the far end.
                scissorsX = Math.round(hPad + w * (1 - (bottomPerc / SEPARATOR_SIZE_PERC)));
                mPath.lineTo(hPad + w * (1 - (bottomPerc / SEPARATOR_SIZE_PERC)), hPad + h);
            }
        }
        if (leftPerc > 0) {
            if (leftPerc >= SEPARATOR_SIZE_PERC) {
                bladeRotDeg = BASE_BLADE_ROT_DEG + 270 +
                        (int)(90 * TimingFunctions.easeInOutCubic((leftPerc - SEPARATOR_SIZE_PERC) / (1 - SEPARATOR_SIZE_PERC)));
                scissorsY = hPad;
                mPath.lineTo(hPad, hPad);
            } else {
                bladeRotDeg = BASE_BLADE_ROT_DEG + 270;
                scissorsY = Math.round(hPad + h * (1 - (leftPerc / SEPARATOR_SIZE_PERC)));
                mPath.lineTo(hPad, hPad + h * (1 - (leftPerc / SEPARATOR_SIZE_PERC)));
            }
        }
        // The cut uses the reverse of the frame's color, so it contrasts with the frame in both
        // halves.
        mPaint.setColor(shouldPad ? StyleGuide.COLOR.FANCY_ANIM_COLOR : StyleGuide.COLOR.SEPARATOR);
        canvas.drawPath(mPath, mPaint);

        UIUtils.layoutCenterToPoint(mTopBlade, scissorsX, scissorsY);
        UIUtils.layoutCenterToPoint(mBottomBlade, scissorsX, scissorsY);
        // The blades open symmetrically about bladeRotDeg, up to 30 degrees each when scissorsOpen
        // reaches 1.
        mTopBlade.setRotationDeg(bladeRotDeg + (int)(SCISSORS_OPEN_PERC * 60 * scissorsOpen));
        mBottomBlade.setRotationDeg(bladeRotDeg - (int)(SCISSORS_OPEN_PERC * 60 * scissorsOpen));
        mTopBlade.draw(canvas);
        mBottomBlade.draw(canvas);

        canvas.restoreToCount(restore);
    }

    public boolean getAnimating() {
        return mAnimationStart > 0;
    }
}
