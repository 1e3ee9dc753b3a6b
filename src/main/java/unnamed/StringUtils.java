package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * String building helpers the compiler split out of string templates and concatenations.
 */
public final class StringUtils {

    /** All parts, each as String.valueOf would write it, one after another. */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    public static String surround(Object before, Object text, Object after) {
        return concat(before, text, after);
    }

    public static String wrap(Object before, Object text, Object after) {
        return concat(before, text, after);
    }

    /** The prefix, then the number. */
    public static String concatLong(long value, String prefix) {
        return prefix + value;
    }

    /** A new builder holding text, then suffix, ready for more appends. */
    public static StringBuilder builderOf(Object text, Object suffix) {
        return new StringBuilder().append(text).append(suffix);
    }

    public static StringBuilder baseNameBuilder(String name) {
        return new StringBuilder(name);
    }

    /** prefix, value, separator in a builder ready for more appends. */
    public static StringBuilder prefixed(Object value, String prefix, String separator) {
        return new StringBuilder(prefix).append(value).append(separator);
    }

    /** Appends the value and the closing text and returns the whole string. */
    public static String appendAndBuild(StringBuilder sb, Object value, Object suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendToString(StringBuilder sb, Object value, Object suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    public static String appendWithSuffix(StringBuilder sb, Object value, Object suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    public static String appendField(StringBuilder sb, Object value, Object suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    /** The text less its last count characters ("" when it is shorter). */
    public static String dropLast(String text, int count, int unused) {
        return text.substring(0, Math.max(0, text.length() - count));
    }

    public static String trimEnd(String text, int count, int unused) {
        return dropLast(text, count, unused);
    }

    public static String removeSuffix(String text, int count, int unused) {
        return dropLast(text, count, unused);
    }

    /** Swaps a trailing suffix for another; text without that suffix comes back unchanged. */
    public static String replaceSuffix(String text, String suffix, String replacement) {
        if (!text.endsWith(suffix)) {
            return text;
        }
        return text.substring(0, text.length() - suffix.length()) + replacement;
    }

    public static String toLowerCase(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    public static void logWarning(Object value, String message, String tag) {
        Log.w(tag, message + value);
    }
}
