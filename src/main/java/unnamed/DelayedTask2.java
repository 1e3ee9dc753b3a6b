/*
 * A two-phase runnable. Phase 0 reposts a copy of itself as phase 1 on the owner's analytics
 * executor. Phase 1, or any other non-zero phase, records the event name and timestamp through the
 * session's recorder.
 */
package unnamed;

public final class DelayedTask2 implements Runnable{

    public final int phase;
    public final AnalyticsCore owner;
    public final String tag;
    public final long timestamp;

    public DelayedTask2(AnalyticsCore analyticsLogger, long timestamp, String eventName, int phase) {
        this.phase = phase;
        this.owner = analyticsLogger;
        this.timestamp = timestamp;
        this.tag = eventName;
    }

    @Override
    public final void run() {
        switch (this.phase) {
            case 0:
                AnalyticsCore analyticsLogger = this.owner;
                long timestamp = this.timestamp;
                String eventName = this.tag;
                AnalyticsExecutor orThrow = (AnalyticsExecutor) analyticsLogger.executors.handler;
                // The copy carries the same owner, timestamp and event name, so only the phase
                // differs.
                DelayedTask2 runnable = new DelayedTask2(analyticsLogger, timestamp, eventName, 1);
                orThrow.execute(runnable);
                break;
            default:
                AnalyticsSession analyticsSession = this.owner.session;
                ActiveTask eventTask = analyticsSession.activeTask;
                // The event is recorded when there is no active task or the active task is not yet
                // done; it is dropped once the task is done.
                if (eventTask == null || !eventTask.done.get()) {
                    ((EventRecorder) analyticsSession.recorder.delegate).record(this.timestamp, tag);
                }
        }
    }
}
