package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Focus listener of a PinEntryView digit (kind 3, the one kind its caller uses): a digit that
 * gets the focus has its character selected, so the next keystroke replaces it.
 */
public final class FocusChangeAction implements View.OnFocusChangeListener {
    public final int kind;
    public final EditText digit;

    public FocusChangeAction(int kind, EditText digit) {
        this.kind = kind;
        this.digit = digit;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.digit.setSelection(0, this.digit.length());
        }
    }
}
