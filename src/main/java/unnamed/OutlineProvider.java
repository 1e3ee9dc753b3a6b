package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a FormLayout video's corners by 5 dp (kind 1, the one kind its caller uses).
 */
public final class OutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final FormLayout form;

    public OutlineProvider(int kind, FormLayout form) {
        this.kind = kind;
        this.form = form;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiUtils.dipToPx(5.0f, view.getContext()));
    }
}
