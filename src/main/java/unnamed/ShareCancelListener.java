package unnamed;

/**
 * Cancelling the "Preparing a link" dialog: the share thread is told to stop and interrupted.
 */
public final class ShareCancelListener implements DialogListener {
    public final BlockingResult cancelled;
    public final Thread thread;

    public ShareCancelListener(BlockingResult cancelled, Thread thread) {
        this.cancelled = cancelled;
        this.thread = thread;
    }

    @Override
    public final void onCancel() {
        cancelled.success = true;
        thread.interrupt();
    }
}
