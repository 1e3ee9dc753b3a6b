/*
 * Checks a date typed into a text field against a pattern and calendar bounds. Android calls
 * beforeTextChanged, onTextChanged and afterTextChanged in that order for each edit. The first
 * records the old length, and the last uses it to insert separators only while the user types
 * forward. onTextChanged cancels pending error runnables and clears the selection. Once the text
 * is as long as the pattern, it parses the text: an in-range date becomes the selection, an
 * out-of-range date posts a deferred task, and unparsable text posts the error runnable.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.dordanor.colorize.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateTextWatcher extends TextChangeAdapter {
    /**
     * Holds the last posted out-of-range task so that the next edit can remove it before it runs.
     */
    public DeferredTask pendingRunnable;
    public final DateSelectionHolder dateSelector;
    public final ActionCallback dateModel;
    public final TextInputLayout errorLayout;
    /**
     * The text length before the current edit, compared in afterTextChanged to tell typing from
     * deleting.
     */
    public int previousLength;
    public final String pattern;
    public final SimpleDateFormat format;
    public final TextInputLayout inputLayout;
    public final CalendarBounds validator;
    public final String rangeErrorMessage;
    public final SharpyDemoArrowTask resetErrorRunnable;

    public DateTextWatcher(DateSelectionHolder dateSelector, String pattern, SimpleDateFormat simpleDateFormat, TextInputLayout textInputLayout, CalendarBounds bounds, ActionCallback actionCallback, TextInputLayout errorLayout) {
        this.dateSelector = dateSelector;
        this.dateModel = actionCallback;
        this.errorLayout = errorLayout;
        this.previousLength = 0;
        this.pattern = pattern;
        this.format = simpleDateFormat;
        this.inputLayout = textInputLayout;
        this.validator = bounds;
        // The out-of-range message is read from resources once, using the input layout's context.
        this.rangeErrorMessage = textInputLayout.getContext().getString(R.string.mtrl_picker_out_of_range);
        this.resetErrorRunnable = new SharpyDemoArrowTask(8, this, pattern);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Under a Korean default locale, no separators are inserted automatically.
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            return;
        }
        // Append the pattern's next separator while the user is typing forward
        if (editable.length() != 0 && editable.length() < this.pattern.length() && editable.length() >= this.previousLength) {
            // Example with pattern "MM/dd/yyyy": after typing "12" the length is 2 and the pattern
            // character at index 2 is '/', so the text becomes "12/". Deleting back to "12" adds
            // nothing, because the length 2 is below the previous length of 3.
            char c = this.pattern.charAt(editable.length());
            if (!Character.isLetterOrDigit(c)) {
                editable.append(c);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        this.previousLength = charSequence.length();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        CalendarBounds bounds = this.validator;
        TextInputLayout textInputLayout = this.inputLayout;
        SharpyDemoArrowTask analyticsTask = this.resetErrorRunnable;
        // Both posted runnables are cancelled and the error is cleared first, so a message
        // scheduled for an earlier text cannot appear after this edit.
        textInputLayout.removeCallbacks(analyticsTask);
        textInputLayout.removeCallbacks(this.pendingRunnable);
        textInputLayout.setError(null);
        DateSelectionHolder selector = this.dateSelector;
        // The selection is cleared and that null is passed on, so the model holds no date while
        // the text is incomplete or invalid.
        selector.selection = null;
        Long selection = selector.selection;
        ActionCallback actionCallback = this.dateModel;
        actionCallback.updateOrPropagate(selection);
        if (TextUtils.isEmpty(charSequence)) {
            return;
        }
        // Text shorter than the pattern counts as unfinished and shows no error.
        if (charSequence.length() < this.pattern.length()) {
            return;
        }
        try {
            Date date = this.format.parse(charSequence.toString());
            textInputLayout.setError(null);
            long time = date.getTime();
            // A date is accepted only if it is at or after lowerBound, at or after the first day
            // of the start month, and at or before the last day of the end month. Calendar field 5
            // is the day of the month.
            if (time >= bounds.lowerBound.value) {
                Calendar calendar = UtcCalendars.calendarFor(bounds.start.timeInMillis);
                calendar.set(5, 1);
                if (calendar.getTimeInMillis() <= time) {
                    CalendarMonth end = bounds.end;
                    int daysInMonth = end.daysInMonth;
                    Calendar endCalendar = UtcCalendars.calendarFor(end.timeInMillis);
                    endCalendar.set(5, daysInMonth);
                    if (time <= endCalendar.getTimeInMillis()) {
                        selector.selection = Long.valueOf(date.getTime());
                        actionCallback.updateOrPropagate(selector.selection);
                        return;
                    }
                }
            }
            // An out-of-range date is reported through a task posted with the parsed time, not
            // directly; the next edit cancels it.
            DeferredTask task = new DeferredTask(this, time, 1);
            this.pendingRunnable = task;
            textInputLayout.post(task);
            return;
        }
        catch (ParseException parseException) {
            // Text of full length that the format cannot parse posts the error runnable built in
            // the constructor.
            textInputLayout.post(analyticsTask);
            return;
        }
    }

}
