/*
 * Reports the fixed time given to the constructor and maps a request of type 1 to ACTIVE and any
 * other type to INACTIVE.
 */
package unnamed;

public final class FixedLongSource implements TimerSource {
    public final long value;

    public FixedLongSource(long value) {
        this.value = value;
    }

    public final long getTimeMillis() {
        return this.value;
    }

    public final TimerResult createRequest(TimerRequest type) {
        return type.type == 1 ? TimerResult.ACTIVE : TimerResult.INACTIVE;
    }
}
