/*
 * Flow collector that discards every emitted value and returns Unit immediately.
 */
package unnamed;

public final class NoOpEmitter implements FlowCollector2 {
    public static final NoOpEmitter INSTANCE = new NoOpEmitter();

    @Override
    public final Object emit(Object value, Continuation2 continuation) {
        return Unit.INSTANCE;
    }
}
