package unnamed;

/**
 * A delayed step by kind. Kind 10: after the terms of use were accepted (ACCEPT_TERMS_OF_USE is
 * logged), the recorded events are sent.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind) {
        this(kind, null);
    }

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 10) {
            EventLogger.flushToFirebase();
        }
    }
}
