/*
 * Thread-safe lazy value for Kotlin's Lazy: the first getValue runs the initializer once under a
 * lock and caches the result, and later reads return it without locking. Serializing writes the
 * computed value, which forces initialization.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import java.io.Serializable;

public final class SynchronizedLazyValue implements kotlin.Lazy, Serializable {
    public Function0 initializer;
    public final Object lock;
    public volatile Object value;

    public SynchronizedLazyValue(Function0 initializer) {
        this.initializer = initializer;
        this.value = LazyUninitialized.UNINITIALIZED;
        this.lock = this;
    }

    private final Object writeReplace() {
        return new SerializedLazy(getValue());
    }

    public final boolean isInitialized() {
        return this.value != LazyUninitialized.UNINITIALIZED;
    }

    @Override
    public final Object getValue() {
        Object current = this.value;
        Object uninitialized = LazyUninitialized.UNINITIALIZED;
        // The fast path reads the volatile field once; the second check under the lock keeps a
        // racing thread from running the initializer again.
        if (current != uninitialized) {
            return current;
        }
        synchronized (this.lock) {
            current = this.value;
            if (current == uninitialized) {
                current = this.initializer.invoke();
                this.value = current;
                // Dropping the initializer lets whatever it captured be garbage collected.
                this.initializer = null;
            }
        }
        return current;
    }

    @Override
    public final String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
