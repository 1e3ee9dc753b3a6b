/*
 * Runs one of two steps for a capture session, chosen by mode: mode 0 reports the session finished
 * to itself, and any other mode closes the platform session and then queues a mode-0 run on the
 * session's executor, so the finish callback runs after close returns.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

import java.util.LinkedHashSet;

public final class CaptureSessionCloser implements Runnable {

    public final int mode;
    public final CaptureSessionImpl session;

    public CaptureSessionCloser(CaptureSessionImpl session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                session.onSessionFinished(session);
                return;
            default:
                session.log("Session call super.close()");
                Checks.requirePresent("Need to call openCaptureSession before using this API.", session.sessionCompat);
                SyncStore requestBuilder = session.repository;
                // The session is added to the closing set under the repository lock before close
                // is issued.
                synchronized (requestBuilder.lock) {
                    ((LinkedHashSet) requestBuilder.closingSessions).add(session);
                }
                ((CameraCaptureSession) ((FieldBinding) session.sessionCompat.wrapped).value).close();
                session.executor.execute(new CaptureSessionCloser(session, 0));
                return;
        }
    }
}
