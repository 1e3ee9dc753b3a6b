/*
 * Gives the app's text lookup many entry points under the names callers use. Each key method
 * passes its key and format arguments straight to the inherited localize, so all of them yield the
 * same text for the same input. The other methods forward to the inherited digit conversion and
 * country lookup, or to the platform's HTML escaping. Nothing is stored, and every method is
 * static.
 */
package unnamed;

import android.content.Context;
import android.text.Html;

import com.dordanor.Utilities.StringsLocalizer;

/**
 * The app's localizer (StringsLocalizer) under the names the callers use: every text goes through
 * localize(key, args).
 */
public final class Strings extends StringsLocalizer {

    /**
     * Like every alias that takes a key, this adds nothing to localize, so a change to how lookup
     * works belongs in localize and not in these methods.
     */
    public static String translate(String key, Object... args) {
        return localize(key, args);
    }

    public static String resolveText(String key, Object... args) {
        return localize(key, args);
    }

    public static String getString(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizedTitle(String key, Object... args) {
        return localize(key, args);
    }

    public static String localized(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeMarkup(String key, Object... args) {
        return localize(key, args);
    }

    public static String getLocalized(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeLabel(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeTitle(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeText(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeString(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeRaw(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeFormatted(String key, Object... args) {
        return localize(key, args);
    }

    public static String localizeButton(String key, Object... args) {
        return localize(key, args);
    }

    public static String label(String key, Object... args) {
        return localize(key, args);
    }

    public static String get(String key, Object... args) {
        return localize(key, args);
    }

    public static String message(String key, Object... args) {
        return localize(key, args);
    }

    public static String toText(String key, Object... args) {
        return localize(key, args);
    }

    public static String toDisplayText(String key, Object... args) {
        return localize(key, args);
    }

    public static String resolve(String key, Object... args) {
        return localize(key, args);
    }

    public static String translateFormat(String key, Object... args) {
        return localize(key, args);
    }

    public static String format(String key, Object... args) {
        return localize(key, args);
    }

    /**
     * No key lookup happens here; the number text goes to toLocalDigitis as given.
     */
    public static String localizeNumber(String number) {
        return toLocalDigitis(number);
    }

    /**
     * getCountry and countryCode both return findUserCountry for the same context, so either name
     * gives the same result.
     */
    public static String getCountry(Context context) {
        return findUserCountry(context);
    }

    public static String countryCode(Context context) {
        return findUserCountry(context);
    }

    /**
     * Html.escapeHtml turns characters such as < and & into entities, so the text shows literally
     * when it is placed inside HTML.
     */
    public static String escapeHtml(String text) {
        return Html.escapeHtml(text);
    }
}
