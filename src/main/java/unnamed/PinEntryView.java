/*
 * Builds a row of EditText boxes for entering a PIN, with the box count and digits-only flag read
 * from theme attributes. One view-wide listener handles every box. Typing moves focus forward, and
 * backspace in an empty box moves back and clears the previous box. updateDigitStates enables only
 * the boxes up to the first empty one, so input fills from the left. A touch on a disabled box is
 * redirected to the first empty enabled box. Filling the last box so that the joined text has
 * digitCount characters fires the callback.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class PinEntryView extends LinearLayout implements TextWatcher, View.OnKeyListener {
    public PinEnteredCallback callback;
    /**
     * Fixed at construction with a default of 6; the digits list always holds exactly this many
     * boxes.
     */
    public final int digitCount;
    public boolean digitsOnly;
    public final ArrayList<EditText> digits;

    public PinEntryView(Context context) throws Exception {
        super(context, null, 0, 0);
        // Index 1 gives the box count and index 0 the digits-only flag. No AttributeSet is passed,
        // so only theme values or these defaults apply. try-with-resources closes the TypedArray.
        try (TypedArray attributes = context.getTheme().obtainStyledAttributes(null, R.styleable.PinEntryView, 0, 0)) {
            this.digitCount = attributes.getInt(1, 6);
            this.digitsOnly = attributes.getBoolean(0, false);
        }
        int count = this.digitCount;
        this.digits = new ArrayList<>(count);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        setOnClickListener(new ClickHandler(20, this));
        for (int i = 0; i < count; i++) {
            // Inflated without attaching (false) so each box can be configured first and then
            // added once with addView.
            EditText editText = (EditText) inflater.inflate(R.layout.pin_digit, this, false);
            // When digitsOnly is false, the layout's own input type is kept; later switches go
            // through setDigitsOnly.
            if (this.digitsOnly) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Every box shares this view as its listener, so afterTextChanged and onKey must work
            // out which box fired by searching the digits list.
            editText.addTextChangedListener(this);
            editText.setOnKeyListener(this);
            editText.setOnFocusChangeListener(new FocusChangeAction(3, editText));
            addView(editText);
            this.digits.add(editText);
            // The last digit gets the "done" IME action.
            if (i == count - 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setOnEditorActionListener(new EditorDoneAction(2, this));
            }
        }
        // With every box still empty, this leaves only the first box enabled.
        updateDigitStates();
    }

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Only ACTION_DOWN is checked. If the press lands inside the bounds of a disabled box, the
        // first empty box is focused instead and the gesture is consumed. Any other touch goes to
        // the default handling.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Iterator<EditText> iterator = this.digits.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                EditText editText = iterator.next();
                if (!editText.isEnabled() && motionEvent.getX() >= editText.getLeft() && motionEvent.getX() <= editText.getRight() && motionEvent.getY() >= editText.getTop() && motionEvent.getY() <= editText.getBottom()) {
                    focusFirstEmpty();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setDigitsOnly(boolean digitsOnly) {
        int inputType;
        // Does nothing when the flag is unchanged. Otherwise every box gets either the number type
        // or uppercase text with no suggestions.
        if (this.digitsOnly != digitsOnly) {
            this.digitsOnly = digitsOnly;
            if (digitsOnly) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            Iterator<EditText> iterator = this.digits.iterator();
            while (iterator.hasNext()) {
                iterator.next().setInputType(inputType);
            }
        }
    }

    public void setOnPINEnteredCallback(PinEnteredCallback pinEnteredCallback) {
        this.callback = pinEnteredCallback;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Backspace on an empty digit moves to the previous digit and clears it.
        if ((view instanceof EditText) && keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            EditText editText = (EditText) view;
            // Index 0 is the first box, which has no box before it to move back to.
            int indexOf = this.digits.indexOf(editText);
            if (indexOf != 0 && editText.length() == 0) {
                EditText previous = this.digits.get(indexOf - 1);
                previous.requestFocus();
                previous.setText("");
            }
        }
        // Returning false lets the box still handle delete itself, so a non-empty box simply loses
        // its character.
        return false;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        // States are refreshed first, so a box that was just filled enables the box after it
        // before focus moves there.
        updateDigitStates();
        // Clearing a box leaves focus where it is; only a non-empty box advances.
        if (editable.length() != 0) {
            for (int i = 0; i < this.digits.size(); i++) {
                // Boxes are matched by the identity of their Editable because all of them share
                // this watcher.
                if (this.digits.get(i).getEditableText() == editable) {
                    int next = i + 1;
                    if (next < this.digits.size()) {
                        EditText editText = this.digits.get(next);
                        editText.requestFocus();
                        // Selecting all the text in the next box lets the next keystroke replace
                        // any character already there.
                        editText.setSelection(0, editText.length());
                    } else if (getCode().length() == this.digitCount) {
                        PinEnteredCallback pinEnteredCallback = this.callback;
                        if (pinEnteredCallback != null) {
                            getCode();
                            // The callback is cast to ClickBinding, so a PinEnteredCallback of any
                            // other type throws ClassCastException here.
                            ClickBinding clickBinding = (ClickBinding) pinEnteredCallback;
                            FormLayout formLayout = (FormLayout) clickBinding.receiver;
                            PinEntryView pinEntryView = (PinEntryView) clickBinding.argument;
                            formLayout.defaultListener.onClick(pinEntryView);
                        }
                    }
                }
            }
        }
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Joins the text of every box in order; empty boxes add nothing, so the result can be shorter
     * than digitCount.
     */
    public String getCode() {
        StringBuilder sb = new StringBuilder();
        Iterator<EditText> iterator = this.digits.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().getText());
        }
        return sb.toString();
    }

    /**
     * A box is enabled only if every box before it is non-empty, and the first box is always
     * enabled. For example, the texts 1, 2, empty, empty enable boxes 0 to 2 and disable box 3.
     */
    public final void updateDigitStates() {
        Iterator<EditText> iterator = this.digits.iterator();
        boolean enabled = true;
        while (iterator.hasNext()) {
            EditText next = iterator.next();
            next.setEnabled(enabled);
            if (next.getText().length() == 0) {
                enabled = false;
            }
        }
    }

    /**
     * Finds the first box that is both enabled and empty, then posts a ShowKeyboardTask for it
     * with zero delay, so the task runs later from the view's message queue. If no box qualifies,
     * nothing happens.
     */
    public final void focusFirstEmpty() {
        Iterator<EditText> iterator = this.digits.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return;
            }
            EditText next = iterator.next();
            if (next.isEnabled() && next.getText().length() == 0) {
                next.postDelayed(new ShowKeyboardTask(14, next), 0L);
                return;
            }
        }
    }
}
