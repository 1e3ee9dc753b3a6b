/*
 * Holder that owns two separate SimpleQueue instances, both created with it.
 */
package unnamed;

public final class DualQueueHolder extends HolderBase {
    public final SimpleQueue first = new SimpleQueue();
    public final SimpleQueue second = new SimpleQueue();
}
