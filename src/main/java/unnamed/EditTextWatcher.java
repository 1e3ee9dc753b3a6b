/*
 * After each edit, passes the field's whole current text to fragment.filterCountries. The hooks
 * before and during a change do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The search field of CountryCodeFragment: every change filters the country list by the text.
 */
public final class EditTextWatcher implements TextWatcher {
    public final CountryCodeFragment fragment;
    public final EditText field;

    public EditTextWatcher(CountryCodeFragment fragment, EditText field) {
        this.fragment = fragment;
        this.field = field;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The full text is read from field each time, not just the changed span.
        this.fragment.filterCountries(this.field.getText().toString());
    }
}
