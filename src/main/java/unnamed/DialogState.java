package unnamed;

/**
 * State of one loading dialog, handed to the work the dialog waits for.
 */
public final class DialogState implements ProgressCallback {
    public final LoadingDialogFragment dialog;

    public DialogState(LoadingDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows how far the work is (0..1) on the dialog, from any thread: "Saving... 25%" while
     * saving, the stage name otherwise.
     */
    public final void updateProgress(final SaveState state, final float progress) {
        final String text = (state == SaveState.SAVING ? Strings.translate("Saving...") : state.name()) + " " + Math.round(progress * 100) + "%";
        dialog.handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(text, true);
            }
        });
    }

    /** Set when the dialog was cancelled: the work stops at its next progress report. */
    public volatile boolean cancelled;

    public final void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onProgress(SaveState state, float progress) {
        updateProgress(state, progress);
    }
}
