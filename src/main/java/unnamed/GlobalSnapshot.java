/*
 * The global snapshot. Child snapshots taken from it are created through the runtime's
 * takeNewSnapshot with wrapped observers. k and l throw through SnapshotErrors.unsupported, and w
 * refuses a direct apply. m advances the global snapshot, and c runs o while holding the runtime
 * lock.
 */
package unnamed;

public final class GlobalSnapshot extends MutableSnapshot {

    @Override
    public final MutableSnapshot C(ContentFunction readObserver, ContentFunction writeObserver) {
        CallbackAdapter wrappedRead = new CallbackAdapter(1, readObserver, writeObserver);
        // Both observers are merged into one adapter before it reaches the runtime, wrapped in a
        // lambda with code 19.
        return (MutableSnapshot) (Snapshot) SnapshotRuntime.takeNewSnapshot(new SnapshotLambda(19, wrappedRead));
    }

    public GlobalSnapshot(long id, SnapshotIdSet invalid, ContentFunction readObserver, ContentFunction writeObserver) {
        super(id, invalid, readObserver, writeObserver);
    }

    @Override
    public final void c() {
        Object lock = SnapshotRuntime.lock;
        // Taking the shared runtime lock keeps o from running alongside other snapshot changes
        // that use the same lock.
        synchronized (lock) {
            this.o();
        }
    }

    @Override
    public final void k() {
        SnapshotErrors.unsupported();
        // If unsupported ever returned, throw null would still end the call with a
        // NullPointerException.
        throw null;
    }

    @Override
    public final void l() {
        SnapshotErrors.unsupported();
        throw null;
    }

    @Override
    public final void m() {
        SnapshotRuntime.advanceGlobalSnapshot();
    }

    @Override
    public final Snapshot u(ContentFunction observer) {
        ReadObserverAdapter wrapper = new ReadObserverAdapter(observer, 0);
        return (ReadOnlySnapshot) (Snapshot) SnapshotRuntime.takeNewSnapshot(new SnapshotLambda(19, wrapper));
    }

    @Override
    public final ColorAlpha w() {
        throw new IllegalStateException(
                "Cannot apply the global snapshot directly. Call Snapshot.advanceGlobalSnapshot"
        );
    }
}
