package unnamed;

import android.graphics.Typeface;

/**
 * The app's three typefaces, loaded once by StyledTextFormatter.initFonts.
 */
public final class AppFonts {
    public static Typeface regular;
    public static Typeface bold;
    public static Typeface semibold;

    /** Other names callers use for the same three faces (set with them). */
    public static Typeface standard;
    public static Typeface typeface;
    public static Typeface alternate;
    public static Typeface defaultTypeface;
    public static Typeface fieldTypeface;
    public static Typeface accent;
    public static Typeface badgeTypeface;
}
