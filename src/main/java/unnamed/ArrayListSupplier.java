/*
 * Supplies a fresh empty ArrayList on every get call, presized to a fixed capacity of two after a
 * non-negative check.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class ArrayListSupplier implements Supplier2, Serializable {

    public final int expectedSize;

    public ArrayListSupplier() {
        CompatUtils.checkNonNegative(2, "expectedValuesPerKey");
        this.expectedSize = 2;
    }

    @Override
    public final Object get() {
        return new ArrayList(this.expectedSize);
    }
}
