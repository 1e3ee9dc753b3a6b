package com.dordanor.Views;

import android.content.Context;
import android.view.ViewGroup;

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
}
