package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * How many times the counting BackgroundTask2 modes ran.
 */
public final class RunCounter {
    public static final AtomicInteger runs = new AtomicInteger();
}
