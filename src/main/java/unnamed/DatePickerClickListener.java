package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Buttons of a compact DatePickerFragment: 0 done (hands the from row to the callback and
 * closes), 1 back (closes).
 */
public final class DatePickerClickListener implements View.OnClickListener {
    public final DatePickerFragment fragment;
    public final int kind;

    public DatePickerClickListener(DatePickerFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    public static int valueOf(EditText field) {
        String text = field.getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    @Override
    public final void onClick(View v) {
        DatePickerFragment fragment = this.fragment;
        if (this.kind == 0 && fragment.callback != null) {
            fragment.callback.onDateSet(new DateSelection(valueOf(fragment.fromYear), valueOf(fragment.fromMonth), valueOf(fragment.fromDay)));
        }
        fragment.dismiss();
    }
}
