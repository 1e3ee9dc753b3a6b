/*
 * Snapshot that only observes reads: it rejects every write, has no write observer and is freed by
 * reference counting, with refCount starting at 1 for its creator.
 */
package unnamed;

public final class ReadOnlySnapshot extends StateSnapshot {
    public final Function1 readObserver;
    public int refCount = 1;

    public ReadOnlySnapshot(long id, SnapshotIdSet invalid, Function1 readObserver) {
        super(id, invalid);
        this.readObserver = readObserver;
    }

    @Override
    public final void dispose() {
        // disposed makes dispose run once; it drops the creator's reference and then releases the
        // pinned entry under the global snapshot lock.
        if (!this.disposed) {
            release();
            this.disposed = true;
            synchronized (SnapshotGlobals.lock) {
                releasePinned();
            }
        }
    }

    @Override
    public final Function1 getReadObserver() {
        return this.readObserver;
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final Function1 getWriteObserver() {
        return null;
    }

    @Override
    public final void retain() {
        this.refCount++;
    }

    @Override
    public final void release() {
        int i = this.refCount - 1;
        this.refCount = i;
        // Closes when the count reaches zero, so each retain must be matched by one release.
        if (i == 0) {
            close();
        }
    }

    @Override
    public final void notifyInitialized() {
    }

    @Override
    public final void recordModified(StateObject stateObject) {
        SnapshotState current = SnapshotGlobals.current;
        throw new IllegalStateException("Cannot modify a state object in a read-only snapshot");
    }

    @Override
    public final StateSnapshot takeNestedSnapshot(Function1 observer) {
        SnapshotGlobals.checkOpen(this);
        // The nested snapshot shares this id and invalid set, and its read observer merges the new
        // observer with this one.
        return new NestedReadOnlySnapshot(this.id, this.invalid, SnapshotGlobals.mergeObservers(observer, this.readObserver, true), this);
    }
}
