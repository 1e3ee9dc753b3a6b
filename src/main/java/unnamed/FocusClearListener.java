package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * A listener that clears the text in an EditText when it gains focus.
 */
public final class FocusClearListener implements View.OnFocusChangeListener {
    /**
     * Called when the focus state of a view has changed.
     * When the view, expected to be an EditText, gains focus, its text content is cleared.
     *
     * @param view     The view whose state has changed.
     * @param hasFocus True if the view has gained focus, false otherwise.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The view must be an EditText or the cast throws. Text is cleared on every focus gain and
        // left as is on focus loss.
        if (hasFocus) {
            // Clear the text of the focused EditText
            ((EditText) view).setText("");
        }
    }
}
