/*
 * Implements AtomicHelper with locks: every compare-and-set and exchange holds the monitor of the
 * future it changes, so these steps are atomic with one another on that future.
 */
package unnamed;

public final class SynchronizedAtomicHelper extends AtomicHelper {
    @Override
    public final ListenerNode exchangeListeners(ListeningFuture future) {
        ListenerNode previous;
        // Swaps in TOMBSTONE and returns what was there; if TOMBSTONE is already set it is
        // returned unchanged, so a second caller can tell the list was already taken.
        ListenerNode tombstone = ListenerNode.TOMBSTONE;
        synchronized (future) {
            previous = future.listeners;
            if (previous != tombstone) {
                future.listeners = tombstone;
            }
        }
        return previous;
    }

    @Override
    public final WaiterNode exchangeWaiters(ListeningFuture future) {
        WaiterNode previous;
        WaiterNode tombstone = WaiterNode.TOMBSTONE;
        synchronized (future) {
            previous = future.waiters;
            if (previous != tombstone) {
                future.waiters = tombstone;
            }
        }
        return previous;
    }

    /**
     * Plain writes with no lock; they touch only the waiter node, not the future.
     */
    @Override
    public final void setNextWaiter(WaiterNode waiter, WaiterNode next) {
        waiter.next = next;
    }

    @Override
    public final void setWaiterThread(WaiterNode waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override
    public final boolean casListeners(ListeningFuture future, ListenerNode expect, ListenerNode update) {
        synchronized (future) {
            if (future.listeners != expect) {
                return false;
            }
            future.listeners = update;
            return true;
        }
    }

    @Override
    public final boolean casValue(ValueFuture future, Object expect, Object update) {
        synchronized (future) {
            // Compares by reference, so expect must be the exact object stored, not just an equal
            // one.
            if (future.value != expect) {
                return false;
            }
            future.value = update;
            return true;
        }
    }

    @Override
    public final boolean casWaiters(ValueFuture future, WaiterNode expect, WaiterNode update) {
        synchronized (future) {
            if (future.waiters != expect) {
                return false;
            }
            future.waiters = update;
            return true;
        }
    }
}
