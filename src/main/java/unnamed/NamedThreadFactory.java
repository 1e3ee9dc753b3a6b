package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread factory that names or wraps the threads it creates, depending on its kind.
 */
public final class NamedThreadFactory implements ThreadFactory {
    /** Thread factory type constant */
    public final int kind;
    
    /** Reference object (thread factory or atomic counter) */
    public final Object ref;

    /**
     * Creates a thread factory for the Scion frontend API.
     */
    public NamedThreadFactory(FrontendApi api) {
        // The api argument is not used; kind 0 only renames threads from the default factory.
        this.kind = 0;
        this.ref = Executors.defaultThreadFactory();
    }

    /**
     * ref must match kind: a ThreadFactory for kinds 0 and 1, and an AtomicLong for any other
     * kind. Otherwise newThread throws ClassCastException.
     */
    public NamedThreadFactory(int kind, Object ref) {
        this.kind = kind;
        this.ref = ref;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0: {
                // Scion API thread
                Thread thread = ((ThreadFactory) ref).newThread(r);
                thread.setName("ScionFrontendApi");
                return thread;
            }
            case 1: {
                // Wrapped thread factory
                ThreadFactory factory = (ThreadFactory) ref;
                RunnableWrapper wrapper = new RunnableWrapper(r, 5);
                return factory.newThread(wrapper);
            }
            default: {
                // Task continuation thread
                Thread thread = Executors.defaultThreadFactory().newThread(new ContinuationRunnable(0, r));
                AtomicLong atomicLong = (AtomicLong) ref;
                // The counter gives each thread a unique suffix, e.g. "...executor0", then
                // "...executor1".
                thread.setName("awaitEvenIfOnMainThread task continuation executor" + atomicLong.getAndIncrement());
                return thread;
            }
        }
    }
}
