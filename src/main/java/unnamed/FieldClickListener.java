package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Taps on FormLayout fields: kind 0 an editable field (it takes the focus and asks for the
 * keyboard; fields start non-focusable), kind 1 the country code of a phone field (opens the
 * country picker).
 */
public final class FieldClickListener implements View.OnClickListener {
    public final FormLayout form;
    public final FormEditText field;
    public final int kind;

    public FieldClickListener(FormLayout form, FormEditText field, int kind) {
        this.form = form;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 1) {
            CountryCodeFragment picker = this.form.phoneCountryPicker;
            if (picker != null && !picker.isAdded()) {
                picker.show(((FragmentActivity) this.form.getContext()).getSupportFragmentManager(), "COUNTRY_CODE");
            }
            return;
        }
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.field, InputMethodManager.SHOW_IMPLICIT);
    }
}
