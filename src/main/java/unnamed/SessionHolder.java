/*
 * Wraps one SessionDelegate built from three time sources and the fixed value 3.
 */
package unnamed;

public final class SessionHolder {
    public final SessionDelegate delegate;

    public SessionHolder(TimeProvider getMillis, TimeProvider getSeconds, ClockProvider getTimeMillis) {
        this.delegate = new SessionDelegate(getMillis, getSeconds, getTimeMillis, 3);
    }
}
