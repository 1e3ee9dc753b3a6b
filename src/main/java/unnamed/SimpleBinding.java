package unnamed;

import android.view.View;

/**
 * A binding of a root and two child views; the kind names the layout (11: popup_message).
 */
public final class SimpleBinding {
    public final View root;
    public final View firstView;
    public final View secondView;
    public final int kind;

    public SimpleBinding(View root, View firstView, View secondView, int kind) {
        this.root = root;
        this.firstView = firstView;
        this.secondView = secondView;
        this.kind = kind;
    }
}
