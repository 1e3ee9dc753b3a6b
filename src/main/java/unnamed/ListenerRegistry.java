/*
 * Keeps a single static, insertion-ordered set reachable from any code.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class ListenerRegistry {
    public static final LinkedHashSet listeners = new LinkedHashSet<>();
}
