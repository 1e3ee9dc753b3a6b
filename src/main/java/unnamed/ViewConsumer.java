package unnamed;

import android.view.View;

import java.util.function.Consumer;

/**
 * Kind 0: a tappable item of the face-enhancement demo is hidden once the animation starts.
 */
public final class ViewConsumer implements Consumer {
    public final int kind;
    public final Object owner;

    public ViewConsumer(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object item) {
        View view = (View) item;
        view.setClickable(false);
        view.setVisibility(View.INVISIBLE);
    }
}
