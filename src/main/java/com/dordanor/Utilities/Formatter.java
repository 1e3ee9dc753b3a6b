/*
 * Turns date parts, places, photo counts and tagged friends read from property-list dictionaries
 * into display text. formatDate picks a full locale date, a month-and-year pattern or a year
 * alone, depending on which parts are valid. formatDateRange joins two such dates. The dictionary
 * overloads read their keys through getInt, where a missing key counts as 0. Album text comes back
 * as a styled Spannable, and photo text as a String whose lines are joined with <br>.
 */
package com.dordanor.Utilities;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import unnamed.AlbumProcessor;
import com.dordanor.Views.StyleGuide;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

final public class Formatter {

    public static String formatDate( int iYear, int iMonth, int iDay ) {

        return Formatter.formatDate( iYear, iMonth, iDay, false );

    }


    /**
     * When bDisableNullReturn is true, input that cannot be formatted gives null instead of the
     * localized "Unknown year"; the range code relies on that null to detect an absent end date.
     */
    public static String formatDate( int iYear, int iMonth, int iDay, boolean bDisableNullReturn ) {

        String sNull = (bDisableNullReturn) ? (null) : (StringsLocalizer.Localize( "Unknown year" ));

        if ((iYear <= 0) && (iMonth <= 0) && (iDay <= 0)) {
            return sNull;
        }

        Calendar cal = Calendar.getInstance();
        cal.clear();

        // Each part outside its range (year below 1, month outside 1 to 12, day outside 1 to 31)
        // is reset to -1, so the checks below treat it as absent.
        if (iYear > 0) {
            cal.set( Calendar.YEAR, iYear );
        } else {
            iYear = -1;
        }

        if (iMonth > 0 && iMonth <= 12) {
            cal.set( Calendar.MONTH, iMonth - 1 );
        } else {
            iMonth = -1;
        }

        if (iDay > 0 && iDay <= 31) {
            cal.set( Calendar.DAY_OF_MONTH, iDay );
        } else {
            iDay = -1;
        }

        if ( iYear > 0 && iMonth > 0 && iDay > 0 ) {
            return DateFormat.getDateInstance( DateFormat.LONG ).format( cal.getTime() );
        }

        // Partial dates use one SimpleDateFormat per thread, because applyLocalizedPattern changes
        // it and SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = sDateFormatThreadLocal.get();

        if ( sdf == null ) {
            return sNull;
        }

        // For (2019, 3, 0) the month-and-year pattern gives "March, 2019" in an English locale; a
        // month or day with no valid year, such as (0, 5, 12), falls back to sNull.
        if ( iYear > 0 && iMonth > 0 ) {
            sdf.applyLocalizedPattern( "MMMM, yyyy" );
        } else if ( iYear > 0 ) {
            sdf.applyLocalizedPattern( "yyyy" );
        } else {
            return sNull;
        }

        return sdf.format( cal.getTime() );

    }


    public static String formatDate( NSDictionary map ) {

        return formatDate( getInt( map, "Year" ), getInt( map, "Month" ), getInt( map, "Day" ) );

    }


    /**
     * The AlbumProcessor.sortIntForDate keys decide whether the range runs forward, and both ends
     * use null fallback so that a missing end can be detected.
     */
    public static String formatDateRange( int iYear, int iMonth, int iDay, int iYear2, int iMonth2, int iDay2 ) {

        int iSort1 = AlbumProcessor.sortIntForDate( iYear, iMonth, iDay );
        int iSort2 = AlbumProcessor.sortIntForDate( iYear2, iMonth2, iDay2 );

        final String sDate1 = formatDate( iYear, iMonth, iDay, true );
        final String sDate2 = formatDate( iYear2, iMonth2, iDay2, true );

        // A missing end, or a start that sorts after the end, collapses to the start date alone,
        // or to "Unknown year" if the start is unformattable; years 2018 and 2019 in order give
        // "2018 - 2019".
        if ( sDate1 == null || sDate2 == null || iSort1 > iSort2 ) {

            if ( sDate1 != null ) {
                return sDate1;
            } else {
                return StringsLocalizer.Localize( "Unknown year" );
            }

        }

        return sDate1 + " - " + sDate2;

    }


    public static String formatDateRange( NSDictionary map ) {

        String sDateText = formatDateRangeAndReturnNullIfEmpty( map );

        if ( sDateText == null || sDateText.length() == 0 ) {
            sDateText = StringsLocalizer.Localize( "Unknown year" );
        }

        return sDateText;

    }


    /**
     * Returns null for no dictionary or no Year key, and an empty string for a Year of zero or
     * less, so callers can tell absent from unknown.
     */
    public static String formatDateRangeAndReturnNullIfEmpty( NSDictionary dic ) {

        if ( dic == null ) {
            return null;
        }

        if ( !dic.containsKey( "Year" ) ) {
            return null;
        }

        if ( getInt( dic, "Year" ) <= 0 ) {
            return "";
        }

        // Missing To keys read as 0, so the end formats to null and only the start date is
        // returned.
        return formatDateRange( getInt( dic, "Year" ), getInt( dic, "Month" ), getInt( dic, "Day" ),
                        getInt( dic, "ToYear" ), getInt( dic, "ToMonth" ), getInt( dic, "ToDay" ) );

    }


    /**
     * dic must not be null, because containsKey is called on it; the regular style is applied once
     * over the whole built text.
     */
    public static Spannable formatMetadataForAlbum( NSDictionary dic, int iPhotoCount, boolean bShowPlace, boolean bShowPeople ) {

        SpannableStringBuilder spannable = new SpannableStringBuilder();

        spannable.append( formatDateRange( dic ) );

        if ( dic.containsKey( "Place" ) && bShowPlace ) {
            try {
                // Any failure reading Place, such as a value that is not a dictionary, is
                // swallowed and the place is left out.
                spannable.append( " \u30fb " + ((NSDictionary) dic.get( "Place" )).get( "name" ) );
            } catch ( Exception e ) {}
        }

        NumberFormat nf = NumberFormat.getIntegerInstance();

        // The photo count follows a middle-dot separator when place or people are shown, and
        // starts a new line otherwise.
        if ( bShowPeople || bShowPlace ) {
            spannable.append( " \u30fb " );
        } else {
            spannable.append( "\n" );
        }

        if ( iPhotoCount != 1 ) {
            spannable.append( StringsLocalizer.localize( "%d photos", iPhotoCount ) );
        } else {
            spannable.append( StringsLocalizer.localize( "1 photo" ) );
        }

        List<String> friends = AlbumProcessor.getFriends( dic );

        if ( friends != null && friends.size() > 0 && bShowPeople ) {

            final String sWith = StringsLocalizer.localize( "With" );

            spannable.append( "\n" + sWith + " " + friends.get( 0 ) );

            for ( int i = 1; i < friends.size(); ++i ) {
                spannable.append( ", " + friends.get( i ) );
            }

        }

        StyleGuide.Style.REGULAR.apply( spannable );

        return spannable;

    }


    /**
     * Returns null for a null dictionary; otherwise puts the title above a line built from the
     * date (or sDefaultDate when Year is 0), the place after a comma and a "With" list of friends.
     */
    public static String formatMetadataForPhoto( NSDictionary dic, String sDefaultDate ) {

        if ( dic == null ) {
            return null;
        }

        String sDesc = null;

        if ( dic.containsKey( "Title" ) ) {
            sDesc = (String) dic.get( "Title" ).toJavaObject();
        }

        String sDate = null;

        if ( getInt( dic, "Year" ) != 0 ) {
            sDate = Formatter.formatDate( dic );
        } else if ( sDefaultDate != null && sDefaultDate.length() > 0 ) {
            sDate = sDefaultDate;
        }

        String sPlace = null;

        if ( dic.containsKey( "Place" ) ) {

            NSObject nsPlace = dic.get( "Place" );

            if ( nsPlace instanceof NSDictionary ) {
                sPlace = (String) ((NSDictionary) nsPlace).get( "name" ).toJavaObject();
            }

            if ( TextUtils.isEmpty( sPlace ) == false ) {

                // Add the place description.
                if ( sDate != null ) {
                    sDate += ", " + sPlace;
                } else {
                    sDate = sPlace;
                }

            }

        }

        if ( dic.containsKey( "Friends" ) ) {

            // Friends is expected to be an NSArray of dictionaries that each hold a name; other
            // shapes make the casts throw.
            NSArray friends = (NSArray) dic.get( "Friends" );

            String sTagged = "";

            for ( int i = 0; i < friends.count(); i++ ) {
                sTagged += ", " + (String) ((NSDictionary) friends.objectAtIndex( i )).get( "name" ).toJavaObject();
            }

            // Each name is prefixed with ", ", so the first prefix is stripped; an empty array
            // adds nothing.
            if ( sTagged.startsWith( ", " ) ) {
                sTagged = sTagged.substring( 2 );
            }

            if ( sTagged.length() > 0 ) {

                String sWith = StringsLocalizer.localize( "With" );

                if ( sDate != null ) {
                    sDate += "<br>" + sWith + " " + sTagged;
                } else {
                    sDate = sWith + " " + sTagged;
                }

            }

        }

        if ( sDesc != null && sDate != null ) {
            return sDesc + "<br>" + sDate;
        } else if ( sDesc != null ) {
            return sDesc;
        } else {
            return sDate;
        }

    }


    // HELPER METHODS

    private static int getInt( NSDictionary dic, String sKey ) {
        // A missing key reads as 0, which the date code treats as absent; a present value that is
        // not an NSNumber throws ClassCastException.
        return ( ( dic.containsKey( sKey ) ) ? ((int) ((NSNumber) (dic.get( sKey ))).intValue()) : (0) );
    }



    private static ThreadLocal<SimpleDateFormat>    sDateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
        @Override protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat();
        }
    };


}
