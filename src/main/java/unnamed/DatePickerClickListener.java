package unnamed;

import android.view.View;
import android.widget.EditText;

import com.dordanor.Metadata.DateValidator;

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

    /** Keeps a field within 0 to max while it is typed: a value past it puts the old text back. */
    public static DateValidator range(final int max) {
        return new DateValidator() {
            @Override
            public void setVal(int value) {
            }

            @Override
            public boolean validate(int value) {
                return value >= 0 && value <= max;
            }
        };
    }

    @Override
    public final void onClick(View v) {
        DatePickerFragment fragment = this.fragment;
        if (this.kind == 0 && fragment.callback != null) {
            // As the album's date (DateEditSaveListener): a year other than four digits or none keeps the one shown at first.
            int year = valueOf(fragment.fromYear);
            year = year >= 1000 && year <= 9999 || year == 0 ? year : fragment.defaultYear;
            fragment.callback.onDateSet(new DateSelection(year, valueOf(fragment.fromMonth), valueOf(fragment.fromDay)));
        }
        fragment.dismiss();
    }
}
