/*
 * Static helpers for building strings, testing file paths, picking list elements counted from the
 * end and opening fragment transactions. Several methods only forward to another helper, so the
 * two names of each pair give the same result. No state is kept between calls, and they can be
 * called in any order.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.List;

/**
 * Builder, file and list helpers the compiler split out of the code.
 */
public final class JsonBuilder {

    /**
     * The result comes straight from StringUtils.concat.
     */
    public static String concat(Object... parts) {
        return StringUtils.concat(parts);
    }

    public static StringBuilder concatToBuilder(Object... parts) {
        // Each part goes through StringBuilder.append(Object), so a null part adds the text
        // "null".
        StringBuilder sb = new StringBuilder();
        appendAll(sb, parts);
        return sb;
    }

    /**
     * The same as concatToBuilder: a new builder holding every part in order.
     */
    public static StringBuilder joinToBuilder(Object... parts) {
        return concatToBuilder(parts);
    }

    public static void appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
    }

    /** Appends the value and the closing text and returns the whole string. */
    public static String finish(StringBuilder sb, Object value, Object suffix) {
        // The caller's builder is changed and keeps the text; for example, a builder holding "w="
        // with value 3 and suffix ")" returns "w=3)".
        return sb.append(value).append(suffix).toString();
    }

    public static String appendAndClose(StringBuilder sb, Object value, Object suffix) {
        return finish(sb, value, suffix);
    }

    /**
     * The value is appended by string conversion, as in finish; no number formatting is applied.
     */
    public static String finishWithFloat(StringBuilder sb, Object value, Object suffix) {
        return finish(sb, value, suffix);
    }

    public static String formatFields(StringBuilder sb, Object value, Object suffix) {
        return finish(sb, value, suffix);
    }

    public static boolean exists(String path) {
        // A null path makes the File constructor throw NullPointerException; isValidPath checks
        // for null first.
        return new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isValidPath(String path) {
        return path != null && exists(path);
    }

    public static boolean isReadable(String path) {
        return new File(path).canRead();
    }

    /** True for null, "" and text of only whitespace. */
    public static boolean isBlank(String text) {
        // trim drops leading and trailing characters up to the space, so a string of only tabs or
        // newlines counts as blank.
        return text == null || text.trim().isEmpty();
    }

    /** The element count places from the end (1 = the last one). */
    public static Object getFromEnd(int count, List list) {
        // With count 1 and a list of size 4 this reads index 3. A count of 0 or one above the size
        // throws IndexOutOfBoundsException.
        return list.get(list.size() - count);
    }

    public static Object getItem(int count, List list) {
        return getFromEnd(count, list);
    }

    public static FragmentTransaction beginTransaction(FragmentManager fm, FragmentManager unused) {
        // The second manager is ignored; the transaction always comes from fm.
        return fm.beginTransaction();
    }

    public static FragmentTransaction newTransaction(FragmentManager fm, FragmentManager unused) {
        return fm.beginTransaction();
    }
}
