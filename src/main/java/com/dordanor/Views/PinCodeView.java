/*
 * Lays out a row of single-character EditText fields, six by default with a separator after the
 * third, and reads them back as one code string. One instance is the text watcher and key listener
 * for every field. Typing moves focus to the next field, and delete in an empty field jumps back
 * and clears the previous one. After each edit, updateEnabled enables only the fields up to the
 * first empty one, so digits are filled in order.
 */
package com.dordanor.Views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.List;

public class PinCodeView extends LinearLayout implements TextWatcher, View.OnKeyListener {
	
	private static final int DEFAULT_LENGTH = 6;
	
	private List<EditText> mDigits;
	private int mCodeLength = DEFAULT_LENGTH;
	
	public PinCodeView(Context context) {
		super(context);
		
		init();
	}
	
	public PinCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public PinCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		// init runs from every constructor and reads mCodeLength once, so changing the length
		// later would not add or remove fields.
		mDigits = new ArrayList<>(mCodeLength);
		
		setGravity(Gravity.CENTER);
		
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < mCodeLength; i++) {
			// The field is inflated unattached so that it keeps the layout params from pin_digit,
			// then added explicitly.
			EditText digit = (EditText) inflater.inflate(R.layout.pin_digit, this, false);
			digit.setTypeface(StyleGuide.TYPEFACE.DEFAULT);
			digit.addTextChangedListener(this);
			digit.setOnKeyListener(this);
			
			addView(digit);
			mDigits.add(digit);
			
			// With six fields, index 2 gets a separator while index 5 gets the Done action
			// instead, so exactly one separator appears.
			if (i == mCodeLength - 1) {
				digit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else if (i % 3 == 2) {
				View separator = new View(context);
				separator.setBackgroundColor(StyleGuide.COLOR.SEPARATOR);
				separator.setLayoutParams(new LinearLayout.LayoutParams(0, (int) context.getResources().getDimension(R.dimen.separator_height), 0.5f));
				addView(separator);
			}
		}
		
		updateEnabled();
	}
	
	private void updateEnabled() {
		boolean enabled = true;
		
		// A field is enabled only if every field before it holds text: with 1, 2 and then blanks,
		// fields 0 to 2 are enabled and 3 to 5 are disabled.
		for (EditText digit : mDigits) {
			digit.setEnabled(enabled);
			
			if (digit.getText().length() == 0) {
				enabled = false;
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		updateEnabled();
		
		// An edit that leaves the field empty does not move focus forward.
		if (s.length() == 0) {
			return;
		}
		
		for (int i = 0; i < mDigits.size(); i++) {
			EditText digit = mDigits.get(i);
			
			// All fields share one watcher, so it finds the edited field by Editable identity;
			// selecting the next field's whole text lets the next key press overwrite it.
			if (digit.getEditableText() == s) {
				if (i + 1 < mDigits.size()) {
					EditText nextDigit = mDigits.get(i + 1);
					nextDigit.requestFocus();
					nextDigit.setSelection(0, nextDigit.length());
				}
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
		// Does nothing
	}
	
	public String getCode() {
		StringBuilder builder = new StringBuilder();
		
		for (EditText digit : mDigits) {
			builder.append(digit.getText());
		}
		
		return builder.toString();
	}
	
	public boolean isComplete() {
		// Any empty field shortens the joined string, so the code then counts as incomplete.
		return getCode().length() == mCodeLength;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Does nothing
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (!(v instanceof EditText)) {
			return false;
		}
		
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			int pos = mDigits.indexOf((EditText) v);
			
			if (pos != 0 && ((EditText) v).length() == 0) {
				EditText prevDigit = mDigits.get(pos - 1);
				prevDigit.requestFocus();
				prevDigit.setText("");
			}
		}
		
		// Returning false lets the field still run its own handling of the key.
		return false;
	}
}
