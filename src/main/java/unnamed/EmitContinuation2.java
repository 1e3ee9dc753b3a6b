/*
 * Resumes the collector's suspended emit. On resume it stores the result, sets the top bit of the
 * label and re-enters emit with itself as the continuation.
 */
package unnamed;

/* Continuation for the collector's suspended emit call */
public final class EmitContinuation2 extends ContinuationBase {
    public Object result;
    public int label;
    public final EmittingCollector collector;

    public EmitContinuation2(EmittingCollector collector, Continuation2 completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object param) {
        this.result = param;
        // The top bit flags the re-entry as a resume, and the lower bits keep the saved state
        // label.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
