package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a FormLayout code field at exactly six characters, digits first and '*' for the rest. A
 * typed digit makes the text longer than six, so the digits are taken from it; a shorter text
 * is a deletion, which drops the last digit. Example: "12****" plus 3 becomes "123***".
 */
public final class OtpTextWatcher implements TextWatcher {
    public final FormEditText field;
    public CharSequence code;
    public boolean ignoreChanges;

    public OtpTextWatcher(FormEditText field) {
        this.field = field;
        this.code = field.getText().toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.ignoreChanges) {
            return;
        }
        // setText below fires this watcher again, and that nested call must not rebuild the code.
        this.ignoreChanges = true;
        StringBuilder digits;
        if (this.field.getText().length() >= 7) {
            digits = new StringBuilder(s.toString().replaceAll("[*]", ""));
        } else {
            digits = new StringBuilder(this.code.toString().replaceAll("[*]", ""));
            if (digits.length() >= 1) {
                digits.deleteCharAt(digits.length() - 1);
            }
        }
        while (digits.length() < 6) {
            digits.append('*');
        }
        // A digit typed into a full field is dropped.
        this.code = digits.substring(0, 6);
        this.field.setText(this.code);
        this.ignoreChanges = false;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
