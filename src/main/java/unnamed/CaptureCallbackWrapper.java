package unnamed;

/**
 * Holds a camera2 capture callback that QuadsDetectionTask mode 1 forwards a finished capture
 * sequence to.
 */
public final class CaptureCallbackWrapper {
    public final Object callback;

    public CaptureCallbackWrapper(Object callback) {
        this.callback = callback;
    }
}
