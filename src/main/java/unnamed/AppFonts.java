package unnamed;

import android.graphics.Typeface;

/**
 * The app's three typefaces, loaded once by StyledTextFormatter.initFonts.
 */
public final class AppFonts {
    public static Typeface regular;
    public static Typeface bold;
    public static Typeface semibold;
}
