package unnamed;

import android.view.View;

import com.dordanor.Views.ArrowView;

/**
 * Posted work. Kind 18: once the face-enhancement demo is laid out, its arrow is drawn from the
 * hint down to the shutter panel.
 */
public final class SharpyDemoArrowTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public SharpyDemoArrowTask(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        if (this.kind == 18) {
            SharpyDemoFragment fragment = (SharpyDemoFragment) this.owner;
            View panel = (View) this.argument;
            ArrowView arrow = (ArrowView) fragment.views.arrow;
            View hint = fragment.views.hint;
            int[] arrowAt = new int[2];
            int[] hintAt = new int[2];
            int[] panelAt = new int[2];
            arrow.getLocationInWindow(arrowAt);
            hint.getLocationInWindow(hintAt);
            panel.getLocationInWindow(panelAt);
            // From the bottom centre of the hint to the top centre of the panel, in the arrow's
            // own coordinates.
            float x0 = hintAt[0] - arrowAt[0] + hint.getWidth() / 2f;
            float y0 = hintAt[1] - arrowAt[1] + hint.getHeight();
            float x1 = panelAt[0] - arrowAt[0] + panel.getWidth() / 2f;
            float y1 = panelAt[1] - arrowAt[1];
            arrow.drawArrow(x0, y0, x1, y1);
        }
    }
}
