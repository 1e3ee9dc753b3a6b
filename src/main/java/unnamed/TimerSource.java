/*
 * Creates pending requests from parameters and reports the current time in milliseconds. It also
 * exposes a shared default timeout policy built from 6000 and 0, and a flag set to true once
 * initialize has run.
 */
package unnamed;

public interface TimerSource {
    public static final RetryDelayPolicy DEFAULT_TIMEOUT = new RetryDelayPolicy(6000L, 0);
    public static final boolean initialized = initialize();

    static boolean initialize() {
        new RetryDelayPolicy(6000L, 1);
        return true;
    }

    PendingRequest createRequest(RequestParams params);

    long getTimeMillis();
}
