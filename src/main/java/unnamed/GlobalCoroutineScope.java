/*
 * A shared coroutine scope whose context is the empty coroutine context.
 */
package unnamed;

public final class GlobalCoroutineScope implements CoroutineScope {
    @Override
    public final Context2 getCoroutineContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    public static final GlobalCoroutineScope INSTANCE = new GlobalCoroutineScope();
}
