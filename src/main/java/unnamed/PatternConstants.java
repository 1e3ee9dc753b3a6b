/*
 * Holds a zero int constant and compiles one regex at class load.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class PatternConstants
{
    public static final int DEFAULT_VALUE;
    
    static {
        DEFAULT_VALUE = 0;
        Pattern.compile("");
    }
}
