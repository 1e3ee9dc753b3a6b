package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * "Done" on the last digit of a PinEntryView (kind 2, the one kind its caller uses): with every
 * digit filled the code goes to the view's callback, as when the last digit is typed.
 */
public final class EditorDoneAction implements TextView.OnEditorActionListener {
    public final int kind;
    public final PinEntryView view;

    public EditorDoneAction(int kind, PinEntryView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        String code = this.view.getCode();
        if (code.length() == this.view.digitCount && this.view.callback != null) {
            this.view.callback.onPinEntered(code);
        }
        return true;
    }
}
