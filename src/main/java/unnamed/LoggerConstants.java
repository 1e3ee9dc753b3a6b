/*
 * Defines a zero constant; loading the class also requests a Logger named after it.
 */
package unnamed;

import java.util.logging.Logger;

public abstract class LoggerConstants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Logger.getLogger(LoggerConstants.class.getName());
    }
}
