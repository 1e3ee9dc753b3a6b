/*
 * Uncaught-exception handler that logs the crashed thread, prints the throwable's stack trace and
 * ends the process with exit status 2.
 */
package unnamed;

import android.util.Log;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException (Thread thread, Throwable e) {
        Log.e("Acmeco Exception", "Crashed thread: " + thread.toString());
        e.printStackTrace();
        System.exit(2);
    }
}
