/*
 * Linked waiter node; the default constructor stores the current thread, while SENTINEL stores
 * none.
 */
package unnamed;

public final class WaiterNode {
	public static final WaiterNode SENTINEL = new WaiterNode(0);

	public volatile Thread thread;

	public volatile WaiterNode next;

	public WaiterNode() {
		Atomics.updater.putThread(this, Thread.currentThread());
	}

	public WaiterNode(int unused) {}
}
