/*
 * Runnable that forwards to one of two static CallScheduler methods for a fixed scheduler.
 */
package unnamed;

public final class DeferredCallRunnable implements Runnable {
    public final CallScheduler target;
    public final int callType;

    public DeferredCallRunnable(CallScheduler scheduler, int i) {
        this.callType = i;
        this.target = scheduler;
    }

    @Override
    public final void run() {
        int i = this.callType;
        CallScheduler scheduler = this.target;
        // callType 0 runs runPrimary; every other value, negatives included, runs runSecondary.
        switch (i) {
            case 0:
                CallScheduler.runPrimary(scheduler);
                return;
            default:
                CallScheduler.runSecondary(scheduler);
                return;
        }
    }
}
