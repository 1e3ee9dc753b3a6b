package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * "Done" on a FormLayout field that submits itself (kind 0 phone, 1 code, 2 e-mail field): the
 * keyboard goes away and the form's listener gets the field, whose tag is the action.
 */
public final class ActionEditorListener implements TextView.OnEditorActionListener {
    public final FormLayout form;
    public final FormEditText field;
    public final View.OnClickListener listener;
    public final int kind;

    public ActionEditorListener(FormLayout form, FormEditText field, View.OnClickListener listener, int kind) {
        this.form = form;
        this.field = field;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) this.form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.field.getWindowToken(), 0);
        this.listener.onClick(this.field);
        return true;
    }
}
