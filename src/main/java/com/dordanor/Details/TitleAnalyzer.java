/*
 * Pulls a photo's date and place out of a free-text title. parseTitle stores the title, strips
 * symbol characters, then runs findDate and findPlace, each guarded so that an exception is only
 * logged. findDate runs a chain of regular expressions on a working copy of the title. They go
 * from full numeric dates down to bare two-digit numbers, month names, ordinals and holidays, and
 * the method then resolves the century and checks the day/month order. findPlace looks up single
 * words and adjacent word pairs in a place set that a background thread loads from an asset at
 * construction. Results live in fields of one shared instance and are read through getters that
 * report 0 for anything not found.
 */
package com.dordanor.Details;

import android.util.Log;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

import unnamed.AssetUtils;
import unnamed.BaseApplication;

public class TitleAnalyzer
{
    private static final String TAG = "TitleAnalyzer";
    /**
     * The title after removeEmojis; findDate edits only its own copy, so date text it deletes is
     * still present for the word scan in findPlace.
     */
    private String mTitle;
    private String mPlace;
    /**
     * Filled by the loader thread and read by findPlace, both under this object's monitor; it
     * stays empty until loading finishes, and stays empty if loading fails.
     */
    private final HashSet<String> mPlacesSet = new HashSet<>();
    /**
     * -1 marks a part that was not found; the getters turn it into 0.
     */
    private int mDay  = -1;
    private int mMonth = -1;
    private int mYear = -1;

    private static TitleAnalyzer s_oInstance;
    private static final String PLACES_ASSET_FILE = "places.json";


    /**
     * Loading only starts here and runs in the background, so a parseTitle call made right after
     * construction can find the place set still empty and skip place detection.
     */
    private TitleAnalyzer()
    {
        loadPlaces();
    }


    /**
     * Patterns run from most to least specific, and each accepted match is deleted from the
     * working copy so later patterns cannot read the same digits again. For example, '31.12.1955'
     * is gone before the bare-year pattern runs. Every numeric pattern after the first runs only
     * while no year is known.
     */
    private void findDate()
    {
        String newTitle = mTitle;
        // Reset first so nothing carries over from a previous title, including when the born/died
        // check returns early.
        mDay  = -1;
        mMonth = -1;
        mYear = -1;

        // check if was born
        Pattern pbornesc = Pattern.compile("(?i)(\\b|^)(born|died|RIP|R.I.P|deceased|birth)(\\b)");
        Matcher mbornesc = pbornesc.matcher(newTitle);

        if (mbornesc.find())
        {
            // if was born or died then we have no data about the date of the photo
            Log.d(TAG, "found born/dies...");
            return;
        }


        // Day, month, then a 4- or 2-digit year; the two separators need not match, so '3-4.1990'
        // passes too. A 2-digit year such as 55 in '31/12/55' stays below 100 until the century
        // step at the end.
        Pattern pddMMyyyy  = Pattern.compile("(\\d{2}|\\d)([/.\\-,])(\\d{2}|\\d)([/.\\-,])(\\d{4}|\\d{2})");
        Matcher mddMMyyyy = pddMMyyyy.matcher(newTitle);

        // 31/12/1955 or 31.12.1955 or 31/12/55 or 31-12-1955, etc
        if (mddMMyyyy.find())
        {
            Log.d(TAG, "found x/x/y : " + mddMMyyyy.group());
            String g1 = mddMMyyyy.group(1);
            String g2 = mddMMyyyy.group(3);
            String g3 = mddMMyyyy.group(5);

            if (g1 == null || g2 == null || g3 == null)
            {
                // error so skip
            }
            else
            {
                // Read as day then month; validateMonthDay swaps them later if the month exceeds
                // 12.
                mDay = Integer.parseInt(g1);
                mMonth = Integer.parseInt(g2);
                mYear = Integer.parseInt(g3);
                // String.replace deletes every occurrence of the matched text, not just this one.
                newTitle  = newTitle.replace(mddMMyyyy.group(), "");
            }
        }


        // pattern MM/yyyy
        Pattern pMMyyyy  = Pattern.compile("(\\b)(\\d{2})([/.\\-,])(\\d{4})(\\b(['’])*)");
        // The trailing group swallows apostrophes, so '06/1970' gives month 6 and year 1970, while
        // a match followed by an apostrophe is dropped. Only the first match is examined; if it is
        // rejected, no later one is tried.
        Matcher mMMyyyy = pMMyyyy.matcher(newTitle);
        if (mYear==-1)
        {
            if (mMMyyyy.find())
            {
                if (!mMMyyyy.group().contains("'")&&!mMMyyyy.group().contains("’"))
                {

                    String g1 = mMMyyyy.group(2);
                    String g2 = mMMyyyy.group(4);

                    if (g1 == null || g2 == null)
                    {
                        // error so skip
                    } else
                    {
                        mMonth = Integer.parseInt(g1);
                        mYear = Integer.parseInt(g2);
                        newTitle = newTitle.replace(mMMyyyy.group(), "");
                    }
                }
            }
        }

        // pattern yyyy
        Pattern pyyyy = Pattern.compile("(18|19|20)(\\d{2})(\\b(['’])*)");
        // There is no leading word boundary, so a year glued to preceding letters still counts.
        // '1960's' is rejected because the apostrophe after it is captured, so decade phrases
        // leave the year unknown.
        Matcher myyyy = pyyyy.matcher(newTitle);
        if (mYear==-1)
        {
            if (myyyy.find())
            {
                if (!myyyy.group().contains("'")&&!myyyy.group().contains("’"))
                {

                    String g1 = myyyy.group(1);
                    String g2 = myyyy.group(2);


                    // The century prefix and the last two digits are rejoined, e.g. '19' + '55'
                    // gives 1955.
                    g1 = g1 + g2;
                    mYear = Integer.parseInt(g1);
                    newTitle = newTitle.replace(myyyy.group(), "");

                }
            }
        }


        // pattern '99
        Pattern pdp99 = Pattern.compile("(\\b|^|\\s)(['’‘])(\\d{2})(\\b(['’])*)");
        // Needs a quote mark before two digits, as in 'summer ‘69' giving 69; only the trailing
        // group is checked for a closing apostrophe, since the leading one is expected here.
        Matcher mdp99 = pdp99.matcher(newTitle);
        if (mYear==-1)
        {
            if (mdp99.find())
            {
                if (!mdp99.group(4).contains("'") && !mdp99.group(4).contains("’"))
                {

                    String yStr = mdp99.group(3);

                    if (yStr == null)
                    {
                        // data size error so skip
                    } else
                    {
                        mYear = Integer.parseInt(yStr);
                        newTitle = newTitle.replace(mdp99.group(), "");
                    }
                }
            }
        }

        // pattern 99
        // a bare two-digit number is only taken as the year when a month is found as well
        Pattern p99 = Pattern.compile("(\\b)(['’‘])?(\\d{2})(\\b(['’])*)");
        // The quote group is optional, but any match holding a quote mark is rejected, so only
        // unquoted numbers are accepted. Only the first two-digit word is looked at, e.g. 'May 85'
        // gives year99 = 85, which also lets the month-name steps below run.
        Matcher m99 = p99.matcher(newTitle);
        int year99 = -1;
        if (mYear==-1)
        {
            if (m99.find())
            {
                if (!m99.group().contains("'") &&!m99.group().contains("’")&& !m99.group().contains("‘"))
                {

                    String yStr = m99.group(3);

                    if (yStr != null)
                    {
                        year99 = Integer.parseInt(yStr);
                        newTitle = newTitle.replace(m99.group(), "");
                    }
                }
            }
        }


        // eng month name
        if ((mYear != -1) || year99 != -1)
        {
            {
                // Runs when any year candidate exists. A numeric month found earlier is moved into
                // the day, e.g. '05/1970 June' ends as day 5, month 6.
                Pattern pMonth = Pattern.compile("(?i)(January|February|March|April|May|June|July|August|September|October|November|December)(\\b)");
                Matcher mMonthName = pMonth.matcher(newTitle);
                if (mMonthName.find())
                {
                    if (mMonth != -1)
                    {
                        mDay = mMonth;
                        mMonth = -1;
                    }

                    String g = mMonthName.group(1);
                    mMonth = monthNameToNum(g);
                    newTitle = newTitle.replace(mMonthName.group(), "");
                }
            }
        }

        // eng month name short
        if ((mYear != -1) || year99 != -1)
        {
            {
                // Word boundaries on both sides keep it from firing inside a full name. For
                // 'Sept', the 'Sep' branch fails at the closing boundary, so the alternation falls
                // through to 'Sept'.
                Pattern pMonthNamElein = Pattern.compile("(?i)(\\b)(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Sept|Oct|Nov|Dec)(\\b)");
                Matcher mMonthNameShort = pMonthNamElein.matcher(newTitle);
                if (mMonthNameShort.find())
                {
                    if (mMonth != -1)
                    {
                        mDay = mMonth;
                        mMonth = -1;
                    }

                    String g = mMonthNameShort.group(2);
                    mMonth = monthNameToNum(g);
                    newTitle = newTitle.replace(mMonthNameShort.group(), "");
                }
            }
        }

        // foreign month name
        if ((mYear != -1) || year99 != -1)
        {
            // Only these three non-English names are recognised; monthNameToNum maps them to 6, 10
            // and 3.
            Pattern pMonthNameR = Pattern.compile("(?i)(\\b)(juni|octobre|Mars)(\\b)");
            Matcher mMonthNameR = pMonthNameR.matcher(newTitle);
            if (mMonthNameR.find())
            {
                if (mMonth != -1)
                {
                    mDay = mMonth;
                    mMonth = -1;
                }
                String g = mMonthNameR.group(2);
                mMonth = monthNameToNum(g);
                newTitle = newTitle.replace(mMonthNameR.group(), "");
            }
        }

        // Ordinals are sought only once year and month are known and no day came from the numbers.
        // The digit form has no boundaries, e.g. 'May 15th 1980' gives day 15.
        if (mYear != -1 && mMonth != -1 && mDay == -1)
        {
            Pattern pDayTh = Pattern.compile("(\\d{1,2})(th)");
            Matcher mDayTh = pDayTh.matcher(newTitle);
            if (mDayTh.find())
            {
                String g = mDayTh.group(1);
                if (g != null)
                {
                    mDay = Integer.parseInt(g);
                    newTitle = newTitle.replace(mDayTh.group(), "");
                }
            }

            if (mDay == -1)
            {
                // Only these ordinal words are recognised; any other day written in words stays
                // unknown.
                Pattern pDayThw = Pattern.compile("(?i)(\\b)(1st|First|2nd|Second|3rd|Third|Fourth|Fifth|Sixth|Seventh|Eighth|Ninth|21st|22nd|31st)(\\b)");
                Matcher mDayThw = pDayThw.matcher(newTitle);
                if (mDayThw.find())
                {
                    String g = mDayThw.group(2);
                    if (g != null)
                    {
                        switch (g.toLowerCase(Locale.ROOT))
                        {
                            case "1st":
                            case "first":
                                mDay = 1;
                                break;

                            case "2nd":
                            case "second":
                                mDay = 2;
                                break;

                            case "3rd":
                            case "third":
                                mDay = 3;
                                break;

                            case "fourth":
                                mDay = 4;
                                break;

                            case "fifth":
                                mDay = 5;
                                break;

                            case "sixth":
                                mDay = 6;
                                break;

                            case "seventh":
                                mDay = 7;
                                break;

                            case "eighth":
                                mDay = 8;
                                break;

                            case "ninth":
                                mDay = 9;
                                break;

                            case "21st":
                                mDay = 21;
                                break;

                            case "22nd":
                                mDay = 22;
                                break;

                            case "31st":
                                mDay = 31;
                                break;

                            default:
                                mDay = -1;
                                break;
                        }
                    }
                }
            }
        }

        // A holiday name sets day and month together, replacing a single part already found, e.g.
        // 'Xmas 1975' gives 25/12/1975. Each holiday check runs only while day or month is still
        // missing, so the first holiday found wins.
        if ((mDay == -1||mMonth==-1)&&((mYear != -1) || year99 != -1))
        {
            Pattern pchrsths = Pattern.compile("(?i)(\\b)(Christmas|X’mas|Xmas|Natal|Weihnachten)(\\b)");
            Matcher mchrsths = pchrsths.matcher(newTitle);
            if (mchrsths.find())
            {
                mDay = 25;
                mMonth = 12;
                newTitle = newTitle.replace(mchrsths.group(), "");
            }
        }

        if ((mDay == -1||mMonth==-1)&&((mYear != -1) || year99 != -1))
        {
            Pattern pchrsths = Pattern.compile("(?i)(\\b)(Navidad)(\\b)");
            Matcher mchrsths = pchrsths.matcher(newTitle);
            if (mchrsths.find())
            {
                // Navidad maps to 24 December, unlike the 25th used for the other Christmas names.
                mDay = 24;
                mMonth = 12;
                newTitle = newTitle.replace(mchrsths.group(), "");
            }
        }

        if ((mDay == -1||mMonth==-1)&&((mYear != -1) || year99 != -1))
        {
            Pattern pchrsths = Pattern.compile("(?i)(\\b)(New Year's Eve|New Year’s Eve|New Years)(,)?(\\b)");
            Matcher mchrsths = pchrsths.matcher(newTitle);
            if (mchrsths.find())
            {
                mDay = 31;
                mMonth = 12;
            }
        }


        // A bare two-digit number becomes the year only when some month was found. For example, in
        // 'Xmas 85' the holiday sets month 12, so 85 becomes the year.
        if (mYear == -1 && year99 != -1 && mMonth != -1)
        {
            mYear = year99;
        }

        // Month and day are only reported together with a year.
        if (mYear == -1)
        {
            mMonth = -1;
            mDay = -1;
        }else if (mYear < 100){
            Calendar calendar = Calendar.getInstance();
            int curentYear = calendar.get(Calendar.YEAR);
            if (curentYear < mYear+2000)
            {
                mYear = mYear+1900;
            }else{
                mYear = mYear+2000;
            }

        }

        validateMonthDay();
    }

    /**
     * Synchronized with the loader thread so the set is not read while it is being filled. When no
     * places are loaded yet, or loading failed, it returns early and leaves mPlace as it was.
     */
    private synchronized void findPlace()
    {
        if (mPlacesSet.isEmpty())
        {
            Log.w(TAG, "findPlace: didn't complete to parsing the places file");
            return;
        }

        // The word boundaries trim leading and trailing punctuation from each whitespace-separated
        // token, so 'Paris,' becomes 'Paris'.
        Pattern pPlace = Pattern.compile("(?i)(\\b)[^\\s]+(\\b)");
        Matcher mWords = pPlace.matcher(mTitle);

        List<String> wds = new ArrayList<>();
        while (mWords.find())
        {
            wds.add(mWords.group());
        }

        // Keeps the longest match: a word or pair replaces the current place only when it is
        // longer, with pairs measured without their separator. So 'new york' beats 'york'.
        String place = "";
        for (int count=0; count<wds.size(); count++)
        {
            String o = wds.get(count).toLowerCase(Locale.ROOT);

            if (place.length()  < o.length())
            {
                if (mPlacesSet.contains(o))
                {
                    place = o;
                }
            }

            // Each adjacent pair is tried with a space, then with a hyphen. A pair keeps the
            // title's original case, while a single word is stored lower-cased.
            if (count < wds.size()-1) {
                String ov = wds.get(count + 1).toLowerCase(Locale.ROOT);

                if (place.length() < o.length() + ov.length()) {
                    String ovcombine = o + " " + ov;
                    String ovcombineHphen = o + "-" + ov;
                    if (mPlacesSet.contains(ovcombine)) {
                        int parts = 3 | 5 & 6 >> 2;
                        place = wds.get(count) + " " + wds.get(count + 1);
                    } else if (mPlacesSet.contains(ovcombineHphen)) {
                        place = wds.get(count) + "-" + wds.get(count + 1);
                    }
                }
            }
        }
        mPlace = place;
    }

    /**
     * Created lazily on first use; every caller shares this one analyzer, so the getters report
     * whatever the most recent parseTitle produced.
     */
    public static TitleAnalyzer getInstance()
    {
        if (s_oInstance == null)
        {
            s_oInstance = new TitleAnalyzer();
        }

        return s_oInstance;
    }

    private void loadPlaces()
    {
        // Runs on a low-priority background thread so reading the asset does not block the caller
        // that constructs the analyzer.
        Thread loaderThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // unescapeJava returns null for null input, so a null from loadJson reaches the
                // check below.
                String input = StringEscapeUtils.unescapeJava(AssetUtils.loadJson(BaseApplication.instance, PLACES_ASSET_FILE));
                if (input == null)
                {
                    Log.w(TAG, "findPlace: load json from asset failed");
                    return;
                }

                final String sourceData = input;
                // Splits on commas and the whitespace around them; each piece is then trimmed and
                // stripped of double quotes, e.g. ' "new york"' becomes 'new york'.
                String[] places = sourceData.split("\\s*,\\s*");

                // Same monitor as the synchronized findPlace, so a parse does not read the set
                // while it is being filled.
                synchronized (TitleAnalyzer.this) {
                    for (String s : places) {
                        s = s.trim();
                        s = s.replace("\"", "");
                        mPlacesSet.add(s);
                    }
                }
            }
        },
                "TitleAnalyzer.PlaceLoader");

        loaderThread.setPriority(Thread.MIN_PRIORITY);
        loaderThread.start();
    }

    /**
     * Case-insensitive lookup covering the full, short and foreign names the patterns match;
     * anything else gives -1.
     */
    private int monthNameToNum(String byName)
    {
        switch (byName.toLowerCase(Locale.ROOT))
        {
            case "january":
            case "jan":
                return 1;
            case "february":
            case "feb":
                return 2;
            case "march":
            case "mars":
            case "mar":
                return 3;
            case "april":
            case "apr":
                return 4;
            case "may":
                return 5;
            case "june":
            case "jun":
            case "juni":
                return 6;
            case "july":
            case "jul":
                return 7;
            case "august":
            case "aug":
                return 8;
            case "september":
            case "sept":
            case "sep":
                return 9;
            case "october":
            case "oct":
            case "octobre":
                return 10;
            case "november":
            case "nov":
                return 11;
            case "december":
            case "dec":
                return 12;
            default:
                return -1;
        }
    }

    @Override
    public String toString()
    {
        return "TitleAnalyzer{" + "mDay=" + mDay + ", mMonth=" + mMonth + ", mYear=" + mYear + '}';
    }

    private void removeEmojis() {
        // Keeps letters, marks, digits, punctuation, separators, format and surrogate characters,
        // and whitespace. It removes symbol characters, which include most emoji and signs such as
        // $ or +, and other control characters.
        mTitle = mTitle.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");
    }

    // dd -> 1-31
    // mm -> 1-12
    // if both values are in range keep them as they are,
    // otherwise swap month and day when that makes them valid
    private void validateMonthDay ()
    {
        // Nothing to check unless both month and year are known; the day may still be -1 here.
        if (mMonth == -1 || mYear == -1) return;

        // E.g. '12/31/1990' is parsed as day 12, month 31 and swapped to month 12, day 31.
        if (mMonth > 12 && mDay > 0 && mDay <= 12) {
            int tmp = mMonth;
            mMonth = mDay;
            mDay = tmp;
        }

        // A day still above 31 after the swap is dropped, while month and year are kept.
        if (mDay > 31) {
            mDay = -1;
        }
    }

    public String getPlace() {
        return mPlace;
    }

    public int getmDay()
    {
        // 0 means the day was not found.
        return mDay==-1?0:mDay;
    }

    public int getmMonth()
    {
        return mMonth==-1?0:mMonth;
    }

    public int getmYear()
    {
        return mYear==-1?0:mYear;
    }

    /**
     * Emoji removal runs first, on the stored title both steps use. Each step is wrapped
     * separately, so a failure in date parsing still lets the place search run.
     */
    public void parseTitle(String title){
        mTitle = title;
        removeEmojis();

        try
        {
            findDate();
        }
        catch (Exception e)
        {
            Log.e(TAG, "find date in title: ", e);
        }

        try
        {
            findPlace();
        }
        catch (Exception e)
        {
            Log.e(TAG, "find place in title: ", e);
        }
    }
}
