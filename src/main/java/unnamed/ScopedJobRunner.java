/*
 * Runs a block as a task in its own scope and ties that task to a retention lifecycle. restart
 * cancels any running task and launches a new one, while onForgotten and onAbandoned cancel the
 * task and clear job. The runner is also a context element keyed as an exception handler. It joins
 * its scope's context only when the given context holds a FailureObserver.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class ScopedJobRunner implements RetentionObserver, FailureHandler {

    public final JobContext context;
    public final BinaryFunction block;
    public final TaskScope scope;
    public LaunchedTask job;

    public ScopedJobRunner(JobContext context, BinaryFunction block) {
        this.context = context;
        this.block = block;
        // Without a FailureObserver, the empty context is added instead, which leaves this runner
        // out of the scope's context.
        JobContext coroutineScopeContext =
                (context.get(FailureObserver.KEY) != null)
                        ? this
                        : EmptyJobContext.INSTANCE;
        JobContext plus = context.plus(coroutineScopeContext);
        this.scope = ScopeFactory.create(plus);
    }

    @Override
    public final JobContext plus(JobContext other) {
        return ContextElements.plus(this, other);
    }

    @Override
    public final JobContextElement get(JobContextKey key) {
        return ContextElements.get(this, key);
    }

    @Override
    public final void onForgotten() {
        TaskJob current = this.job;
        if (current != null) {
            current.cancelWith(new JobCancellation(1));
        }

        // Cleared so that a later restart or lifecycle callback does not cancel the old task
        // again.
        this.job = null;
    }

    @Override
    public final void onAbandoned() {
        TaskJob current = this.job;
        if (current != null) {
            current.cancelWith(new JobCancellation(1));
        }

        this.job = null;
    }

    @Override
    public final void restart() {
        TaskJob current = this.job;
        if (current != null) {
            CancellationException cancellationException =
                    new CancellationException("Old job was still running!");
            cancellationException.initCause(null);
            current.cancel(cancellationException);
        }

        // The new task replaces job, so the next restart or lifecycle callback cancels this one.
        LaunchedTask launched = CoroutineScopes.launch(this.scope, null, null, this.block, 3);
        this.job = launched;
    }

    @Override
    public final JobContextKey getKey() {
        return ExceptionHandlerKey.KEY;
    }

    @Override
    public final void handleException(final JobContext context, final Throwable exception) {
        try {
            FailureObserver observer =
                    (FailureObserver) context.get(FailureObserver.KEY);
            if (observer != null) {
                ExceptionHandling.report(exception, new ExceptionCallback(4, observer, this));
            }
            // Reads the handler from the constructor's context, not the scope's, so this runner
            // does not find itself under its own key.
            FailureHandler exceptionHandler =
                    (FailureHandler) this.context.get(ExceptionHandlerKey.KEY);

            if (exceptionHandler != null) {
                exceptionHandler.handleException(context, exception);
            } else {
                // With no outer handler the exception is rethrown, and the catch below passes it
                // on unchanged.
                throw exception;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object fold(BinaryFunction operation, Object initial) {
        return operation.invoke(initial, this);
    }

    @Override
    public final JobContext minusKey(JobContextKey key) {
        return ContextElements.minusKey(this, key);
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, is thrown as it
        // is without a throws clause at the call site.
        throw (T) thrown;
    }

}
