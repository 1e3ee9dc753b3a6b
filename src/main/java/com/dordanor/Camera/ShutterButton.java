/*
 * A square camera shutter image that dims while pressed and reports press and release to two
 * optional listeners. One is a ShutterInteractionListener tied to a camera fragment; the other is
 * the simpler InteractionListener. On release or cancel it notifies the fragment's presenter,
 * refreshes the hint and resets the capture indicator to Off. It consumes every touch event, even
 * while disabled, so touches never reach views beneath it.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.dordanor.Views.StyleGuide;

import unnamed.CameraFragment;
import unnamed.ShutterInteractionListener;
import unnamed.UiUtils;

public class ShutterButton extends AppCompatImageView {
    public ShutterInteractionListener interactionListener;

    /** The other versions' listener: told when the button is pressed and released. */
    public interface InteractionListener {
        void onTouchDown();

        void onTouchUp();
    }

    public InteractionListener touchListener;

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // No background, so only the image and its pressed tint show.
        setBackground(null);
    }

    public ShutterInteractionListener getInteractionListener() {
        return interactionListener;
    }

    /**
     * The side is the width capped by the available height, with 80 dp used for an unspecified
     * width or height. E.g. width 300 with height 200 gives 200x200.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = UiUtils.dipToPxRounded(80, getContext());
        }

        height = Math.min(width, heightSize);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = Math.min(width, UiUtils.dipToPxRounded(80, getContext()));
        }
        // Both dimensions take the computed height, keeping the button square.
        setMeasuredDimension(height, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setColorFilter(null);
                    invalidate();
                    if (interactionListener != null) {
                        CameraFragment cameraFragment = interactionListener.fragment;
                        // Release reaches the fragment through the listener's fragment field,
                        // which must therefore be non-null.
                        cameraFragment.presenter.onShutterReleased();
                        cameraFragment.showHint(cameraFragment.isCapturing);
                        // Resetting to Off cancels any running indicator animation without firing
                        // its chained listeners.
                        cameraFragment.captureIndicator.changeState(CaptureIndicatorDrawable.CaptureState.Off);
                    }
                    if (touchListener != null) {
                        touchListener.onTouchUp();
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A translucent black tint darkens the image until ACTION_UP or ACTION_CANCEL
                    // clears it.
                    setColorFilter(StyleGuide.COLOR.BLACK_TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                    invalidate();
                    if (interactionListener != null) {
                        interactionListener.onShutterPressed();
                    }
                    if (touchListener != null) {
                        touchListener.onTouchDown();
                    }

                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * The two overloads fill separate fields, so both listeners can be active at once and each
     * setter replaces only its own.
     */
    public void setInteractionListener(ShutterInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.touchListener = listener;
    }
}
