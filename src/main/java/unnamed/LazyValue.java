/*
 * A lazy value holder: the first getValue call that finds the UNINITIALIZED sentinel runs the
 * initializer once, stores its result and drops the initializer. Serializing writes a
 * SerializedLazy that holds the computed value, which forces initialization. Reading this class
 * directly from a stream is refused.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class LazyValue implements LazyContract, Serializable {
    public Object value;
    public Function0 initializer;

    @Override
    public Object getValue() {
        if(value == LazyUninitialized.UNINITIALIZED) {
            value = initializer.invoke();
            // Clearing the initializer lets it and whatever it captures be collected once the
            // value exists.
            initializer = null;
        }
        return this.value;
    }

    @Override
    public String toString() {
        // Checks the sentinel directly so that printing never runs the initializer. The getValue
        // call is reached only when the value is already set.
        return (this.value != LazyUninitialized.UNINITIALIZED) ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    private final void readObject(ObjectInputStream s) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    /**
     * Calls getValue, so the initializer runs now if it hasn't yet, and only the resulting value
     * is serialized.
     */
    private final Object writeReplace() {
        return new SerializedLazy(getValue());
    }
}
