package unnamed;

public final class FutureCompletion implements Runnable {
    public final PendingFuture future;

    public final ObservableFuture node;

    public FutureCompletion(PendingFuture future, ObservableFuture node) {
        this.future = future;
        this.node = node;
    }

    // Hands the source's value to the future, but only while this object is still its pending value.
    @Override
    public final void run() {
        PendingFuture future = this.future;
        if (future.value == this) {
            ObservableFuture node = this.node;
            PendingFuture future2 = this.future;
            Object resolved = PendingFuture.resolveValue(node);
            // If the value changed after the check above, the compare-and-set fails. The value
            // resolved here is then dropped and complete is not called.
            if (FutureAtomics.HELPER.compareAndSetValue(future2, this, resolved)) {
                PendingFuture.complete(this.future);
            }
        }
    }
}
