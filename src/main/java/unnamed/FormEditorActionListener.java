package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The editor action of a plain FormLayout field: "Done" ends the form's editing; the submit
 * button is updated after any action, which then goes on as usual.
 */
public final class FormEditorActionListener implements TextView.OnEditorActionListener {
    public final FormLayout form;

    public FormEditorActionListener(FormLayout form) {
        this.form = form;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.form.dismissForm();
        }
        this.form.updateSubmitButton();
        return false;
    }
}
