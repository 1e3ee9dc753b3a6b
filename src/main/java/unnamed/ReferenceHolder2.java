/*
 * Holds one process-wide AtomicReference, which starts out as null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ReferenceHolder2 {

    public static final AtomicReference reference = new AtomicReference<>(null);
}
