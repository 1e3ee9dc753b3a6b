/*
 * Loads one language's key/value string table from a ".strings" asset file and serves lookups from
 * it through static state. Init must run first: it picks the language code into mLang, opens
 * "texts/<lang>.lproj/Localizable.strings" (falling back to Base) and fills mStrings line by line.
 * Localize and localize read that table and rewrite store names, the {APP} placeholder and "%@"
 * markers. For Arabic they also pass the text through toLocalDigitis, whose helper puts ASCII
 * digits back inside format specifiers. findUserCountry and getCurrentLocale work without the
 * table.
 */
package com.dordanor.Utilities;

import android.content.Context;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordanor.base.R;

import unnamed.BaseApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utlity for localizing string resources, loaded from assets
 *
 * @file
 */
public class StringsLocalizer {

    /**
     * Language code chosen by Init and used to name the asset folder; null until Init runs.
     */
    static String mLang;



    /**
     * Table from key to translated value, filled by Init; Localize reads it, so Init must be
     * called before any lookup.
     */
    static Dictionary<String, String> mStrings;

    public static void Init(Context context)
    {
        try {
            mStrings = new Hashtable<String, String>();
            String l = Locale.getDefault().getLanguage();
            // When the isLocalized resource is false, every locale uses the Base table.
            mLang = context.getResources().getBoolean(R.bool.isLocalized) ? l.toLowerCase() : "Base";
            if(mLang.equalsIgnoreCase("iw"))
                mLang = "he"; // legacy Hebrew language code maps to the "he" asset folder
            
            if(mLang.equalsIgnoreCase("zh"))
            {

                // Chinese gets the script subtag, so a zh-Hant-TW locale gives "zh-Hant"; when the
                // script is empty the country decides instead, with CN giving "zh-Hans" and any
                // other or missing country giving "zh-Hant".
                mLang += "-" + Locale.getDefault().getScript();
                if(Locale.getDefault().getScript() != null && Locale.getDefault().getScript().equalsIgnoreCase(""))
                {
                    if(Locale.getDefault().getCountry() != null ? Locale.getDefault().getCountry().equalsIgnoreCase("CN"):false)
                        mLang = "zh-Hans";
                    else
                        mLang = "zh-Hant";
                }
            }


            Log.d("omer","loading strings for lang " + mLang);
            String security_string = "texts/" + mLang + ".lproj/Localizable.strings";
            InputStream inFile;
            try {
                // If no file exists for the chosen language, opening throws and the Base table is
                // loaded instead.
                inFile = context.getAssets().open(security_string);
            }
            catch(Exception e)
            {
                inFile = context.getAssets().open("texts/Base.lproj/Localizable.strings");
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(inFile))) {

            String line = in.readLine();
            while(line != null) {
                // Only lines holding the separator `" = "` past their first character count as
                // entries, so blank and comment lines are skipped. Example: for `"Hi" = "Hola"; //
                // note` the key part is `"Hi`, which becomes Hi once the leading quote is removed,
                // and the value part is `Hola"; // note`.
                int index = line.indexOf("\" = \"");
                if(index > 0)
                {
                    String key = line.substring(0,index).trim();
                    if(key.startsWith("\""))
                        key = key.substring(1);
                    String value = line.substring(index + 5).trim();
                    // The trailing comment is searched for only after the closing `";`, so a "//"
                    // inside the value survives; in the example this cuts the value to `Hola";`,
                    // then the semicolon and the quote are removed to leave Hola.
                    int commentStart = value.indexOf("//", Math.max(value.indexOf("\";"), 0));
                    if(commentStart > 0)
                        value = value.substring(0,commentStart).trim();
                    if(value.endsWith(";"))
                        value = value.substring(0,value.length()-1).trim();
                    if(value.endsWith("\""))
                        value = value.substring(0,value.length()-1).trim();
                    // Escaped quotes become plain quotes; a later duplicate key overwrites the
                    // earlier one.
                    key = key.replace("\\\"","\"");
                    value = value.replace("\\\"","\"");
                        mStrings.put(key,value);
                };
                line = in.readLine();
            }
            }



        } catch (Exception e) {
            // Any failure is only logged, leaving the table with whatever entries were read before
            // it.
            Log.d("omer",e.toString());
        }

    }

    public static String Localize(String key) {
        if (key == null) return null;

        // A missing key falls through to the key text itself, so untranslated text still shows.
        String localized = mStrings.get(key);
        if(localized != null) {
            localized = localized
                    .replace("iTunes","Google Play")
                    .replace("AppStore","Google Play")
                    .replace("App Store","Google Play")
                    .replace("{APP}", BaseApplication.instance.getAppLabel());

            if (getLang().startsWith("ar"))
                localized = toLocalDigitis(localized);
        }

        // "%@" placeholders become Java "%s" so the text works with String.format.
        if(localized != null)
            return localized.replace("%@","%s");
        else
            return key.replace("%@","%s");
    }


    public static String findUserCountry(Context context)
    {
        String userCountry = null;
        try {
            // The country comes from the SIM first, then the primary locale, then "US"; a SIM
            // reporting "il" gives "IL".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            if(tm != null)
                userCountry = tm.getSimCountryIso();
            if (userCountry == null || userCountry.length() == 0) {
                userCountry = getCurrentLocale(context).getCountry();
            }
        }
        catch(Exception e) {}
        if (userCountry == null || userCountry.length() == 0) {
            userCountry = "US";
        }
        return  userCountry.toUpperCase();
    }

    private static Locale getCurrentLocale(Context context){
        // primary locale of the current configuration
        LocaleList loc = context.getResources().getConfiguration().getLocales();
        return loc.get(0);

    }

    public static String getLang() {
        return mLang;
    }

    public static String localize(String key,Object... args) {
        try {
            // A format failure, including a null format from a null key, is logged and yields "".
            if(args.length == 0)
                return Localize(key);
            else
            return String.format(Localize(key), args);
        }
        catch(Exception e)
        {
            Log.e("omer",String.format("bad string %s","" + key + " Exception: " + e.getMessage()));
        }
        return "";
    }


    public static String toLocalDigitis(String source)
    {
        try {
            // For each digit 0–9 the ASCII form is compared with the default locale's form, and
            // every occurrence is replaced. Tags opening with "<h" or "</h" plus a converted digit
            // are then restored, so HTML headings stay valid.
            for (int i = 0; i < 10; i++)
            {
               String english = String.format(Locale.ENGLISH, "%d", i);
               String local =  String.format("%d", i);

                source = source.replaceAll(english, local);
                source = source.replaceAll("<h"+local,"<h"+english);
                source = source.replaceAll("</h"+local,"</h"+english);
            }
            // Format specifiers are converted back so the result can still be passed to
            // String.format.
            source = toAsciiFormatDigits(source);
        }
        catch(Exception e)
        {
            // On failure the text is returned with whatever replacements were already made.
            return source;
        }
        return source;

    }

    private static String toAsciiFormatDigits(String source)
    {
        // The pattern matches specifiers such as %1$s or %02d, including ones written with
        // non-ASCII decimal digits. Character.digit maps each digit to its value, so a specifier
        // written with an Arabic-Indic one becomes %1$s.
        Matcher m = Pattern.compile("%[-#+ 0,(<.$\\p{Nd}]*[a-zA-Z%]").matcher(source);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            StringBuilder spec = new StringBuilder();
            for (char c : m.group().toCharArray())
                spec.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
            // quoteReplacement is needed because the "$" in a specifier would otherwise be read as
            // a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(spec.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }



}
