/*
 * Wraps an Android LocaleList inside a LocaleListWrapper and exposes indexed lookup, size and
 * value equality. fromLanguageTags builds instances from comma-separated tags and returns one
 * shared EMPTY instance for null or empty input.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    public static final LocaleListCompat EMPTY;

    static {
        // EMPTY is built once, in the static initializer, from a zero-length locale array.
        LocaleListWrapper list = new LocaleListWrapper(new LocaleList(new Locale[0]));
        LocaleListCompat empty = new LocaleListCompat(list);
        EMPTY = empty;
    }

    public final LocaleListWrapper locales;

    public LocaleListCompat(LocaleListWrapper locales) {
        this.locales = locales;
    }

    // parses comma-separated language tags; null or empty gives EMPTY
    public static LocaleListCompat fromLanguageTags(String tags) {
        if (tags != null && !tags.isEmpty()) {
            // The -1 limit keeps trailing empty pieces, so "en,fr," yields three tags rather than
            // two.
            String[] parts = tags.split(",", -1);
            Locale[] localeArray = new Locale[parts.length];
            for (int i = 0; i < parts.length; i++) {
                localeArray[i] = Locale.forLanguageTag(parts[i]);
            }
            LocaleList list = new LocaleList(localeArray);
            return new LocaleListCompat(new LocaleListWrapper(list));
        }
        return EMPTY;
    }

    public final Locale getLocale(int index) {
        return this.locales.list.get(index);
    }

    public final int size() {
        return this.locales.list.size();
    }

    /**
     * Equality delegates to LocaleListWrapper.equals, whereas hashCode and toString read the
     * wrapped list directly.
     */
    public final boolean equals(Object other) {
        boolean result = false;
        if (other instanceof LocaleListCompat) {
            LocaleListWrapper list = this.locales;
            result = list.equals(((LocaleListCompat) other).locales);
        }

        return result;
    }

    public final int hashCode() {
        return this.locales.list.hashCode();
    }

    public final String toString() {
        return this.locales.list.toString();
    }
}
