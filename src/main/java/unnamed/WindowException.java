/*
 * Unchecked Android runtime exception carrying only a message string, with no cause.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class WindowException extends AndroidRuntimeException {
    public WindowException(String msg) {
        super(msg);
    }
}
