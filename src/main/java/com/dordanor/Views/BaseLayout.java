package com.dordanor.Views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dordanor.BaseActivity;
import com.dordanor.ControllerStack;

import java.util.ArrayList;

/**
 * Base of the hand-laid-out view groups: subclasses place their children in onLayout; size
 * changes are reported to the listeners added here.
 */
public abstract class BaseLayout extends ViewGroup {

    public interface OnSizeChangedListener {
        void onSizeChanged(BaseLayout view, int width, int height, int oldw, int oldh);
    }

    private final ArrayList<OnSizeChangedListener> mSizeListeners = new ArrayList<>();

    public BaseLayout(Context context) {
        super(context);
    }

    public void addOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeListeners.add(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (OnSizeChangedListener listener : new ArrayList<>(mSizeListeners)) {
            listener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    /** The controller stack of the activity this layout is shown in (null outside a BaseActivity). */
    public ControllerStack getControllerStack() {
        return getContext() instanceof BaseActivity ? ((BaseActivity) getContext()).getControllerStack() : null;
    }

    /** A not yet started fade of the child to the alpha. */
    public ObjectAnimator alphaAnimation(View child, float alpha) {
        return ObjectAnimator.ofFloat(child, View.ALPHA, child.getAlpha(), alpha);
    }
}
