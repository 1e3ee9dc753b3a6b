package unnamed;

import java.io.Serializable;

/**
 * What a lazy value is written as: just its computed value, already initialized when read back.
 */
public final class SerializedLazy implements kotlin.Lazy, Serializable {
    public final Object value;

    public SerializedLazy(Object value) {
        this.value = value;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }
}
