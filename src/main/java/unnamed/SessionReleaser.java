/*
 * Closes a camera session or records its release completer. Both steps hold the session's lock, so
 * they never interleave with other code holding that lock.
 */
package unnamed;

public final class SessionReleaser implements SessionReleaseCallback {
    public final CameraSession session;

    public SessionReleaser(CameraSession cameraSession) {
        this.session = cameraSession;
    }

    public void releaseIfOpened() {
        CameraSession cameraSession = this.session;
        synchronized (cameraSession.lock) {
            // Only an OPENED session is closed, using its own handle; any other state is left
            // unchanged.
            if (cameraSession.state == SessionState.OPENED) {
                cameraSession.closeWith(cameraSession.sessionHandle);
            }
        }
    }

    @Override
    public Object onRelease(SessionCompleter completer) {
        CameraSession cameraSession = this.session;
        synchronized (cameraSession.lock) {
            // The check requires that no completer was stored earlier, so one session should
            // receive onRelease at most once.
            StateChecks.checkState("Release completer expected to be null", cameraSession.completer == null);
            cameraSession.completer = completer;
            // The returned text is only a label naming this session.
            return "Release[session=" + cameraSession + "]";
        }
    }
}
