/*
 * Wraps Initializer.initialize() as a privileged action whose run returns its result unchanged.
 */
package unnamed;

import java.security.PrivilegedExceptionAction;

public final class PrivilegedInitAction implements PrivilegedExceptionAction {
    @Override
    public final Object run() throws IllegalAccessException {
        return Initializer.initialize();
    }
}
