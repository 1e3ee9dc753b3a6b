package unnamed;

/**
 * Listeners by kind: 20 cancelling a loading dialog cancels the task it waits for.
 */
public final class DynamicRangeProfileHolder implements DialogListener {
    public final int kind;
    public final Object target;

    public DynamicRangeProfileHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel() {
        switch (kind) {
            default:
                ((TaskBase) target).cancel();
        }
    }
}
