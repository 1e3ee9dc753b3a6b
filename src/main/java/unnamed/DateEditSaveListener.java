/*
 * Watches the album-details view model state for a date picker fragment. On SAVE, it parses the
 * six from and to date fields and writes each value that passes its range check into the
 * fragment's savedDates. If any written value differs from what was stored, it logs a metadata
 * event. It then unregisters itself and sets the state back to MAIN. A DATE state leaves it
 * registered, and any other state unregisters it without saving.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.dordanor.Details.AlbumDetailsViewModel;
import com.dordanor.Utilities.MetadataUtils;

public final class DateEditSaveListener implements Observer {
    public final DatePickerFragment fragment;

    public DateEditSaveListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        AlbumDetailsViewModel.states action = (AlbumDetailsViewModel.states) result;
        DatePickerFragment datePickerFragment = this.fragment;
        if (action == AlbumDetailsViewModel.states.SAVE) {
            String fromYearText = datePickerFragment.fromYear.getText().toString();
            String fromMonthText = datePickerFragment.fromMonth.getText().toString();
            String fromDayText = datePickerFragment.fromDay.getText().toString();
            String toYearText = datePickerFragment.toYear.getText().toString();
            String toMonthText = datePickerFragment.toMonth.getText().toString();
            String toDayText = datePickerFragment.toDay.getText().toString();
            // An empty field is read as 0. Any other text must parse as an int, or parseInt throws
            // NumberFormatException before any value is saved.
            int fromYear = Integer.parseInt(fromYearText.isEmpty() ? "0" : fromYearText);
            int fromMonth = Integer.parseInt(fromMonthText.isEmpty() ? "0" : fromMonthText);
            int fromDay = Integer.parseInt(fromDayText.isEmpty() ? "0" : fromDayText);
            int toYear = Integer.parseInt(toYearText.isEmpty() ? "0" : toYearText);
            int toMonth = Integer.parseInt(toMonthText.isEmpty() ? "0" : toMonthText);
            int toDay = Integer.parseInt(toDayText.isEmpty() ? "0" : toDayText);
            // Non-zero once any accepted value differs from the stored one
            int changed;
            // Years from 1000 to 9999 are accepted, and 0 stands for blank; for example, 999 is
            // skipped, leaving the stored Year as it was and not counting as a change.
            if (fromYear >= 1000 && fromYear <= 9999 || fromYear == 0) {
                if (fromYear != MetadataUtils.getInt(datePickerFragment.savedDates, "Year")) {
                    changed = 1;
                } else {
                    changed = 0;
                }
                datePickerFragment.savedDates.put("Year", Integer.valueOf(fromYear));
            } else {
                changed = 0;
            }
            // Months 1 to 12 and days 1 to 31 are accepted, with 0 again meaning blank; the day
            // check ignores the month, so day 31 passes with month 2.
            if (fromMonth >= 1 && fromMonth <= 12 || fromMonth == 0) {
                changed |= fromMonth != MetadataUtils.getInt(datePickerFragment.savedDates, "Month") ? 1 : 0;
                datePickerFragment.savedDates.put("Month", Integer.valueOf(fromMonth));
            }
            if (fromDay >= 1 && fromDay <= 31 || fromDay == 0) {
                changed |= fromDay != MetadataUtils.getInt(datePickerFragment.savedDates, "Day") ? 1 : 0;
                datePickerFragment.savedDates.put("Day", Integer.valueOf(fromDay));
            }
            // The to-date fields use the same ranges, each stored under its own key: ToYear,
            // ToMonth and ToDay.
            if (toYear >= 1000 && toYear <= 9999 || toYear == 0) {
                changed |= toYear != MetadataUtils.getInt(datePickerFragment.savedDates, "ToYear") ? 1 : 0;
                datePickerFragment.savedDates.put("ToYear", Integer.valueOf(toYear));
            }
            if (toMonth >= 1 && toMonth <= 12 || toMonth == 0) {
                changed |= toMonth != MetadataUtils.getInt(datePickerFragment.savedDates, "ToMonth") ? 1 : 0;
                datePickerFragment.savedDates.put("ToMonth", Integer.valueOf(toMonth));
            }
            if (toDay >= 1 && toDay <= 31 || toDay == 0) {
                changed |= toDay == MetadataUtils.getInt(datePickerFragment.savedDates, "ToDay") ? 0 : 1;
                datePickerFragment.savedDates.put("ToDay", Integer.valueOf(toDay));
            }
            if (changed != 0) {
                EventLogger.logEvent("METADATA_ALBUM_TAG_DATE");
            }
            // The observer is removed before setState(MAIN), so this listener does not react to
            // the MAIN change it triggers itself.
            datePickerFragment.viewModel.getState().removeObserver(this);
            datePickerFragment.viewModel.setState(AlbumDetailsViewModel.states.MAIN);
            return;
        }
        // DATE keeps the listener attached; every state other than SAVE and DATE detaches it.
        if (action != AlbumDetailsViewModel.states.DATE) {
            datePickerFragment.viewModel.getState().removeObserver(this);
        }
    }
}
