/*
 * Named logger whose equality and hash depend only on name, and which checks its delegate once for
 * a public log(LogEvent) method.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public final class ReflectiveLogger implements NamedLogger {
    public volatile NamedLogger delegate;
    public Boolean loggableCache;
    public Method logMethod;
    public final String name;

    public ReflectiveLogger(String name, LinkedBlockingQueue eventQueue, boolean initialized) {
        this.name = name;
    }

    /**
     * The first call looks up log(LogEvent) on the delegate's runtime class with getMethod, so
     * inherited public methods count; the answer and the Method are cached, and later calls return
     * the cached flag without checking again, even if delegate is replaced.
     */
    public final boolean isLoggable() {
        if (this.loggableCache != null) {
            return this.loggableCache.booleanValue();
        }
        try {
            this.logMethod = this.delegate.getClass().getMethod("log", new Class[]{LogEvent.class});
            this.loggableCache = Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            this.loggableCache = Boolean.FALSE;
        }
        return this.loggableCache.booleanValue();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && ReflectiveLogger.class == obj.getClass()) {
            return this.name.equals(((ReflectiveLogger) obj).name);
        }
        return false;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }
}
