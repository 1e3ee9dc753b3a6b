package unnamed;

import android.util.Log;

import timber.log.Timber;

/**
 * The app's log tree, planted in debuggable builds: each message goes to the system log under its
 * tag, with the throwable's stack trace.
 */
public final class LoggingTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? "Colorize" : tag, message);
    }
}
