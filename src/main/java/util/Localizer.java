package util;

import unnamed.Strings;

/**
 * Localized texts under the names the live portrait screen uses (the app's Strings).
 */
public final class Localizer {
    private Localizer() {
    }

    public static String translate(String text) {
        return Strings.translate(text);
    }

    public static String translateMessage(String text) {
        return Strings.translate(text);
    }
}
