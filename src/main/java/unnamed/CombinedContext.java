/*
 * Holds a context as an immutable chain: each node pairs one element with the context to its left,
 * and the chain ends in a context that isn't a CombinedContext. Lookups walk leftward from this
 * node and return the first match. fold visits the leftmost element first and this node's element
 * last. Serialization swaps in a SerializedContext built from the folded elements.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class CombinedContext implements Context2, Serializable {
    public final Context2 left;
    public final ContextElement element;

    public CombinedContext(ContextElement element, Context2 left) {
        this.left = left;
        this.element = element;
    }

    /**
     * Direct deserialization is refused; streams must carry the proxy produced by writeReplace.
     */
    private final void readObject(ObjectInputStream stream) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    private final Object writeReplace() {
        // Example: a chain of two nodes holds three elements, so the visitor fills a three-slot
        // array, and the count must reach 3 before the proxy is built.
        int N = this.size();
        final Context2[] elements = new Context2[N];
        Counter index = new Counter();
        fold(new CountingVisitor(0, elements, index), Unit.INSTANCE);
        if (index.value != N) {
            ThrowHelpers.fail("Check failed.");
            return null;
        }
        SerializedContext proxy = new SerializedContext(elements);
        return proxy;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        key.getClass();
        CombinedContext cur = this;
        while (true) {
            // Each element answers only for its own key, so a non-null result ends the walk at the
            // nearest matching element.
            ContextElement element = cur.element.get(key);
            if (element != null) {
                return element;
            }
            Context2 next = cur.left;
            if (next instanceof CombinedContext) {
                cur = (CombinedContext) next;
            } else {
                return next.get(key);
            }
        }
    }

    public final int size() {
        CombinedContext cur = this;
        // Starts at 2 to count this node's element plus the leaf, then adds one for each further
        // node, so a chain of three nodes gives 4.
        int N = 2;
        while (true) {
            Context2 next = cur.left;
            if (next instanceof CombinedContext) {
                cur = (CombinedContext) next;
            } else {
                cur = null;
            }
            if (cur == null) {
                return N;
            }
            N = N + 1;
        }
    }

    /**
     * Every element here, the leaf included, must be found in other with an equal value; the leaf
     * is cast to ContextElement.
     */
    private boolean containsAll(CombinedContext other) {
        CombinedContext cur = this;
        while (true) {
            ContextElement element = cur.element;
            ContextElement found = other.get(element.getKey());
            if (!Intrinsics.areEqual(found, element)) {
                return false;
            }
            Context2 next = cur.left;
            if (!(next instanceof CombinedContext)) {
                next.getClass();
                element = (ContextElement) next;
                found = other.get(element.getKey());
                return Intrinsics.areEqual(found, element);
            } else {
                cur = (CombinedContext) next;
            }
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CombinedContext) {
                CombinedContext that = (CombinedContext) other;
                // Sizes are compared first as a cheap check, and only then is each element here
                // looked up in that.
                if (that.size() != this.size() || !this.containsAll(that)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.left.hashCode() + this.element.hashCode();
    }

    @Override
    public final String toString() {
        // Folds every element into a string with ContextFunction(1), starting from an empty
        // string, then wraps the result in square brackets.
        String str = (String) fold(new ContextFunction(1), "");
        return StringUtils.appendWithSuffix(new StringBuilder("["), str, ']');
    }

    @Override
    public final Object fold(Function2 operation, Object initial) {
        // The left side is folded before this element is applied, so the operation meets elements
        // leftmost first.
        return operation.invoke(left.fold(operation, initial), element);
    }

    @Override
    public final Context2 minusKey(ContextKey key) {
        ContextElement element = this.element;
        key.getClass();
        ContextElement found = element.get(key);
        Context2 left2 = this.left;
        // When this node's element matches the key, removing it just means returning the left
        // side.
        if (found != null) {
            return left2;
        } else {
            Context2 rest = left2.minusKey(key);
            // Returns this when nothing was removed, the lone element when the rest became empty,
            // and otherwise a new node over the shortened rest.
            return rest == left2 ? this : rest == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(element, rest);
        }
    }

    @Override
    public final Context2 plus(Context2 context) {
        context.getClass();
        // Adding the empty context changes nothing. Otherwise each element of context is folded
        // into this through ContextFunction(2).
        if (context == EmptyCoroutineContext.INSTANCE) {
            return this;
        }
        return (Context2) context.fold(new ContextFunction(2), this);
    }
}
