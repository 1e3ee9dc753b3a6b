/*
 * Runs one of two jobs chosen by kind. Kind 0, from the String/Context constructor, feeds an app
 * event into session tracking. Kind 2, from the ShareTarget constructor, reports a media player's
 * output event to its analytics dispatcher and, for the current video output, to its listeners.
 * The session job reads and replaces the static SessionTracker.currentSession, and the next call
 * measures its gap from the time this one leaves there.
 */
package unnamed;

// Kinds of the app's CaptureRetryTask that nothing in the app constructs: library code R8 had merged into it
// (app-event session tracking, a media player's output event). CaptureRetryTask keeps kind 1 (the camera's
// capture retry); these use classes that exist nowhere in the tree, so this file is left out of the build.

import android.content.Context;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

final class DispatchTask2Library implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;
    public final long time;

    DispatchTask2Library(String str, long millis, Context ctx) {
        kind = 0;
        time = millis;
        target = str;
        data = ctx;
    }

    DispatchTask2Library(ShareTarget controller, Object data, long timestamp) {
        kind = 2;
        target = controller;
        this.data = data;
        time = timestamp;
    }

    @Override
    public final void run() {
        // Only kind 0 is checked, so kind 2 and any other value take the player branch.
        switch (kind) {
            case 0:
                dispatch((String) target, time, (android.content.Context) data);
                return;
            default:
                ShareTarget controller = (ShareTarget) target;
                Object playerUid = data;
                long playTime = time;
                PlayerComponentListener state = (PlayerComponentListener) controller.owner;
                // The same id 26 is used for the analytics event and for the listener event below.
                int eventId = 26;
                int sdkVersion = ArrayUtils2.sdkVersion;
                PlayerImpl player = state.player;
                AnalyticsDispatcher handler = player.analytics;
                EventStamp op = handler.createEventTime();
                OutputEvent opEvent = new OutputEvent(op, playerUid, playTime);
                handler.sendEvent(op, eventId, opEvent);
                // An identity check: listeners get ListenerEvent 28 only when the reported output
                // is the player's current video output.
                if (player.videoOutput == playerUid) {
                    ListenerEvent updateCallback = new ListenerEvent(28);
                    player.listeners.sendEvent(eventId, updateCallback);
                }
                return;
        }
    }

    private void dispatch(String eventType, long eventTime, android.content.Context context) {
        Long lastEventTime;
        // lastEventTime is read before any new session is made, so a new session is never measured
        // against itself.
        SessionRecord currentSession = SessionTracker.currentSession;
        if (currentSession == null) {
            lastEventTime = null;
        } else {
            lastEventTime = currentSession.lastEventTime;
        }
        // With no session, a new one starts at eventTime and only activation is logged, since
        // there is nothing to close.
        if (SessionTracker.currentSession == null) {
            SessionTracker.currentSession = new SessionRecord(Long.valueOf(eventTime), null);
            String sid = SessionTracker.appId;
            // getClass throws a NullPointerException for a null context before anything is logged.
            context.getClass();
            SessionEventLogger.logActivation(context, eventType, sid);
        } else if (lastEventTime != null) {
            // Milliseconds are compared with the timeout in seconds times 1000. For example, a
            // last event at 10000 and this one at 75000 give 65000, which is over 60000 without
            // settings, so a new session starts.
            long elapsedMs = eventTime - lastEventTime;
            AppSettings metadata = AppSettingsManager.getSettings(SdkConfig.getAppId());

            // session timeout in seconds, 60 when no settings are available
            if (elapsedMs > (metadata == null ? 60 : metadata.sessionTimeoutSeconds) * 1000) {
                SessionRecord lastSession = SessionTracker.currentSession;
                String lastSessionId = SessionTracker.appId;
                // Deactivation is logged with the old session before currentSession is replaced
                // below.
                SessionEventLogger.logDeactivation(eventType, lastSession, lastSessionId);

                String sessionId = SessionTracker.appId;
                context.getClass();
                SessionEventLogger.logActivation(context, eventType, sessionId);
                SessionRecord newSession = new SessionRecord(Long.valueOf(eventTime), null);
                SessionTracker.currentSession = newSession;
            } else {
                long idleThresholdMs = 1000L;
                // Gaps above one second but within the timeout count as interruptions. For
                // example, 5000 ms adds one, while 800 ms changes nothing.
                if (elapsedMs > idleThresholdMs) {
                    SessionRecord session = SessionTracker.currentSession;
                    if (session != null) {
                        session.interruptionCount++;
                    }
                }
            }
        }

        // Each path ends here, stamping eventTime on whichever session is now current and then
        // saving it.
        SessionRecord currentSessionForUpdate = SessionTracker.currentSession;
        if (currentSessionForUpdate != null) {
            long updatedEventTime = eventTime;
            currentSessionForUpdate.lastEventTime = updatedEventTime;
        }

        SessionRecord updatedSession = SessionTracker.currentSession;
        if (updatedSession != null) {
            updatedSession.save();
        }
    }
}
