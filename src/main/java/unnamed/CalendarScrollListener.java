/*
 * On each scroll of the fragment's month list, works out the month in view as an offset from the
 * start of the provider's bounds. It stores that month in the fragment, writes a year-and-month
 * label, and asks the fragment to update its selection by the month count.
 */
package unnamed;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarScrollListener extends ScrollListener {
    public final CalendarFragment fragment;
    public final com.google.android.material.datepicker.d provider;

    public CalendarScrollListener(CalendarFragment fragment, com.google.android.material.datepicker.d provider) {
        this.fragment = fragment;
        this.provider = provider;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int position;
        CalendarBounds bounds = this.provider.a_2;
        RecyclerView monthList = this.fragment.monthList;
        // A leftward scroll (dx < 0) takes its position from O0; other scrolls take it from P0.
        if(dx < 0) {
            position = ((LinearLayoutManager)monthList.getLayoutManager()).O0();
        }
        else {
            position = ((LinearLayoutManager)monthList.getLayoutManager()).P0();
        }
        Calendar calendar = CalendarUtils.copyOf(bounds.start.calendar);
        // Field 2 is Calendar.MONTH. Example: a start of November with position 3 gives February
        // of the next year, because add carries into the year.
        calendar.add(2, position);
        this.fragment.currentMonth = new CalendarMonth(calendar);
        TextView monthLabel = this.fragment.monthLabel;
        Calendar firstDay = CalendarUtils.copyOf(bounds.start.calendar);
        firstDay.add(2, position);
        // Field 5 is DAY_OF_MONTH, so the label is formatted from the first day of that month.
        firstDay.set(5, 1);
        Calendar monthCalendar = CalendarUtils.copyOf(firstDay);
        // The values read here are discarded.
        monthCalendar.get(2);
        monthCalendar.get(1);
        monthCalendar.getMaximum(7);
        monthCalendar.getActualMaximum(5);
        monthCalendar.getTimeInMillis();
        long timeInMillis = monthCalendar.getTimeInMillis();
        // The pattern "yMMMM" gives the year and the full month name in the default locale.
        monthLabel.setText(CalendarUtils.formatFor("yMMMM", Locale.getDefault()).format(new Date(timeInMillis)));
        CalendarFragment calendarFragment = this.fragment;
        // Passes the number of months from the bounds start to the month just stored.
        calendarFragment.updateSelection(bounds.start.monthsUntil(calendarFragment.currentMonth));
    }
}
