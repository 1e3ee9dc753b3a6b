package unnamed;

/**
 * UI-thread step of a PhotoTagPanel, by kind: 0 redraws the date and place tags after a change.
 */
public final class UiRunnable implements Runnable {
    public final PhotoTagPanel panel;
    public final int kind;

    public UiRunnable(PhotoTagPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        panel.refreshMetadata(false);
        panel.tagAdapter.notifyDataSetChanged();
    }
}
