/*
 * Holds a timed, dismissable item: its owner, payload, duration and dismiss callback, plus
 * observable states for its current value and its visibility.
 */
package unnamed;

public final class TimedDismissState {
    public final AnimationOwner owner;
    public final Object payload;
    public final long durationMillis;
    public final Function0 onDismiss;
    public final ObservableState visibleState;
    public final ObservableState valueState;
    public AnimationValues animationSpec;
    public long startTime;
    public long lastFrameTime;

    public TimedDismissState(Object initialValue, AnimationOwner owner, AnimationValues spec, long startTime, Object payload, long durationMillis, Function0 onDismiss) {
        this.owner = owner;
        this.payload = payload;
        this.durationMillis = durationMillis;
        this.onDismiss = onDismiss;
        this.valueState = StateFactory.create(initialValue);
        this.animationSpec = ValueCopier.copy(spec);
        this.startTime = startTime;
        // lastFrameTime starts at Long.MIN_VALUE rather than 0, and visibility starts true.
        this.lastFrameTime = Long.MIN_VALUE;
        this.visibleState = StateFactory.create(Boolean.TRUE);
    }

    public final void dismiss() {
        // Visibility is set false before onDismiss runs, so the callback already sees the hidden
        // state.
        this.visibleState.setValue(Boolean.FALSE);
        this.onDismiss.invoke();
    }
}
