package unnamed;


import kotlin.jvm.functions.Function0;
import java.io.Serializable;

public final class LazyValue2 implements kotlin.Lazy, Serializable {
    public Function0 initializer;
    public final Object lock;
    public volatile Object value;

    public LazyValue2(Function0 floatSupplier) {
        this.initializer = floatSupplier;
        this.value = LazyUninitialized.UNINITIALIZED;
        // The instance itself is the lock.
        this.lock = this;
    }

    private final Object writeReplace() {
        // Serializing forces initialization and stores only the computed value.
        return new SerializedLazy(getValue());
    }

    public final boolean isInitialized() {
        return this.value != LazyUninitialized.UNINITIALIZED;
    }

    @Override
    public final Object getValue() {
        Object obj = this.value;
        Object obj2 = LazyUninitialized.UNINITIALIZED;
        if (obj != obj2) {
            return obj;
        }
        // Double-checked locking: value is volatile, so the unlocked read sees a completed value.
        // The initializer runs at most once per success and is then dropped. If it throws, value
        // stays uninitialized and the next call retries.
        synchronized (this.lock) {
            obj = this.value;
            if (obj == obj2) {
                Function0 floatSupplier = this.initializer;
                obj = floatSupplier.invoke();
                this.value = obj;
                this.initializer = null;
            }
        }
        return obj;
    }

    @Override
    public final String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
