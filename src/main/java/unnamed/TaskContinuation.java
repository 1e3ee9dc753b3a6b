/*
 * Keeps the suspended state of an UploadCoroutine call: saved locals in L$0 to L$3, the current
 * step in label and the last result.
 */
package unnamed;

public final class TaskContinuation extends ContinuationBase {
    public UploadCoroutine L$0;
    public JobHandle L$1;
    public UploadOutcome L$2;
    public UploadState L$3;
    public Object result;
    public int label;
    public final UploadCoroutine this$0;

    public TaskContinuation(UploadCoroutine uploadCoroutine, Continuation2 c$) {
        super(c$);
        this.this$0 = uploadCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Stores the incoming result and sets label's top bit before passing this same object back
        // into UploadCoroutine.resume.
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return UploadCoroutine.resume(this.this$0, null, this);
    }
}
