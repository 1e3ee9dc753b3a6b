package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action of a text field, by kind: 3 searches a PlaceSearchFragment's text at once.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object owner;

    public EditorActionHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (this.kind) {
            case 3: {
                PlaceSearchFragment fragment = (PlaceSearchFragment) this.owner;
                fragment.handler.removeCallbacks(fragment.clearRunnable);
                fragment.clearRunnable.run();
                UiUtils.hideKeyboard(v);
                return true;
            }
            default:
                return false;
        }
    }
}
