/*
 * Singleton that returns the current process name from Application.getProcessName, which needs
 * Android API level 28 or higher.
 */
package unnamed;

import android.app.Application;

public final class ProcessInfo {
    public static final ProcessInfo INSTANCE = new ProcessInfo();

    public final String getProcessName() {
        String name = Application.getProcessName();
        return name;
    }
}
