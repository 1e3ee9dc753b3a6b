/*
 * Resume point for a suspending PlaybackOps.waitFor call. invokeSuspend stores the delivered
 * result, marks label, and calls waitFor again with null, 0 and this continuation.
 */
package unnamed;

public final class PlaybackContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public SuspendScope scope;
    public SuspendHandle handle;

    public PlaybackContinuation(Continuation2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing Integer.MIN_VALUE sets the top bit and keeps the lower bits of label.
        this.label |= Integer.MIN_VALUE;
        return PlaybackOps.waitFor(null, 0L, this);
    }
}
