/*
 * Carries one activity lifecycle event and its timestamp, and when run applies it to a
 * TimerPresenter's timers and session state. A resume logs the time and may reset the resume
 * timer's idle timer and set its start and last. It then cancels any delayed pause still queued,
 * marks the session inactive, clears the presenter's enabled flag, may retry trigger URI
 * registration and records activity time. A pause logs the time and posts a DelayedPauseTask 2000
 * ms later, storing it in the controller's pendingPause so that a resume inside that window can
 * remove it before it runs.
 */
package unnamed;

import java.util.Objects;

// Action 0 handles an activity resume, any other action an activity pause.
public final class ActivityLifecycleTask implements Runnable {

    public final TimerPresenter owner;
    public final long timestamp;
    public final int action;

    /**
     * Both branches do the same work: keep the timestamp and reject a null presenter with
     * NullPointerException, so a task is never built without an owner.
     */
    public ActivityLifecycleTask(TimerPresenter presenter, long durationMillis, int action) {
        this.action = action;
        switch (action) {
            case 1:
                this.timestamp = durationMillis;
                Objects.requireNonNull(presenter);
                this.owner = presenter;
                break;
            default:
                this.timestamp = durationMillis;
                Objects.requireNonNull(presenter);
                this.owner = presenter;
                break;
        }
    }

    @Override
    public final void run() {
        int action = this.action;
        TimerPresenter presenter = this.owner;
        switch (action) {
            case 0: {
                ResumeStateTimer resumeTimer = presenter.clock;
                presenter.checkInitialized();
                presenter.ensureMainHandler();
                AppMeasurementProvider provider = (AppMeasurementProvider) presenter.provider;
                ServiceLogger service = provider.service;
                AppMeasurementProvider.checkService(service);
                ThrowHelpers logger = service.logger;
                long timestamp = this.timestamp;
                logger.log("Activity resumed, time", timestamp);
                AppSettings settings = provider.settings;
                resetOnResume:
                {
                    // With the reset flag on, the timer resets only if the app is enabled or
                    // presenter.enabled is still set from before this resume, since it is cleared
                    // further down. With the flag off, it resets unless the app is disabled and
                    // the session is not active.
                    if (settings.isEnabled(null, FeatureFlags.RESUME_TIMER_RESET)) {
                        if (settings.isAppEnabled() || presenter.enabled) {
                            ((TimerPresenter) resumeTimer.owner).checkInitialized();
                            ((IdleTimer) resumeTimer.idleTimer).reset();
                            // Start and last both take the event timestamp, so last minus start is
                            // zero right after a reset.
                            resumeTimer.start = timestamp;
                            resumeTimer.last = timestamp;
                        }
                    } else {
                        if (!settings.isAppEnabled()) {
                            SessionSettings session = provider.sessionSettings;
                            AppMeasurementProvider.checkSettings(session);
                            // Leaving the labeled block skips the reset and keeps the previous
                            // start and last values.
                            if (!session.sessionState.isActive()) break resetOnResume;
                        }
                        ((TimerPresenter) resumeTimer.owner).checkInitialized();
                        ((IdleTimer) resumeTimer.idleTimer).reset();
                        resumeTimer.start = timestamp;
                        resumeTimer.last = timestamp;
                    }
                }
                ShareTarget timerState = presenter.controller;
                TimerPresenter timerPresenter = (TimerPresenter) timerState.presenter;
                timerPresenter.checkInitialized();
                AppMeasurementProvider provider2 = (AppMeasurementProvider) timerPresenter.provider;
                // A pause posted within the last 2000 ms is removed from the main handler so it
                // does not fire; removing one that already ran has no effect.
                DelayedPauseTask pendingPause = (DelayedPauseTask) timerState.pendingPause;
                if (pendingPause != null) {
                    timerPresenter.mainHandler.removeCallbacks(pendingPause);
                }
                SessionSettings session = provider2.sessionSettings;
                EventLogger2 eventLogger = provider2.eventLogger;
                AppMeasurementProvider.checkSettings(session);
                // The session is marked inactive and enabled is cleared only after the reset check
                // above has read enabled.
                session.sessionState.setActive(false);
                timerPresenter.checkInitialized();
                timerPresenter.enabled = false;
                if (provider2.settings.isEnabled(null, FeatureFlags.TRIGGER_URI_RETRY)) {
                    AppMeasurementProvider.checkEventLogger(eventLogger);
                    // The retry runs only with the flag on and a retry already pending on the
                    // event logger.
                    if (eventLogger.retryPending) {
                        ServiceLogger service2 = provider2.service;
                        AppMeasurementProvider.checkService(service2);
                        service2.logger.warn("Retrying trigger URI registration in foreground");
                        AppMeasurementProvider.checkEventLogger(eventLogger);
                        eventLogger.retryRegistration();
                    }
                }
                BadgeRestoreCallback sessionTiming = presenter.updateAction;
                TimerPresenter timerPresenter2 = (TimerPresenter) sessionTiming.target;
                timerPresenter2.checkInitialized();
                AppMeasurementProvider provider3 = (AppMeasurementProvider) timerPresenter2.provider;
                if (provider3.isRunning()) {
                    // getClass() only dereferences the clock, so a null clock throws
                    // NullPointerException; the recorded time is the current wall-clock time, not
                    // this task's timestamp.
                    provider3.clock.getClass();
                    sessionTiming.recordActivity(System.currentTimeMillis());
                }
                return;
            }
            default: {
                presenter.checkInitialized();
                presenter.ensureMainHandler();
                AppMeasurementProvider provider = (AppMeasurementProvider) presenter.provider;
                ServiceLogger service = provider.service;
                AppMeasurementProvider.checkService(service);
                ThrowHelpers logger = service.logger;
                long timestamp = this.timestamp;
                logger.log("Activity paused, time", timestamp);
                ShareTarget timerState = presenter.controller;
                TimerPresenter timerPresenter = (TimerPresenter) timerState.presenter;
                ((AppMeasurementProvider) timerPresenter.provider).clock.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                // The pause task receives both the time it was scheduled and the event timestamp.
                DelayedPauseTask pause = new DelayedPauseTask(timerState, currentTimeMillis, timestamp);
                // Storing the task before posting it lets a resume within the next 2000 ms find
                // and cancel it.
                timerState.pendingPause = pause;
                timerPresenter.mainHandler.postDelayed(pause, 2000L);
                // When the app is enabled, the presenter's idle timer is also reset on pause.
                if (provider.settings.isAppEnabled()) {
                    ((IdleTimer) presenter.clock.idleTimer).reset();
                }
                return;
            }
        }
    }
}
