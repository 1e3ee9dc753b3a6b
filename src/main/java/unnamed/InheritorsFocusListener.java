package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Focus listener of the InheritorsDialog fields: a field that gets the focus is scrolled into
 * view (InheritorsTask kind 1), once the layout has settled.
 */
public final class InheritorsFocusListener implements View.OnFocusChangeListener {
    public final EditText field;
    public final InheritorsDialog dialog;

    public InheritorsFocusListener(EditText field, InheritorsDialog dialog) {
        this.field = field;
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.field.post(new InheritorsTask(1, this.dialog, this.field));
        }
    }
}
