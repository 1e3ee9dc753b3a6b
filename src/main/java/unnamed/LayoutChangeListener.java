package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Layout listener whose behaviour is chosen by kind. Only kind 0 is handled.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object target;

    public LayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0:
                // Fits the foreground view and the indicator drawable to the new size
                int width = v.getWidth();
                int height = v.getHeight();
                TouchIndicatorViewGroup group = (TouchIndicatorViewGroup) target;
                View foregroundView = group.foregroundView;
                if (foregroundView != null) {
                    // The foreground is forced to the view's exact size. It must be measured before
                    // it is laid out at the origin.
                    foregroundView.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                    group.foregroundView.layout(0, 0, width, height);
                }

                Drawable drawable = group.touchIndicatorDrawable;
                if (drawable != null) {
                    drawable.setBounds(0, 0, width, height);
                }
                return;
        }
        throw null;
    }
}
