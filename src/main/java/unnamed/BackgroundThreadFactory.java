/*
 * Gives every thread it creates the fixed name "ApplicationBackgroundThread", which makes these
 * threads easy to tell apart in a thread dump.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class BackgroundThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "ApplicationBackgroundThread");
    }
}
