/*
 * Compare-and-swap of an object field through Unsafe. It retries while a swap fails but the field
 * still holds expect, and returns false only once it sees a different value.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class UnsafeCas {

    public static boolean casObject(Unsafe unsafe, CasTarget target, long field, Object expect, Object update) {
        do {
            if (unsafe.compareAndSwapObject(target, field, expect, update)) {
                return true;
            }
        } while (unsafe.getObject(target, field) == expect);
        return false;
    }

}
