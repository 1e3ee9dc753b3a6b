/*
 * Collects a date typed into separate day, month and year fields, in one of two modes chosen by
 * mWithoutModel. In model mode it shows a "from" row and a "to" row, fills them from the metadata
 * dictionary of the activity's AlbumDetailsViewModel, and writes range-checked values back into
 * that dictionary when the view model's state turns to SAVE. Otherwise only the "from" row and a
 * top bar are shown, and the done button parses the fields into a Date for the callback.
 * onViewCreated wires the whole flow: it finds the fields, orders them by locale, chains focus and
 * fills the values.
 */
package com.dordanor.Details;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dd.plist.NSDictionary;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DatePickerFragment extends DordanorDialogFragment {
	private AlbumDetailsViewModel mViewModel;
	/**
	 * Read through the keys Year, Month, Day, ToYear, ToMonth and ToDay. In model mode
	 * onViewCreated replaces it with the view model's dictionary, and setModelWithDates then
	 * writes into it in place.
	 */
	private NSDictionary mMetadata;
	private EditText mToDayEditText;
	private EditText mToMonthEditText;
	private EditText mToYearEditText;
	private EditText mFromDayEditText;
	private EditText mFromMonthEditText;
	private EditText mFromYearEditText;
	/**
	 * The three mSelected values seed the "from" row only when mMetadata is null.
	 */
	private int mSelectedYear;
	private int mSelectedDay;
	private int mSelectedMonth;
	/**
	 * False selects model mode, with both rows and the SAVE observer. True selects callback mode,
	 * with one row and done/back buttons.
	 */
	private boolean mWithoutModel;
	private DatePickerCallback mDatePickerCallback;
	private static final String EVENT_ALBUM_TAG_DATE = "METADATA_ALBUM_TAG_DATE";

	/**
	 * Carries only a "from" date. A field left empty arrives as 0.
	 */
	public static class Date {
		public int fromYear;
		public int fromMonth;
		public int fromDay;

		public Date(int aFromYear, int aFromMonth, int aFromDay) {
			fromYear = aFromYear;
			fromMonth = aFromMonth;
			fromDay = aFromDay;
		}

		@Override
		public String toString() {
			return "Date{" +
					"fromYear=" + fromYear +
					", fromMonth=" + fromMonth +
					", fromDay=" + fromDay +
					'}';
		}
	}

	public interface DatePickerCallback {
		void dateUpdated(Date date);
	}

	/**
	 * Leaves mWithoutModel false and the callback null, so this instance can only run in model
	 * mode.
	 */
	public DatePickerFragment() {

	}

	/**
	 * No metadata is kept, so the "to" fields always start empty and the "from" fields come from
	 * these numbers.
	 */
	public DatePickerFragment(boolean withoutModel, DatePickerCallback datePickerCallback, int selectedYear, int selectedMonth, int selectedDay) {
		mWithoutModel = withoutModel;
		mDatePickerCallback = datePickerCallback;
		mSelectedYear = selectedYear;
		mSelectedMonth = selectedMonth;
		mSelectedDay = selectedDay;
	}

	public DatePickerFragment(boolean withoutModel, DatePickerCallback datePickerCallback, NSDictionary metadata) {
		mWithoutModel = withoutModel;
		mDatePickerCallback = datePickerCallback;
		mMetadata = metadata;
	}

	/**
	 * Empty fields become 0, and no range check is applied here. For example, day "" with month
	 * "7" and year "2021" yields Date(2021, 7, 0). The callback must be non-null.
	 */
	private void doneEditing() {
		String strFromYear = mFromYearEditText.getText().toString();
		String strFromMonth = mFromMonthEditText.getText().toString();
		String strFromDay = mFromDayEditText.getText().toString();
		int fromYear = Integer.parseInt(strFromYear.isEmpty() ? "0" : strFromYear);
		int fromMonth = Integer.parseInt(strFromMonth.isEmpty() ? "0" : strFromMonth);
		int fromDay = Integer.parseInt(strFromDay.isEmpty() ? "0" : strFromDay);

		Date d = new Date(fromYear, fromMonth, fromDay);
		mDatePickerCallback.dateUpdated(d);

		dismiss();
	}

	/**
	 * Clears the field when it gains focus, so typing replaces the old value rather than appending
	 * to it.
	 */
	private static void clearTextOnFocus(View v, boolean hasFocus) {
		if (hasFocus) {
			EditText editText = (EditText) v;
			editText.setText("");
		}
	}

	// Arranges the day/month/year inputs and their labels in the order of the locale's date pattern
	private void reorderToLocaleFormat(View v) {
		ViewGroup viewGroup = v.findViewById(R.id.inputs_layout);

		EditText yearEditText = v.findViewById(R.id.year);
		EditText monthEditText = v.findViewById(R.id.month);
		EditText dayEditText = v.findViewById(R.id.day);

		ViewGroup labelGroup = v.findViewById(R.id.top_labels);

		Label yearLabel = v.findViewById(R.id.label_year);
		Label monthLabel = v.findViewById(R.id.label_month);
		Label dayLabel = v.findViewById(R.id.label_day);

		SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(requireContext());
		// Lowercasing folds the month letter 'M' into 'm', so all three letters can be matched.
		// For example, "M/d/yy" becomes "m/d/yy", which gives the order month, day, year.
		String pattern = simpleDateFormat.toLocalizedPattern().toLowerCase(Locale.ROOT);

		viewGroup.removeAllViews();
		labelGroup.removeAllViews();

		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);

			if (c == 'd') {
				labelGroup.addView(dayLabel);
				viewGroup.addView(dayEditText);
				// Each placed letter is stripped from the whole pattern, so repeats such as "yy"
				// cannot add the same view twice. For example, "m/d/yy" shrinks to "/d/yy", then
				// "//yy", then "//".
				pattern = pattern.replace("d", "");
			} else if (c == 'm') {
				labelGroup.addView(monthLabel);
				viewGroup.addView(monthEditText);
				pattern = pattern.replace("m", "");
			} else if (c == 'y') {
				labelGroup.addView(yearLabel);
				viewGroup.addView(yearEditText);
				pattern = pattern.replace("y", "");
			}
		}

		// Shifts the second and third inputs left by one and two pixels. This relies on all three
		// letters having been found; otherwise getChildAt returns null.
		viewGroup.getChildAt(1).setTranslationX(-1);
		viewGroup.getChildAt(2).setTranslationX(-2);
	}

	/**
	 * A value of 0 or less leaves its field empty. The "to" row is filled only from metadata,
	 * never from the mSelected values.
	 */
	private void setDatePickers() {
		int fromYear = 0;
		int fromMonth = 0;
		int fromDay = 0;
		if (mMetadata != null) {
			fromYear = MetadataUtils.getInt(mMetadata, "Year");
			fromMonth = MetadataUtils.getInt(mMetadata, "Month");
			fromDay = MetadataUtils.getInt(mMetadata, "Day");
		} else {
			fromYear = mSelectedYear;
			fromMonth = mSelectedMonth;
			fromDay = mSelectedDay;
		}

		if (fromYear > 0) {
			mFromYearEditText.setText(String.valueOf(fromYear));
		}
		if (fromMonth > 0) {
			mFromMonthEditText.setText(String.valueOf(fromMonth));
		}
		if (fromDay > 0) {
			mFromDayEditText.setText(String.valueOf(fromDay));
		}

		int toYear = 0;
		int toMonth = 0;
		int toDay = 0;
		if (mMetadata != null) {
			toYear = MetadataUtils.getInt(mMetadata, "ToYear");
			toMonth = MetadataUtils.getInt(mMetadata, "ToMonth");
			toDay = MetadataUtils.getInt(mMetadata, "ToDay");
		}

		if (toYear > 0) {
			mToYearEditText.setText(String.valueOf(toYear));
		}
		if (toMonth > 0) {
			mToMonthEditText.setText(String.valueOf(toMonth));
		}
		if (toDay > 0) {
			mToDayEditText.setText(String.valueOf(toDay));
		}
	}

	/**
	 * Both rows are inflated with the same ids. The "to" fields therefore get fresh generated ids
	 * so that the next-focus links point to a single view. Children are read after reordering, so
	 * focus moves in locale order from the first "from" field to the last "to" field. The last
	 * field has no forward link.
	 */
	private void setEditTextFocuses(ViewGroup from, ViewGroup to) {
		EditText fromFocusEditText1 = (EditText) from.getChildAt(0);
		EditText fromFocusEditText2 = (EditText) from.getChildAt(1);
		EditText fromFocusEditText3 = (EditText) from.getChildAt(2);

		EditText toFocusEditText1 = (EditText) to.getChildAt(0);
		toFocusEditText1.setId(View.generateViewId());
		EditText toFocusEditText2 = (EditText) to.getChildAt(1);
		toFocusEditText2.setId(View.generateViewId());
		EditText toFocusEditText3 = (EditText) to.getChildAt(2);
		toFocusEditText3.setId(View.generateViewId());

		fromFocusEditText1.setNextFocusForwardId(fromFocusEditText2.getId());
		fromFocusEditText2.setNextFocusForwardId(fromFocusEditText3.getId());
		fromFocusEditText3.setNextFocusForwardId(toFocusEditText1.getId());
		toFocusEditText1.setNextFocusForwardId(toFocusEditText2.getId());
		toFocusEditText2.setNextFocusForwardId(toFocusEditText3.getId());
	}

	private void setFocusListeners(View tv, View.OnFocusChangeListener onFocusChangeListener) {
		tv.findViewById(R.id.day).setOnFocusChangeListener(onFocusChangeListener);
		tv.findViewById(R.id.month).setOnFocusChangeListener(onFocusChangeListener);
		tv.findViewById(R.id.year).setOnFocusChangeListener(onFocusChangeListener);
	}

	/**
	 * A value is stored only if it passes its range check, and 0 counts as valid, meaning cleared.
	 * For example, year "123" fails validYear and the stored year stays unchanged. Year "2021"
	 * over a stored 2019 is written and marks the dictionary as changed. mMetadata must be
	 * non-null.
	 */
	private void setModelWithDates() {
		String strFromYear = mFromYearEditText.getText().toString();
		String strFromMonth = mFromMonthEditText.getText().toString();
		String strFromDay = mFromDayEditText.getText().toString();

		String strToYear = mToYearEditText.getText().toString();
		String strToMonth = mToMonthEditText.getText().toString();
		String strToDay = mToDayEditText.getText().toString();

		int fromYear = Integer.parseInt(strFromYear.isEmpty() ? "0" : strFromYear);
		int fromMonth = Integer.parseInt(strFromMonth.isEmpty() ? "0" : strFromMonth);
		int fromDay = Integer.parseInt(strFromDay.isEmpty() ? "0" : strFromDay);

		int toYear = Integer.parseInt(strToYear.isEmpty() ? "0" : strToYear);
		int toMonth = Integer.parseInt(strToMonth.isEmpty() ? "0" : strToMonth);
		int toDay = Integer.parseInt(strToDay.isEmpty() ? "0" : strToDay);

		boolean changed = false;

		// The comparison runs before put, so changed reflects the value that was there before this
		// save.
		if (validYear(fromYear)) {
			changed |= fromYear != MetadataUtils.getYear(mMetadata);
			mMetadata.put("Year", fromYear);
		}
		if (validMonth(fromMonth)) {
			changed |= fromMonth != MetadataUtils.getMonth(mMetadata);
			mMetadata.put("Month", fromMonth);
		}
		if (validDay(fromDay)) {
			changed |= fromDay != MetadataUtils.getDay(mMetadata);
			mMetadata.put("Day", fromDay);
		}
		if (validYear(toYear)) {
			changed |= toYear != MetadataUtils.getToYear(mMetadata);
			mMetadata.put("ToYear", toYear);
		}
		if (validMonth(toMonth)) {
			changed |= toMonth != MetadataUtils.getToMonth(mMetadata);
			mMetadata.put("ToMonth", toMonth);
		}
		if (validDay(toDay)) {
			changed |= toDay != MetadataUtils.getToDay(mMetadata);
			mMetadata.put("ToDay", toDay);
		}

		// Logs at most one event per save, however many fields differ.
		if (changed) {
			EventLogger.logEvent(EVENT_ALBUM_TAG_DATE);
		}
	}

	/**
	 * The check does not consider month length, so 31 passes for any month.
	 */
	private boolean validDay(int day) {
		return (day >= 1 && day <= 31) || day == 0;
	}

	private boolean validMonth(int month) {
		return (month >= 1 && month <= 12) || month == 0;
	}

	/**
	 * Accepts only four-digit years or 0.
	 */
	private boolean validYear(int year) {
		return (year >= 1000 && year <= 9999) || year == 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_date_picker, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewGroup fromGroup = view.findViewById(R.id.from_date_picker);
		ViewGroup toGroup = view.findViewById(R.id.to_date_picker);

		// A single listener instance is shared by all six fields. It reads its target from the
		// View argument.
		View.OnFocusChangeListener onFocusChangeListener = DatePickerFragment::clearTextOnFocus;

		setFocusListeners(fromGroup, onFocusChangeListener);
		setFocusListeners(toGroup, onFocusChangeListener);

		// The "to" fields must be looked up before setEditTextFocuses gives them new ids, because
		// after that R.id lookups inside toGroup no longer find them.
		mToYearEditText = toGroup.findViewById(R.id.year);
		mToMonthEditText = toGroup.findViewById(R.id.month);
		mToDayEditText = toGroup.findViewById(R.id.day);

		mFromYearEditText = fromGroup.findViewById(R.id.year);
		mFromMonthEditText = fromGroup.findViewById(R.id.month);
		mFromDayEditText = fromGroup.findViewById(R.id.day);

		reorderToLocaleFormat(fromGroup);
		reorderToLocaleFormat(toGroup);

		// The keyboard's Done action goes on the last visible input: the third child of the "to"
		// row in model mode, or of the "from" row otherwise. After reordering, index 2 is the
		// field the locale puts last.
		if (!mWithoutModel) {
			LinearLayout linearLayout = toGroup.findViewById(R.id.inputs_layout);
			EditText editText = (EditText) linearLayout.getChildAt(2);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			LinearLayout linearLayout = fromGroup.findViewById(R.id.inputs_layout);
			EditText editText = (EditText) linearLayout.getChildAt(2);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		setEditTextFocuses(fromGroup.findViewById(R.id.inputs_layout), toGroup.findViewById(R.id.inputs_layout));

		EditText eds[] = {
				mFromDayEditText,
				mFromMonthEditText,
				mFromYearEditText,
				mToYearEditText,
				mToMonthEditText,
				mToDayEditText,
		};

		for (EditText ed : eds) {
			ed.setTypeface(StyleGuide.TYPEFACE.DEFAULT_SEMI_BOLD);
			ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyleGuide.TEXT_SCALE * 13.0F);
		}

		Label fromPickerLabel = fromGroup.findViewById(R.id.title);
		Label toPickerLabel = toGroup.findViewById(R.id.title);

		fromPickerLabel.setText(StringsLocalizer.localize("From"));
		toPickerLabel.setText(StringsLocalizer.localize("To"));

		// The model's dictionary takes the place of any metadata passed to the constructor. This
		// has to happen before setDatePickers reads it.
		if (!mWithoutModel) {
			mViewModel = new ViewModelProvider(requireActivity()).get(AlbumDetailsViewModel.class);
			mMetadata = mViewModel.getMetadata();
		}

		setDatePickers();

		if (!mWithoutModel) {
			// On SAVE, the observer writes the fields into the metadata, detaches itself, and then
			// sets the state to MAIN. Because it detaches first, it does not receive that MAIN
			// change. Any state other than DATE also detaches it. As a result it serves a single
			// date-editing pass.
			Observer<AlbumDetailsViewModel.states> onStateChange = new Observer<AlbumDetailsViewModel.states>() {
				@Override
				public void onChanged(AlbumDetailsViewModel.states states) {
					if (states == AlbumDetailsViewModel.states.SAVE) {
						setModelWithDates();

						mViewModel.getState().removeObserver(this);

						mViewModel.setState(AlbumDetailsViewModel.states.MAIN);
					} else if (states != AlbumDetailsViewModel.states.DATE) {
						mViewModel.getState().removeObserver(this);
					}
				}
			};

			// The activity is the lifecycle owner, so the observer stays registered until it
			// removes itself, even if this fragment's view goes away.
			mViewModel.getState().observe(requireActivity(), onStateChange);
		}

		// Callback mode hides the "to" row and the "From" title, and wires done to doneEditing and
		// back to a plain dismiss.
		if (mWithoutModel) {
			toGroup.setVisibility(View.GONE);
			fromPickerLabel.setVisibility(View.GONE);

			Label done = view.findViewById(R.id.done);
			done.setBackground(UIUtils.createRippleBackground(IconFactory.getIconDrawable("item/done", StyleGuide.COLOR.TITLE), false));
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doneEditing();
				}
			});

			ImageView back = view.findViewById(R.id.back);
			back.setBackground(UIUtils.createRippleBackground(null));
			back.setImageDrawable(IconFactory.getIconDrawable("navigation/back", StyleGuide.COLOR.TITLE));
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			// In model mode the top bar is hidden, and saving is driven only through the view
			// model's state.
			final Group topBar = view.findViewById(R.id.top_bar);
			topBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces only the reference. The fields on screen are not refilled, because setDatePickers
	 * is not called again.
	 */
	public void refresh(NSDictionary metadata) {
		mMetadata = metadata;
	}
}
