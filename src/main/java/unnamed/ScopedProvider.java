/*
 * A caching Factory wrapper: the first get calls the wrapped factory and keeps the result, and
 * every later get returns the stored value. It uses double-checked locking on the volatile
 * instance field, and a private sentinel object marks "not yet computed", so a null result is
 * cached too.
 */
package unnamed;

public final class ScopedProvider implements Factory {
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance = UNINITIALIZED;
    public volatile Factory provider;

    public ScopedProvider(Factory factory) {
        this.provider = factory;
    }

    public static ScopedProvider of(Factory factory) {
        // An argument that is already a ScopedProvider is returned as is, so wrapping twice never
        // adds a second cache layer.
        if ((factory instanceof ScopedProvider)) {
            return (ScopedProvider) factory;
        }
        return new ScopedProvider(factory);
    }

    @Override
    public final Object get() {
        Object current = this.instance;
        Object uninitialized = UNINITIALIZED;
        // The unlocked read covers the usual case where the value is already set; the second read
        // under the lock keeps two threads from both calling the factory.
        if (current == uninitialized) {
            Object result;
            synchronized (this) {
                result = this.instance;
                if (result == uninitialized) {
                    result = this.provider.get();
                    Object stored = this.instance;
                    // Java locks are reentrant, so if the factory call reenters this provider on
                    // the same thread and stores a value, a different result here means a
                    // dependency cycle; an identical result is accepted.
                    if (!(stored == uninitialized || stored == result)) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + stored + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    this.instance = result;
                    // The factory reference is dropped after the first result, since it is never
                    // called again.
                    this.provider = null;
                }
            }
            return result;
        }
        return current;
    }
}
