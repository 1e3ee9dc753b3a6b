/*
 * Base for context elements that run blocks of code. Subclasses supply dispatch, and this class
 * routes dispatchSafely and limitedParallelism through it. The context lookups get and minusKey
 * also match Key objects tied to this element's own key.
 */
package unnamed;

/**
 * Base class for coroutine dispatchers; subclasses decide how a block is run for a given context.
 */
public abstract class Dispatcher extends AbstractCoroutineContextElement implements ContextElement {
    public static final Key KEY = new Key(wj5.c, new ManageSubscriptionDismissAction(4));

    public Dispatcher() {
        super(wj5.c);
    }

    public abstract void dispatch(Context2 context, Runnable block);

    /**
     * Adds nothing by default; it simply calls dispatch.
     */
    public void dispatchSafely(Context2 context, Runnable block) {
        this.dispatch(context, block);
    }

    public boolean isDispatchNeeded(Context2 context) {
        // False only for Unconfined instances and true for every other dispatcher.
        return !(this instanceof Unconfined);
    }

    public Dispatcher limitedParallelism(int parallelism) {
        // The count is checked before this dispatcher is wrapped, so a LimitedDispatcher is built
        // only after ParallelismChecks.check has passed.
        ParallelismChecks.check(parallelism);
        return new LimitedDispatcher(this, parallelism);
    }

    // a polymorphic key matches when it is this element's key or is based on it
    @Override
    public final ContextElement get(ContextKey key) {
        if (key instanceof Key) {
            Key elementKey = (Key) key;
            ContextKey ownKey = this.key;
            if (ownKey != elementKey && elementKey.key != ownKey) {
                return null;
            }
            // The key's function receives this element, and a null result makes the lookup return
            // null.
            ContextElement element = (ContextElement) elementKey.function.invoke(this);
            if (element != null) {
                return element;
            }
        } else if (wj5.c == key) {
            return this;
        }

        return null;
    }

    @Override
    public final Context2 minusKey(ContextKey key) {
        if (key instanceof Key) {
            Key elementKey = (Key) key;
            ContextKey ownKey = this.key;
            if (ownKey != elementKey && elementKey.key != ownKey) {
                return this;
            }
            // The element is removed, leaving an empty context, only when the key matches and its
            // function accepts this element; otherwise the context is returned unchanged.
            if (elementKey.function.invoke(this) == null) {
                return this;
            }
        } else if (wj5.c != key) {
            return this;
        }
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public String toString() {
        // Produces the simple class name, an '@' and the hex address from ObjectsHelper.
        return this.getClass().getSimpleName() + '@' + ObjectsHelper.getHexAddress(this);
    }
}
