/*
 * Root ConstraintLayout that passes every intercepted touch event through a gesture detector and
 * takes over the stream once a vertical scroll is seen. onScroll is the only callback that can
 * return true, and only in NORMAL or DETAILS mode with the face overlay not visible.
 */
package com.dordanor.SingleShot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.view.GestureDetectorCompat;

public class SinglePhotoRootLayout
    extends ConstraintLayout
    implements GestureDetector.OnGestureListener
{
    public final GestureDetectorCompat gestureDetector;
    /**
     * This holds the Context, which onScroll casts to SinglePhotoActivity. Inflating the layout
     * under any other context makes that cast throw.
     */
    public final Context activity;

    public SinglePhotoRootLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        activity = context;

        gestureDetector = new GestureDetectorCompat(getContext(), this);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2,
        float distanceX, float distanceY)
    {
        SinglePhotoActivity spActivity = (SinglePhotoActivity)activity;
        SinglePhotoActivity.ViewMode currentView = spActivity.viewMode;

        View faceOverlay = spActivity.faceOverlay;
        if (faceOverlay != null && faceOverlay.getVisibility() == View.VISIBLE)
        {
            return false;
        }

        if (currentView != SinglePhotoActivity.ViewMode.NORMAL &&
            currentView != SinglePhotoActivity.ViewMode.DETAILS)
        {
            return false;
        }

        // distanceY is the movement since the previous scroll event, not the total. A 12 px step
        // intercepts, while an 8 px step does not.
        return Math.abs(distanceY) > 10;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (gestureDetector.onTouchEvent(ev))
        {
            // Returning true makes the rest of the gesture go to this layout, and the children get
            // a cancel event.
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e)
    {}

    @Override
    public final boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e)
    {}

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
        float velocityX, float velocityY)
    {
        return false;
    }
}
