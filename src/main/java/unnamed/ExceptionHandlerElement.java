/*
 * Acts as a coroutine exception handler registered under SizedBufferPool.KEY. It first passes the
 * exception to WindowUtils.handle together with a TaskDispatcher built from the scope and holder.
 * It then forwards the exception to the handler stored under the same key in the holder's context,
 * or rethrows it when there is none.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class ExceptionHandlerElement extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {
    public final HandlerScope scope;
    public final ContextHolder holder;

    public ExceptionHandlerElement(HandlerScope scope, ContextHolder holder) {
        super(SizedBufferPool.KEY);
        this.scope = scope;
        this.holder = holder;
    }

    @Override
    public final void handleException(Context2 context, Throwable exception)
            throws IllegalAccessException, InvocationTargetException {
        try {
            ContextHolder holder;
            WindowUtils.handle(exception, new TaskDispatcher(4, this.scope, holder = this.holder));
            SizedBufferPool key = SizedBufferPool.KEY;
            CoroutineExceptionHandler next = (CoroutineExceptionHandler) holder.context.get(key);
            if (next == null) {
                throw exception;
            }
            next.handleException(context, exception);
        } catch (Throwable error) {
            // rethrow lets any throwable, checked or not, leave unwrapped whatever the declared
            // exception types.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
