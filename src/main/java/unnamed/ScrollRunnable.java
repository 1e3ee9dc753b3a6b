package unnamed;

import android.widget.EditText;

/**
 * Delayed steps of a FormLayout's keyboard handling: kind 0 gives touch focus back to every
 * editable field after the keyboard went away (so a tap on another field focuses it directly),
 * kind 1 runs dismissForm after Back closed the keyboard.
 */
public final class ScrollRunnable implements Runnable {
    public final FormLayout form;
    public final int kind;

    public ScrollRunnable(FormLayout form, int kind) {
        this.form = form;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            this.form.dismissForm();
            return;
        }
        if (this.form.editTexts != null) {
            for (Object field : this.form.editTexts) {
                ((EditText) field).setFocusableInTouchMode(true);
            }
        }
    }
}
