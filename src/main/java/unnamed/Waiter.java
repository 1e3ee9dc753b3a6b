package unnamed;

public final class Waiter {
	public static final Waiter NONE;
	public volatile Waiter next;
	public volatile Thread waiterThread;

	static {
		// Built without recording a thread, so its waiterThread stays null.
		NONE = new Waiter(0);
	}

	public Waiter() {
		// Records the creating thread through the shared updater.
		Updaters.waiterThreadUpdater.set(this, Thread.currentThread());
	}

	// Sentinel constructor; does not record the current thread.
	public Waiter(int unused) {
	}
}
