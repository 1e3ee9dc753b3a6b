/*
 * Holds one cached derived-state result for a snapshot, along with the dependencies read while
 * computing it. entries maps each dependency StateObject to an int, and only dependencies mapped
 * to 1 feed computeHash. validate first tries a fast check of timestamp and generation against the
 * snapshot's id and write count. If that fails, it compares hash with a freshly computed one and
 * refreshes the fast-check fields when they match. timestamp, generation and entries are read
 * under SnapshotManager.LOCK.
 */
package unnamed;

/**
 * A [StateRecord] implementation for tracking derived state changes.
 */
public final class StateEntry extends StateRecord {
    /**
     * Marker that owner holds until a value is set; validate reports the entry as invalid while
     * owner is still this object.
     */
    public static final Object UNSET = new Object();
    /**
     * Logical timestamp for when this entry was last recalculated/validated.
     */
    public long timestamp;

    /**
     * Mutation generation counter for this entry.
     */
    public int generation;

    /**
     * Hash of dependency observations used for fast invalidation.
     */
    public int hash;

    public ObjectIntTable entries;
    public Object owner;

    public StateEntry(long j) {
        super(j);
        this.entries = ObjectIntTables.EMPTY;
        this.owner = UNSET;
    }

    /**
     * Copies the dependency table, owner and hash by reference. timestamp and generation are not
     * copied, so the copy takes the hash path on its first validate.
     */
    @Override
    public final void assign(StateRecord stateRecord) {
        StateEntry stateEntry = (StateEntry) stateRecord;
        this.entries = stateEntry.entries;
        this.owner = stateEntry.owner;
        this.hash = stateEntry.hash;
    }

    @Override
    public final StateRecord create(long j) {
        return new StateEntry(j);
    }

    public final boolean validate(DerivedStateImpl derivedStateImpl, SnapshotHandle snapshot) {
        boolean z;
        synchronized (SnapshotManager.LOCK) {
            z = false;
            // Fast path: the snapshot id and write count match the last successful check.
            if (this.timestamp == snapshot.getId() && this.generation == snapshot.getWriteCount()) {
                z = true;
            }
        }
        boolean z2 = this.owner == UNSET;
        // The entry is valid only if owner is set and either the fast path matched or the
        // recomputed hash equals the stored one. The hash is computed only when the fast path
        // fails.
        boolean z3 = !(z2 || (!z && this.hash != computeHash(derivedStateImpl, snapshot)));
        // A hash match stores the snapshot's id and write count, so the next check against that
        // snapshot takes the fast path.
        if (z3 && !z) {
            synchronized (SnapshotManager.LOCK) {
                this.timestamp = snapshot.getId();
                this.generation = snapshot.getWriteCount();
            }
        }
        return z3;
    }

    /**
     * Returns 7 for an empty dependency table. Otherwise it folds each dependency's current record
     * into the hash, calling onStart on every current observer before and onDone after. onDone
     * runs in finally, so it still runs if a calculation throws.
     */
    public final int computeHash(DerivedStateImpl derived, SnapshotHandle snapshot) {
        ObjectIntTable entries;
        synchronized (SnapshotManager.LOCK) {
            entries = this.entries;
        }
        if (entries.size != 0) {
            int i2 = 7;
            ObjectList e2 = DerivedStateObservers.current();
            Object[] objArr = e2.elements;
            int i3 = e2.size;
            for (int i4 = 0; i4 < i3; i4++) {
                DerivedStateObserver descriptor = (DerivedStateObserver) objArr[i4];
                descriptor.onStart();
            }
            try {
                Object[] objArr2 = entries.keys;
                int[] iArr = entries.values;
                long[] jArr = entries.metadata;
                int length = jArr.length - 2;
                if (length >= 0) {
                    int i5 = 0;
                    while (true) {
                        long j = jArr[i5];
                        if ((~(j << 7) & j & -9187201950435737472L) != -9187201950435737472L) {
                            int i6 = 8 - (~(i5 - length) >>> 31);
                            for (int i7 = 0; i7 < i6; i7++) {
                                if ((j & 255) < 128) {
                                    int i8 = (i5 << 3) + i7;
                                    Object obj = objArr2[i8];
                                    int i9 = iArr[i8];
                                    StateObject stateObject = (StateObject) obj;
                                    // Only entries valued 1 contribute. A derived dependency is
                                    // recalculated first, so its current record is the one hashed.
                                    if (i9 == 1) {
                                        StateRecord firstStateRecord = stateObject instanceof DerivedStateImpl ? ((DerivedStateImpl) stateObject).calculateNewState((StateEntry) SnapshotManager.current(((DerivedStateImpl) stateObject).firstStateRecord, snapshot), snapshot, false, ((DerivedStateImpl) stateObject).calculation) : SnapshotManager.current(stateObject.getFirstStateRecord(), snapshot);
                                        // Mixes record identity and snapshot id. One dependency
                                        // gives (7*31 + identityHash)*31 +
                                        // Long.hashCode(snapshotId), so a different record or
                                        // snapshot id normally yields a different hash.
                                        i2 = (((i2 * 31) + System.identityHashCode(firstStateRecord)) * 31) + Long.hashCode(firstStateRecord.snapshotId);
                                    }
                                }
                                j >>= 8;
                            }
                            if (i6 != 8) {
                                break;
                            }
                        }
                        if (i5 == length) {
                            break;
                        }
                        i5++;
                    }
                }
                return i2;
            } finally {
                Object[] objArr3 = e2.elements;
                int i10 = e2.size;
                for (int i11 = 0; i11 < i10; i11++) {
                    DerivedStateObserver descriptor2 = (DerivedStateObserver) objArr3[i11];
                    descriptor2.onDone();
                }
            }
        }
        return 7;
    }
}
