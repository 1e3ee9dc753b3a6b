/*
 * A task that, when executed, logs one event through the owner's EventLogger. It passes the event
 * name, origin, params, both flags and a timestamp.
 */
package unnamed;

import android.os.Bundle;

public final class LogEventAction extends GuardedTask {
    public final String eventName;
    public final boolean internal;
    public final String origin;
    public final Bundle params;
    public final Long timestampMillis;
    public final ChangeSource owner;
    public final boolean active;

    public LogEventAction(ChangeSource owner, Long timestampMillis,
                          String eventName, String origin, Bundle params,
                          boolean active, boolean internal) {
        super(owner, true);
        this.timestampMillis = timestampMillis;
        this.eventName = eventName;
        this.origin = origin;
        this.params = params;
        this.active = active;
        this.internal = internal;
        this.owner = owner;
    }


    @Override
    public final void execute() {
        // A null timestampMillis falls back to creationTimeMillis, which is inherited from
        // GuardedTask.
        long tsMillis = this.timestampMillis == null
                ? this.creationTimeMillis
                : this.timestampMillis.longValue();
        EventLogger logger = this.owner.logger;
        // The logger is checked with MatrixScratch.requireNonNull before logEvent is called.
        MatrixScratch.requireNonNull(logger);
        logger.logEvent(this.eventName, this.origin, this.params, this.active, this.internal, tsMillis);
    }
}
