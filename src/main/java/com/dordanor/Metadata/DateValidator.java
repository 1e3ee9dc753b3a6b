/*
 * A TextWatcher that keeps a numeric field to values a subclass accepts. beforeTextChanged records
 * the prior text, and afterTextChanged restores it when the new text fails to parse or fails
 * validate; accepted values go to setVal, with an empty field reported as 0.
 */
package com.dordanor.Metadata;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class DateValidator implements TextWatcher {

    private String oldVal;

    public abstract void setVal(int value);

    public abstract boolean validate(int value);

    @Override
    public void afterTextChanged(Editable s) {
        if( s.length() == 0 ) {
            setVal(0);
            return;
        }

        int val;
        try {
            val = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            // Non-numeric input such as "-" puts back the text from before this edit.
            s.replace(0, s.length(), oldVal);
            return;
        }

        if( validate(val) )
            setVal(val);
        else
            s.replace(0, s.length(), oldVal);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        oldVal = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
