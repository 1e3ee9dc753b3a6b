/*
 * Wraps a supplier so its first result is computed once and returned on every later call, using
 * double-checked locking on this instance.
 */
package unnamed;

import java.io.Serializable;

public final class MemoizingSupplier implements Serializable, ValueSupplier {
    public final ValueSupplier delegate;
    public transient volatile boolean initialized;
    /**
     * Both fields are transient, so a deserialized copy computes the value again from delegate.
     */
    public transient Object value;

    public MemoizingSupplier(ValueSupplier delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        if (!initialized) {
            synchronized (this) {
                // Checked again under the lock so only the first of racing threads calls the
                // delegate; value is written before the volatile flag, so a reader that sees true
                // also sees the value.
                if (!initialized) {
                    Object result = this.delegate.get();
                    this.value = result;
                    initialized = true;
                    return result;
                }
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        Object suppierStr;
        if (initialized) {
            suppierStr = StringUtil.concat("<supplier that returned ", String.valueOf(value), ">");
        } else {
            suppierStr = delegate;
        }
        return StringUtil.concat("Suppliers.memoize(", suppierStr.toString(), ")");
    }
}
