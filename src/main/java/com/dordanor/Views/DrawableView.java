/*
 * An image view that cross-fades from a current drawable to a pending next one.
 * transitionToDrawable installs the next drawable and either starts the animator, which drives
 * animationPhase from 0 to 1 for onDraw's blend, or promotes it at once. Promotion passes the
 * outgoing data to cleanupHandler and makes next current. applyData maps an ImageHolder to its
 * bitmap or to the broken-photo indicator, swapping the scale type and background while the
 * indicator shows. Measuring uses the drawable's intrinsic size plus padding, and an optional
 * circle is drawn behind.
 */
package com.dordanor.Views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import unnamed.BaseDrawableView;
import unnamed.CleanupHandler;
import unnamed.ImageHolder;
import unnamed.IntercomLoginCallback;
import unnamed.PhaseAnimatorListener;
import unnamed.ScaleMode;
import unnamed.ThrowHelpers;
import unnamed.TextInputLogger;
import unnamed.UiUtils;
import unnamed.ViewDrawableCallback;

public class DrawableView extends BaseDrawableView {
    /**
     * Keeps the last background set through setBackground or captured in setBrokenPhotoIndicator.
     * applyData restores it after the indicator has cleared the background.
     */
    public Drawable backgroundDrawable;
    public Drawable brokenPhotoIndicator;
    public CleanupHandler cleanupHandler;
    public Paint circlePaint;
    public int circlePadding;
    public Drawable currentDrawable;
    public boolean clipToPadding;
    /**
     * The single shared handler installed by setManagesBitmapRef(true); getManagesBitmapRef checks
     * for this exact instance.
     */
    public static final IntercomLoginCallback bitmapRefHandler = new IntercomLoginCallback(8);
    public final ViewDrawableCallback drawableCallback;
    public boolean respectsConstraints;
    public Drawable nextDrawable;
    public Object nextData;
    public Object currentData;
    /**
     * When true, the current drawable fades out as the phase rises; when false it stays opaque
     * under the incoming one.
     */
    public boolean fadeOut;
    public ScaleMode scaleType;
    public float animationPhase;
    public final ObjectAnimator animator;
    /**
     * The scale type to restore once a real image replaces the broken-photo indicator, which
     * forces Center.
     */
    public ScaleMode savedScaleType;
    public final Handler handler;

    public DrawableView(Context context) {
        this(context, null);
    }

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animationPhase = 0.0f;
        fadeOut = false;
        // Drives "animationPhase" from 0 to 1 through the @Keep setter. The same animator is
        // reused for every transition and cancelled before each new one.
        animator = ObjectAnimator.ofFloat(this, "animationPhase", new float[]{0.0f, 1.0f});
        scaleType = ScaleMode.Center;
        respectsConstraints = true;
        clipToPadding = false;
        handler = new Handler();
        circlePaint = null;
        circlePadding = 0;
        brokenPhotoIndicator = null;
        backgroundDrawable = null;
        savedScaleType = null;
        drawableCallback = new ViewDrawableCallback(2, this);

        animator.addListener(new PhaseAnimatorListener(this));
    }

    /**
     * Cleanup runs on the outgoing data whenever a drawable or data was present, even if the data
     * is null. The old drawable's callback is cleared. Next becomes current even when it is null,
     * which blanks the view.
     */
    public final void promoteNextDrawable() {
        if (cleanupHandler != null && (currentDrawable != null || currentData != null)) {
            cleanupHandler.cleanup(currentData);
        }
        if (currentDrawable != null) {
            currentDrawable.setCallback(null);
        }
        currentDrawable = nextDrawable;
        currentData = nextData;
        nextDrawable = null;
        nextData = null;
        invalidate();
    }

    /**
     * Returns early only when the same Bitmap instance is already shown or pending and the data is
     * the same object. Any other bitmap gets a new BitmapDrawable, and null shows nothing.
     */
    public final void setBitmapWithData(Bitmap bitmap, boolean animated, ImageHolder data) {
        Drawable drawable = getDrawable();
        if (bitmap != null && drawable != null && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == bitmap) {
            if (data == getData()) {
                return;
            }
        }
        if (bitmap != null) {
            transitionToDrawable(new BitmapDrawable(bitmap), animated, data);
        } else {
            transitionToDrawable(null, animated, data);
        }
    }

    /**
     * Cancelling stops a running fade, and a still-pending next drawable is promoted, so at most
     * one transition is ever in progress. Without animation, the new drawable is promoted right
     * away.
     */
    public final void transitionToDrawable(Drawable drawable, boolean animated, Object data) {
        animator.cancel();
        if (nextDrawable != null) {
            promoteNextDrawable();
        }
        if (drawable != null) {
            drawable.setCallback(drawableCallback);
        }
        nextDrawable = drawable;
        nextData = data;
        if (animated) {
            animator.start();
        } else {
            promoteNextDrawable();
        }
    }

    /**
     * Always switches cleanup to the shared handler first. Null data clears the image. Data with a
     * source, or any data when no indicator is set, shows its bitmap and restores the saved scale
     * type and background when an indicator exists. Sourceless data with an indicator set shows
     * the indicator centred with no background.
     */
    public final void applyData(ImageHolder data, boolean animated) {
        setManagesBitmapRef(true);
        if (data == null) {
            setBitmapWithData(null, animated, null);
        } else if (brokenPhotoIndicator == null || data.source != null) {
            if (brokenPhotoIndicator != null) {
                scaleType = savedScaleType;
                setBackground(backgroundDrawable);
            }
            setBitmapWithData(data.getBitmap(), animated, data);
        } else {
            transitionToDrawable(brokenPhotoIndicator, animated, data);
            // super.setBackground skips this class's override, so backgroundDrawable still holds
            // the real background for the later restore.
            super.setBackground(null);
            scaleType = ScaleMode.Center;
            invalidate();
        }
    }

    public ObjectAnimator getAnimator() {
        return this.animator;
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public CleanupHandler getCleanupHandler() {
        return cleanupHandler;
    }

    public boolean getClipToPadding() {
        return this.clipToPadding;
    }

    public <T extends Drawable> T getCurrentDrawable() {
        return (T) this.currentDrawable;
    }

    /**
     * During a transition, the incoming data is reported; getDrawable follows the same rule for
     * the drawable.
     */
    public Object getData() {
        if (nextDrawable != null) {
            return nextData;
        }
        return currentData;
    }

    public <T extends Drawable> T getDrawable() {
        if (nextDrawable != null) {
            return (T) nextDrawable;
        }
        return (T) currentDrawable;
    }

    public boolean getManagesBitmapRef() {
        return getCleanupHandler() == bitmapRefHandler;
    }

    public <T extends Drawable> T getNextDrawable() {
        return (T) this.nextDrawable;
    }

    public ScaleMode getScaleType() {
        return this.scaleType;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A circle widened by circlePadding can draw past the view's bounds, so the parent stops
        // clipping its children; this check runs only at attach time.
        if (circlePaint != null && getParent() != null) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int savedCanvasState;
        // The circle is centred on the padded content area with a radius of half the content width
        // plus circlePadding. For example, width 100, padding 10 on each side and circlePadding 4
        // give centre x 50 and radius 44.
        if (circlePaint != null) {
            Rect from = new Rect();
            canvas.getClipBounds(from);
            from.inset(-circlePadding, -circlePadding);
            int cx = ((width - left) - right) / 2;
            canvas.drawCircle(left + cx, (((height - bottom) - top) / 2) + top, cx + circlePadding, circlePaint);
        }
        // Saving here lets restoreToCount undo the clip before later drawing.
        savedCanvasState = canvas.save();
        if (getClipToPadding()) {
            canvas.clipRect(left, top, width - right, height - bottom);
        } else {
            canvas.clipRect(0, 0, width, height);
        }
        boolean hasCurrentDrawable = false;
        if (currentDrawable != null) {
            hasCurrentDrawable = true;
        }
        Drawable bitmapCandidate = currentDrawable;
        // A BitmapDrawable whose bitmap was recycled is skipped, because drawing a recycled bitmap
        // throws.
        if (hasCurrentDrawable && (bitmapCandidate instanceof BitmapDrawable) && ((BitmapDrawable) bitmapCandidate).getBitmap().isRecycled()) {
            hasCurrentDrawable = false;
        }
        if (hasCurrentDrawable) {
            UiUtils.layoutDrawable(left, top, width - right, height - bottom, currentDrawable, scaleType);
            // At phase 0.25 with fadeOut, the current drawable is drawn at alpha (1-0.25)*255 =
            // 191 and the next at 0.25*255 = 63; without fadeOut, the current stays at 255.
            if (fadeOut) {
                currentDrawable.setAlpha((int) ((1.0f - animationPhase) * 255.0f));
            } else {
                currentDrawable.setAlpha(0xFF);
            }
            currentDrawable.draw(canvas);
        }

        boolean hasNextDrawable = false;
        if (nextDrawable != null) {
            hasNextDrawable = true;
        }
        bitmapCandidate = nextDrawable;
        if (hasNextDrawable && (bitmapCandidate instanceof BitmapDrawable) && ((BitmapDrawable) bitmapCandidate).getBitmap().isRecycled()) {
            hasNextDrawable = false;
        }
        if (hasNextDrawable) {
            UiUtils.layoutDrawable(left, top, width - right, height - bottom, nextDrawable, scaleType);
            nextDrawable.setAlpha((int) (animationPhase * 255.0f));
            nextDrawable.draw(canvas);
        }
        canvas.restoreToCount(savedCanvasState);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalWidth;
        int desiredWidth;
        int finalHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        desiredWidth = getPaddingLeft() + getPaddingRight();
        int desiredHeight = getPaddingTop() + getPaddingBottom();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            desiredWidth += drawable.getIntrinsicWidth();
            desiredHeight += drawable.getIntrinsicHeight();
        }
        // With respectsConstraints false, the size is intrinsic plus padding whatever the specs
        // say. Otherwise each dimension that is not EXACTLY takes the desired size when
        // UNSPECIFIED, or the smaller of the desired and spec sizes when AT_MOST. For example,
        // AT_MOST 200 with a 300-wide drawable and 10+10 padding gives 200, and UNSPECIFIED gives
        // 320.
        if (!respectsConstraints) {
            finalWidth = desiredWidth;
            finalHeight = desiredHeight;
        } else if (heightMode != MeasureSpec.EXACTLY || widthMode != MeasureSpec.EXACTLY) {
            if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.EXACTLY) {
                finalWidth = desiredWidth;
            }
            if (widthMode == MeasureSpec.AT_MOST) {
                finalWidth = Math.min(desiredWidth, finalWidth);
            }
            if (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.EXACTLY) {
                finalHeight = desiredHeight;
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                finalHeight = Math.min(desiredHeight, finalHeight);
            }
        }
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Keep
    public void setAnimationPhase(float phase) {
        // Only a real change redraws, and postInvalidateOnAnimation waits for the next frame.
        if (phase != animationPhase) {
            animationPhase = phase;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        backgroundDrawable = background;
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmapWithData(bitmap, false, null);
    }

    /**
     * Captures the background and scale type as they are now as the values to restore;
     * setScaleType keeps savedScaleType current afterward.
     */
    public void setBrokenPhotoIndicator(Drawable drawable) {
        brokenPhotoIndicator = drawable;
        backgroundDrawable = getBackground();
        savedScaleType = scaleType;
    }

    public void setCleanupHandler(CleanupHandler handler) {
        this.cleanupHandler = handler;
    }

    public void setClipToPadding(boolean b) {
        if (clipToPadding != b) {
            clipToPadding = b;
            invalidate();
        }
    }

    public void setDrawable(Drawable drawable) {
        transitionToDrawable(drawable, false, null);
    }

    public void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    /**
     * true installs the shared handler; false removes any cleanup handler, including a custom one.
     */
    public void setManagesBitmapRef(boolean manages) {
        setCleanupHandler(manages ? bitmapRefHandler : null);
    }

    @Keep
    public void setPadding(int[] padding) {
        if (padding == null || padding.length != 4) {
            TextInputLogger.log("Invalid padding provided");
        } else {
            setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    public void setRespectsConstraints(boolean respectsConstraints) {
        if (this.respectsConstraints != respectsConstraints) {
            this.respectsConstraints = respectsConstraints;
            requestLayout();
        }
    }

    /**
     * savedScaleType is updated even when the value does not change, so leaving the broken-photo
     * indicator restores this choice.
     */
    public void setScaleType(ScaleMode scaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            invalidate();
        }
        savedScaleType = scaleType;
    }

    @Override
    @Keep
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        invalidate();
    }

    // Members the other versions' code (the OLD com.dordanor files) uses.

    /** A filled circle of the colour behind the drawable. */
    public void addCircleAround(int color) {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(color);
        invalidate();
    }

    /** Takes the size its drawable and padding need. */
    public void measureToFit() {
        // With UNSPECIFIED specs, onMeasure uses the desired size in both dimensions whether or
        // not respectsConstraints is set.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /** A view showing the named icon in the colour. */
    public static DrawableView createWithIcon(Context context, String iconName, int color) {
        DrawableView view = new DrawableView(context);
        view.setDrawable(UiUtils.getTintedDrawableByName(color, iconName));
        return view;
    }

    /** An icon button: white on dark backgrounds (light), else in the title colour. */
    public static DrawableView createIconButton(Context context, boolean light, String iconName) {
        DrawableView view = createWithIcon(context, iconName, light ? StyleGuide.COLOR.WHITE : StyleGuide.COLOR.TITLE);
        view.setClickable(true);
        return view;
    }

    public static DrawableView createCloseButton(Context context, int color) {
        DrawableView view = createWithIcon(context, "navigation/close", color);
        view.setClickable(true);
        return view;
    }

    /** Shows the drawable, fading over from the current one when animated. */
    public void setDrawable(Drawable drawable, boolean animated) {
        transitionToDrawable(drawable, animated, null);
    }
}
