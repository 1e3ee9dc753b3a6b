/*
 * Measurement component that owns a ResumeStateTimer wired back to itself, plus a main-thread
 * handler created on first request. The constructor links the timer to this presenter and gives it
 * an IdleTimer on the same service.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;

public final class TimerPresenter extends MeasurementComponent {

    public final ResumeStateTimer clock;
    public boolean enabled;
    public LooperHandler mainHandler;

    public final BadgeRestoreCallback updateAction;
    public final ShareTarget controller;

    public TimerPresenter(AppMeasurementProvider fh) {
        super(fh);
        enabled = true;
        updateAction = new BadgeRestoreCallback(28, this);
        ResumeStateTimer timer = new ResumeStateTimer();
        timer.presenter = this;
        timer.idleTask = new IdleTimer(timer, (AppMeasurementProvider) service, 0);
        ((AppMeasurementProvider) service).clock.getClass();
        // Both timestamps come from one elapsedRealtime reading, so elapsed time starts at zero
        // and includes time the device spends asleep.
        timer.lastTime = timer.startTime = SystemClock.elapsedRealtime();
        clock = timer;
        controller = new ShareTarget(this);
    }

    @Override
    public final boolean handlesOwnInitialization() {
        return false;
    }

    public final void ensureMainHandler() {
        // checkInitialized runs on every call, before the handler is checked. The handler is
        // created once, on the first call, and reused after that.
        checkInitialized();
        if (mainHandler == null) {
            mainHandler = new LooperHandler(Looper.getMainLooper(), 3);
        }
    }
}
