/*
 * Creates one shared SharedState when the class loads, built from a PoolSpec constructed with 10.
 */
package unnamed;

public abstract class ThreadPools {
    public static final SharedState threadPool;

    static {
        int flags = CtrlPressedReference.flags;
        PoolSpec guard = new PoolSpec(10);
        threadPool = new SharedState(guard);
    }
}
