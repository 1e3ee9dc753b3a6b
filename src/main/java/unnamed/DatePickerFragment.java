/*
 * Builds a dialog with two day/month/year date rows, "From" and "To", and fills them from saved
 * metadata or from default values. onCreateView inflates the layout, and onViewCreated then wires
 * the six EditText fields. For each row, arrangeDateFields reorders the fields and their labels to
 * follow the device's date pattern, and keyboard focus is then chained across all six fields. In
 * non-compact mode the dates come from the activity-scoped AlbumDetailsViewModel, whose state is
 * observed to save edits. Compact mode hides the "To" row and shows done and back buttons instead.
 */
package unnamed;

import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.dd.plist.NSDictionary;
import androidx.lifecycle.ViewModelProvider;

import com.dordanor.Details.AlbumDetailsViewModel;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DatePickerFragment extends PopupDialogFragment {
    public EditText toYear;
    public EditText toMonth;
    public EditText toDay;
    public EditText fromYear;
    public EditText fromMonth;
    public EditText fromDay;
    /**
     * Holds the metadata whose Year/Month/Day and ToYear/ToMonth/ToDay entries are shown; in
     * non-compact mode onViewCreated replaces it with the view model's metadata.
     */
    public NSDictionary savedDates;
    public MetadataChangeListener callback;
    /**
     * These defaults fill only the "From" row, and only when savedDates is null; a value of 0
     * leaves its field empty.
     */
    public int defaultYear;
    public int defaultMonth;
    public int defaultDay;
    /**
     * Compact mode shows a single date with done and back buttons and skips the view model.
     */
    public boolean isCompact;
    public AlbumDetailsViewModel viewModel;

    public DatePickerFragment() {
    }

    /**
     * The argument is ignored, so this behaves like the no-argument constructor.
     */
    public DatePickerFragment(int i) {
    }

    /**
     * Places the year, month and day fields and their labels in the order their letters first
     * appear in the lowercased localized date pattern.
     */
    public final void arrangeDateFields(ViewGroup parent) {
        LinearLayout inputsLayout = parent.findViewById(R.id.inputs_layout);
        EditText yearField = parent.findViewById(R.id.year);
        EditText monthField = parent.findViewById(R.id.month);
        EditText dayField = parent.findViewById(R.id.day);

        LinearLayout labels = parent.findViewById(R.id.top_labels);
        LocalizedTextView yearLabel = parent.findViewById(R.id.label_year);
        LocalizedTextView monthLabel = parent.findViewById(R.id.label_month);
        LocalizedTextView dayLabel = parent.findViewById(R.id.label_day);

        // Get the system date format
        String pattern = ((SimpleDateFormat) DateFormat.getDateFormat(requireContext()))
                .toLocalizedPattern()
                .toLowerCase(Locale.ROOT);

        // Each view is looked up before this call, so it can be added back after being detached.
        inputsLayout.removeAllViews();
        labels.removeAllViews();

        // Based on the pattern, add the fields in the correct order
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == 'd') {
                labels.addView(dayLabel);
                inputsLayout.addView(dayField);
                // After a letter is handled, every copy of it is removed from the pattern, so the
                // index then lands on the next letter. For "dd.mm.yyyy": index 0 'd' leaves
                // ".mm.yyyy", index 1 'm' leaves "..yyyy", and index 2 'y' gives the order day,
                // month, year.
                pattern = pattern.replace("d", "");
            } else if (c == 'm') {
                labels.addView(monthLabel);
                inputsLayout.addView(monthField);
                pattern = pattern.replace("m", "");
            } else if (c == 'y') {
                labels.addView(yearLabel);
                inputsLayout.addView(yearField);
                pattern = pattern.replace("y", "");
            }
        }

        // Shift the second and third fields slightly to the left
        inputsLayout.getChildAt(1).setTranslationX(-1f);
        // This assumes the pattern supplied all three letters, so that children 1 and 2 exist.
        inputsLayout.getChildAt(2).setTranslationX(-2f);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_picker, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup fromLayout = view.findViewById(R.id.from_date_picker);
        ViewGroup toLayout = view.findViewById(R.id.to_date_picker);

        FocusClearListener focusListener = new FocusClearListener();

        // Set focus listeners on every field
        fromLayout.findViewById(R.id.day).setOnFocusChangeListener(focusListener);
        fromLayout.findViewById(R.id.month).setOnFocusChangeListener(focusListener);
        fromLayout.findViewById(R.id.year).setOnFocusChangeListener(focusListener);
        toLayout.findViewById(R.id.day).setOnFocusChangeListener(focusListener);
        toLayout.findViewById(R.id.month).setOnFocusChangeListener(focusListener);
        toLayout.findViewById(R.id.year).setOnFocusChangeListener(focusListener);

        // Set field references
        toYear = toLayout.findViewById(R.id.year);
        toMonth = toLayout.findViewById(R.id.month);
        toDay = toLayout.findViewById(R.id.day);
        fromYear = fromLayout.findViewById(R.id.year);
        fromMonth = fromLayout.findViewById(R.id.month);
        fromDay = fromLayout.findViewById(R.id.day);

        // Order the date input fields by the device's date format
        arrangeDateFields(fromLayout);
        arrangeDateFields(toLayout);

        // The IME "done" action goes on the last visible field: the third field of "To", or of
        // "From" when "To" is hidden in compact mode.
        if (!isCompact) {
            EditText lastInput = (EditText) ((LinearLayout) toLayout.findViewById(R.id.inputs_layout)).getChildAt(2);
            lastInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            EditText lastInput = (EditText) ((LinearLayout) fromLayout.findViewById(R.id.inputs_layout)).getChildAt(2);
            lastInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        LinearLayout fromInputs = fromLayout.findViewById(R.id.inputs_layout);
        LinearLayout toInputs = toLayout.findViewById(R.id.inputs_layout);
        // These names follow position, not content, because the children are in pattern order.
        EditText day = (EditText) fromInputs.getChildAt(0);
        EditText month = (EditText) fromInputs.getChildAt(1);
        EditText year = (EditText) fromInputs.getChildAt(2);
        // Both rows come from the same layout ids, so the "To" fields get fresh ids and forward
        // focus can tell them apart from the "From" fields. After this line,
        // toLayout.findViewById(R.id.year) and the like no longer find these fields.
        EditText toDay = (EditText) toInputs.getChildAt(0); toDay.setId(View.generateViewId());
        EditText toMonth = (EditText) toInputs.getChildAt(1); toMonth.setId(View.generateViewId());
        EditText toYear = (EditText) toInputs.getChildAt(2); toYear.setId(View.generateViewId());

        // Force the order of tab movement
        day.setNextFocusForwardId(month.getId());
        // The chain runs through the "From" fields in order, then on to the first "To" field.
        month.setNextFocusForwardId(year.getId());
        year.setNextFocusForwardId(toDay.getId());
        toDay.setNextFocusForwardId(toMonth.getId());
        toMonth.setNextFocusForwardId(toYear.getId());

        // Apply 13dp main font
        for (TextView field : new EditText[]{fromDay, fromMonth, fromYear, this.toYear, this.toMonth, this.toDay}) {
            field.setTypeface(AppFonts.regular);
            // The 13 dip size is multiplied by StyledTextFormatter.scale.
            field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyledTextFormatter.scale * 13f);
        }

        LocalizedTextView titleFrom = fromLayout.findViewById(R.id.title);
        LocalizedTextView titleTo = toLayout.findViewById(R.id.title);

        // Set titles
        titleFrom.setFormattedText("From");
        titleTo.setFormattedText("To");

        // Obtain the activity-scoped view model
        if (!isCompact) {
            // Outside compact mode the dates edited are the album's metadata held by the view model.
            viewModel = new ViewModelProvider(requireActivity()).get(AlbumDetailsViewModel.class);
            // This replaces any savedDates set before the fragment was shown.
            savedDates = viewModel.getMetadata();
        }

        // Zero means "no value"; the checks below skip zeros, so those fields stay blank.
        int year1 = 0, month1 = 0, day1 = 0, toYear1 = 0, toMonth1 = 0, toDay1 = 0;
        // If there are saved dates, show them, otherwise use the defaults
        if (savedDates != null) {
            year1 = MetadataUtils.getInt(savedDates, "Year");
            month1 = MetadataUtils.getInt(savedDates, "Month");
            day1 = MetadataUtils.getInt(savedDates, "Day");
        } else {
            year1 = defaultYear;
            month1 = defaultMonth;
            day1 = defaultDay;
        }

        // Only positive values are written, so a missing or zero entry leaves the field empty.
        if (year1 > 0) fromYear.setText(String.valueOf(year1));
        if (month1 > 0) fromMonth.setText(String.valueOf(month1));
        if (day1 > 0) fromDay.setText(String.valueOf(day1));

        // Fill the second date from the saved values, if any
        if (savedDates != null) {
            // Unlike the "From" date, the "To" date has no default fallback.
            toYear1 = MetadataUtils.getInt(savedDates, "ToYear");
            toMonth1 = MetadataUtils.getInt(savedDates, "ToMonth");
            toDay1 = MetadataUtils.getInt(savedDates, "ToDay");
        }

        if (toYear1 > 0) {
            this.toYear.setText(String.valueOf(toYear1));
        }

        if (toMonth1 > 0) {
            this.toMonth.setText(String.valueOf(toMonth1));
        }

        if (toDay1 > 0) {
            this.toDay.setText(String.valueOf(toDay1));
        }

        // Listen for date edit events
        if (!isCompact) {
            DateEditSaveListener saveEdit = new DateEditSaveListener(this);
            // The observer is bound to the activity's lifecycle, not the fragment's view
            // lifecycle.
            viewModel.getState().observe(requireActivity(), saveEdit);
        }

        // if compact change the UI accordingly
        if (isCompact) {
            // The "To" row is hidden, but its fields were already filled and chained above.
            toLayout.setVisibility(View.GONE);
            titleFrom.setVisibility(View.GONE);

            LocalizedTextView done = view.findViewById(R.id.done);
            Drawable circle = UiUtils.getTintedDrawable(R.drawable.item_done, StyleGuide.COLOR.TITLE);
            done.setBackground(UiUtils.createRippleDrawable(circle,null, false));
            done.setOnClickListener(new DatePickerClickListener(this, 0));
            // Each field gets a text watcher built by DatePickerClickListener.range with its upper
            // bound: 9999 for the year, 12 for the month, 31 for the day.
            fromYear.addTextChangedListener(DatePickerClickListener.range(9999));
            fromMonth.addTextChangedListener(DatePickerClickListener.range(12));
            fromDay.addTextChangedListener(DatePickerClickListener.range(31));

            ImageView back = view.findViewById(R.id.back);
            back.setBackground(UiUtils.createRippleDrawable(null,null, true));
            back.setImageResource(R.drawable.navigation_back);
            // The same listener class serves both buttons, with mode 0 for done and mode 1 for
            // back.
            back.setOnClickListener(new DatePickerClickListener(this, 1));

        } else {
            Group topBar = view.findViewById(R.id.top_bar);
            // The done/back bar is used only in compact mode, so it is hidden here.
            topBar.setVisibility(View.GONE);
        }
    }
}
