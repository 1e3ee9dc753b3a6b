package unnamed;

/**
 * EventLogger's background steps by kind. 10: the idle flush, 10 s after the last event (stores
 * and sends); 13: send the stored event files; 14: store the pending events to the current file.
 */
public final class EventFlushTask implements Runnable {
    public final int kind;

    public EventFlushTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                EventLogger.flushToFirebase();
                return;
            case 13:
                EventLogger.sendStoredFiles();
                return;
            default:
                EventLogger.flushToFile(false);
                return;
        }
    }
}
