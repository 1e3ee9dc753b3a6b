/*
 * Plays a horizontal strip of equal-width frames by setting the image matrix so that only one
 * frame is visible at a time. Frame count and cycle duration come from styled attributes, and init
 * derives one frame's width from the drawable. A Timer ticks once per frame and posts each step to
 * the main thread, where incrementFrame advances the index and setFrameMatrix maps that slice onto
 * the padded view area. Attaching or becoming visible starts the timer, detaching or hiding
 * cancels it, and each layout recomputes the target rectangle.
 */
package com.dordanor.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordanor.base.R;

import java.util.Timer;
import java.util.TimerTask;

public class PngAnimation extends ImageView {
    private static final int DEFAULT_FRAME_COUNT = 32;
    private static final int DEFAULT_ANIMATION_DURATION = 1000;

    private boolean isAnimationRunning = false;
    private float mFrameWidth;
    private int mTotalFrames = DEFAULT_FRAME_COUNT;
    private int mCurrentFrame = 0;
    private RectF mViewRect;
    private int mAnimationDuration = DEFAULT_ANIMATION_DURATION;
    private Timer mTimer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDrawableHeight;

    public PngAnimation(Context context) {
        super(context);
        init();
    }

    public PngAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PngAnimation(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PngAnimation(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PngAnimation, defStyle,
                defStyleRes);

        try {

            mTotalFrames = array.getInt(R.styleable.PngAnimation_numOfFrames, DEFAULT_FRAME_COUNT);
            mAnimationDuration = array.getInt(R.styleable.PngAnimation_animationDuration, DEFAULT_ANIMATION_DURATION);
        } finally {
            array.recycle();
        }
        init();
    }

    private void calculateViewRect() {
        // The target is the area inside the padding, anchored at 0,0 because ImageView offsets its
        // matrix drawing by the left and top padding.
        final int w = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        mViewRect = new RectF(0, 0, w, h);
    }

    private void incrementFrame() {
        mCurrentFrame++;
        // With 32 frames, the step after index 31 shows index 0 again.
        if (mCurrentFrame >= mTotalFrames) {
            mCurrentFrame = 0;
        }
        setFrameMatrix(mCurrentFrame);
    }

    private void setFrameMatrix(int position) {
        if (mViewRect == null) {
            calculateViewRect();
        }
        Matrix matrix = getImageMatrix();
        // Frame 3 of 100px frames takes source columns 300 to 400; CENTER scales that slice to fit
        // the view area, keeps its aspect ratio and centers it.
        float x = position * mFrameWidth;
        RectF src = new RectF(x, 0, x + mFrameWidth, mDrawableHeight);
        matrix.setRectToRect(src, mViewRect, Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
        postInvalidate();
    }

    private void startAnimation() {
        // The flag keeps a repeated attach or visibility change from starting a second timer.
        if (isAnimationRunning) {
            return;
        }
        isAnimationRunning = true;
        mTimer = new Timer();
        // The period uses integer division, so 1000 ms over 32 frames gives 31 ms per frame. The
        // duration must be at least the frame count, because Timer rejects a period of zero.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread; the frame steps on the UI thread, which owns
                // the image matrix.
                mHandler.post(PngAnimation.this::incrementFrame);
            }
        }, 0, mAnimationDuration / mTotalFrames);
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
        // Frames are measured from the drawable set by the layout; the context-only constructor
        // has none yet. For example, a 3200px strip with 32 frames gives 100px frames.
        if (getDrawable() == null) {
            return;
        }
        mFrameWidth = (float) getDrawable().getIntrinsicWidth() / mTotalFrames;
        mDrawableHeight = getDrawable().getIntrinsicHeight();
        setFrameMatrix(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final boolean changed = super.setFrame(l, t, r, b);
        // This runs when layout assigns the bounds, so the target rectangle follows size changes
        // and the current frame is remapped onto it.
        calculateViewRect();
        setFrameMatrix(mCurrentFrame);
        return changed;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (getDrawable() != null && layoutParams.height > 0) {
            int originalDrawableHeight = getDrawable().getIntrinsicHeight();
            // The width keeps one frame's aspect ratio at the requested height: 100px frames on a
            // 200px-tall strip at height 400 give width 200.
            int calculatedWidth = (int) ((mFrameWidth * layoutParams.height) / originalDrawableHeight);
            layoutParams.width = calculatedWidth;
        }
        setFrameMatrix(mCurrentFrame);
        super.setLayoutParams(layoutParams);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE, including INVISIBLE, cancels the timer; becoming visible
        // again starts a new one.
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void stopAnimation() {
        // The cancelled timer stays in mTimer until startAnimation replaces it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        isAnimationRunning = false;
    }
}
