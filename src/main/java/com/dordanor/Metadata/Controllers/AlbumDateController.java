/*
 * A dialog that edits a day, month and year in mData and, for albums, a second "To" date that
 * forms a range. Stored values are loaded into the fields, with zero meaning unset. Each field
 * gets a DateValidator that undoes keystrokes outside its range. onSaveData writes the fields
 * back, expanding two-digit years. mData and mIsAlbum come from setModel, which must run before
 * onCreateView.
 */
package com.dordanor.Metadata.Controllers;

import android.os.Bundle;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dordanor.Metadata.DateValidator;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AlbumDateController extends BaseController {
    private EditText mDayView;
    private EditText mMonthView;
    private EditText mYearView;

    /**
     * Assigned only when mIsAlbum is true; they stay null for photos.
     */
    private EditText mToDayView;
    private EditText mToMonthView;
    private EditText mToYearView;

    /**
     * A missing key yields 0, the same value an empty field saves. A present value must be an
     * NSNumber, given the cast.
     */
    private static int getInt(NSDictionary dict, String key) {
        if (dict.containsKey(key)) {
            final NSNumber val = (NSNumber) dict.get(key);
            return val.intValue();
        }
        return 0;
    }

    /**
     * An empty field reads as 0. Any other text is whatever the field's DateValidator last
     * accepted, so it parses as a non-negative int within that field's range.
     */
    private static int parseIntField(final EditText span) {
        String str = span.getText().toString();
        if (str.length() == 0) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    /**
     * Two-digit years get a century: 21 to 99 go to the 1900s and 1 to 20 to the 2000s. For
     * example, 85 becomes 1985 and 7 becomes 2007, while 0 and four-digit years are returned as
     * given.
     */
    int correctYear(int year) {
        // correct year if missing century
        if (year == 0) {
            return 0;
        }
        if (year < 100) {
            if (year > 20) {
                year += 1900;
            } else {
                year += 2000;
            }
        }
        return year;
    }

    /**
     * A zero value leaves the field blank, which parseIntField turns back into 0 on save.
     */
    void fillEditor(EditText span, int value) {
        span.setTypeface(StyleGuide.TYPEFACE.DEFAULT_SEMI_BOLD);
        span.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 * StyleGuide.TEXT_SCALE);

        if (value != 0) {
            span.setText(String.format(Locale.getDefault(), "%d", value));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_date, null, false);
        addButtonsToView(root);

        Spannable spannable = StyleGuide.formatString(StringsLocalizer.Localize("Add a date"), "screen_title", -1);
        TextView textView = (TextView)root.findViewById(android.R.id.title);
        textView.setText(spannable);

        View fromBox = root.findViewById(R.id.from);
        TextView title = (TextView)fromBox.findViewById(R.id.title);
        // The "From" label appears only for albums; a photo's single date gets an empty title.
        title.setText(StyleGuide.formatString(mIsAlbum ? StringsLocalizer.localize("From"): "", "Item", StyleGuide.COLOR.TITLE));

        title = (TextView)fromBox.findViewById(R.id.label_day);
        title.setText(StringsLocalizer.Localize("Day"));

        title = (TextView)fromBox.findViewById(R.id.label_month);
        title.setText(StringsLocalizer.Localize("Month"));

        title = (TextView)fromBox.findViewById(R.id.label_year);
        title.setText(StringsLocalizer.Localize("Year"));

        // Read when the view is built; the year validators cap input at this calendar's current
        // year.
        final Calendar cal = new GregorianCalendar();

        mYearView = (EditText)fromBox.findViewById(R.id.year);
        fillEditor(mYearView, getInt(mData, "Year"));
        // setVal is a no-op in every field: the validators only undo bad keystrokes, and the
        // values are read from the views in onSaveData.
        mYearView.addTextChangedListener(new DateValidator() {
            @Override
            public void setVal(int value) {
            }

            @Override
            public boolean validate(int value) {
                // Checked on every keystroke, so partial input such as "19" passes because it is
                // below the current year.
                return value >= 0 && value <= cal.get(Calendar.YEAR);
            }
        });

        mMonthView = (EditText)fromBox.findViewById(R.id.month);
        fillEditor(mMonthView, getInt(mData, "Month"));
        mMonthView.addTextChangedListener(new DateValidator() {
            @Override
            public void setVal(int value) {
            }

            @Override
            public boolean validate(int value) {
                // 0 is allowed so a month can stay unset.
                return value >= 0 && value <= 12;
            }
        });

        mDayView = (EditText)fromBox.findViewById(R.id.day);
        fillEditor(mDayView, getInt(mData, "Day"));
        mDayView.addTextChangedListener(new DateValidator() {
            @Override
            public void setVal(int value) {
            }

            @Override
            public boolean validate(int value) {
                // The day is checked only against 31, not against the chosen month.
                return value >= 0 && value <= 31;
            }
        });

        // The "To" box is made visible and wired only for albums.
        if( mIsAlbum ) {
            View toBox = root.findViewById(R.id.to);
            toBox.setVisibility(View.VISIBLE);

            title = (TextView) toBox.findViewById(R.id.title);
            title.setText(StyleGuide.formatString(StringsLocalizer.localize("To"), "Item", StyleGuide.COLOR.TITLE));

            mToYearView = (EditText) toBox.findViewById(R.id.year);
            fillEditor(mToYearView, getInt(mData, "ToYear") );
            mToYearView.addTextChangedListener(new DateValidator() {
                @Override
                public void setVal(int value) {
                }

                @Override
                public boolean validate(int value) {
                    return value >= 0 && value <= cal.get(Calendar.YEAR);
                }
            });

            mToMonthView = (EditText) toBox.findViewById(R.id.month);
            fillEditor(mToMonthView, getInt(mData, "ToMonth") );
            mToMonthView.addTextChangedListener(new DateValidator() {
                @Override
                public void setVal(int value) {
                }

                @Override
                public boolean validate(int value) {
                    return value >= 0 && value <= 12;
                }
            });

            mToDayView = (EditText) toBox.findViewById(R.id.day);
            fillEditor(mToDayView, getInt(mData, "ToDay") );

            mToDayView.addTextChangedListener(new DateValidator() {
                @Override
                public void setVal(int value) {
                }

                @Override
                public boolean validate(int value) {
                    return value >= 0 && value <= 31;
                }
            });

            title = (TextView)toBox.findViewById(R.id.label_day);
            title.setText(StringsLocalizer.Localize("Day"));

            title = (TextView)toBox.findViewById(R.id.label_month);
            title.setText(StringsLocalizer.Localize("Month"));

            title = (TextView)toBox.findViewById(R.id.label_year);
            title.setText(StringsLocalizer.Localize("Year"));
        }

        // The hint is localized and shown in the secondary text color.
        String hintText = mIsAlbum ?
                 "Feel free to add a date range to your album" :
        "Feel free to add a year or the full date to your photo" ;

        TextView hintView = (TextView) root.findViewById(R.id.hintLabel);
        hintView.setText(StyleGuide.formatString(StringsLocalizer.Localize(hintText), "", StyleGuide.COLOR.TEXT_SECONDARY));

        return root;
    }

    @Override
    protected void onSaveData() {
        // Only years go through correctYear; months and days are stored as typed.
        mData.put("Year", correctYear(parseIntField(mYearView)));
        mData.put("Month", parseIntField(mMonthView));
        mData.put("Day", parseIntField(mDayView));

        // The "To" keys are written only for albums, since the "To" views are null otherwise.
        if (mIsAlbum) {
            mData.put("ToYear", correctYear(parseIntField(mToYearView)));
            mData.put("ToMonth", parseIntField(mToMonthView));
            mData.put("ToDay", parseIntField(mToDayView));
        }

        super.onSaveData();
    }
}
