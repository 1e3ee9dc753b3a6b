package unnamed;

/**
 * UI-thread step of a PhotoTagPanel's face preparation, by kind: 4 redraws the face at index
 * once its thumbnail is cut.
 */
public final class PanelTask implements Runnable {
    public final int index;
    public final int kind;
    public final PhotoTagPanel panel;

    public PanelTask(int index, int kind, PhotoTagPanel panel) {
        this.index = index;
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void run() {
        panel.faceAdapter.notifyItemChanged(index);
    }
}
