/*
 * A derived state value that is computed lazily from a calculation and cached in snapshot records.
 * Reads go through calculateNewState. When the readable record still validates for the current
 * snapshot, the cached value is returned, optionally after replaying its recorded dependencies to
 * the current read observer. Otherwise the calculation is rerun one depth level deeper, its reads
 * are collected, and a record holding the new value, reads and hash is stored. An optional policy
 * lets an equivalent result keep the existing record and its old value, and apply observers get
 * begin and end around both paths, with end run from finally.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
public final class DerivedStateImpl extends StateObjectBase implements ValueHolder3 {
    public final Function0 calculation;
    public final StateMutationPolicy policy;
    /**
     * Head of the record chain; it is passed to Snapshots.readable or Snapshots.current to get the
     * record to use.
     */
    public StateEntry firstStateRecord;

    @Override
    public final StateRecord getFirstStateRecord() {
        return this.firstStateRecord;
    }

    /**
     * Returns stateRecord itself when it validates, otherwise the record that received the
     * recalculated value. getValue passes true for maxSnapshotId, which makes a valid record
     * replay its reads to the snapshot's read observer; currentState passes false.
     */
    public final StateEntry calculateNewState(StateEntry stateRecord, final Snapshot snapshot, final boolean maxSnapshotId, Function0 calculation) {
        StateEntry result = stateRecord;
        if (stateRecord.validate(this, snapshot)) {
            if (maxSnapshotId) {
                ObjectList observers = SnapshotServices.getApplyObservers();
                Object[] content = observers.content;
                int size = observers._size;

                for (int index = 0; index < size; ++index) {
                    ((ApplyObserver)content[index]).begin();
                }

                try {
                    // Each entry maps a state object read during the last calculation to an int
                    // that is added to the thread depth while that read is replayed.
                    ObjectIntMap validReads = stateRecord.entries;
                    SnapshotThreadLocal local = SnapshotThreadLocals.threadState;
                    SnapshotThreadState threadSnapshotState = (SnapshotThreadState)local.get();
                    if (threadSnapshotState == null) {
                        threadSnapshotState = new SnapshotThreadState();
                        local.set(threadSnapshotState);
                    }

                    int previousThreadSnapshotDepth = threadSnapshotState.depth;
                    Object[] keys = validReads.keys;
                    int[] values = validReads.values;
                    long[] metadata = validReads.metadata;
                    // A metadata length below 2 makes lastGroup negative, so the scan is skipped.
                    int lastGroup = metadata.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;

                        while (true) {
                            long slot = metadata[group];
                            // skip groups whose slots are all empty or deleted
                            if ((~slot << 7 & slot & 0x8080808080808080L) != 0x8080808080808080L) {
                                // Groups before the last one scan 8 slots; at the last group ~(0)
                                // >>> 31 is 1, so only 7 slots are scanned. With a metadata length
                                // of 3, lastGroup is 1: group 0 scans 8 slots, then group 1 scans
                                // 7 and ends the loop.
                                int slotCount = 8 - (~(group - lastGroup) >>> 31);

                                for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
                                    // Each byte of the metadata word is one slot's control byte,
                                    // and a value below 128 (high bit clear) marks an occupied
                                    // slot. The word is shifted by 8 after each slot to reach the
                                    // next byte, and the entry index is group * 8 + slot.
                                    if ((slot & 0xffL) < 128L) {
                                        int entryIndex = (group << 3) + slotIndex;
                                        Object currentKey = keys[entryIndex];
                                        int recordSnapshotId = values[entryIndex];

                                        StateObject state = (StateObject)currentKey;
                                        // The recorded int is added to the saved depth while this
                                        // read is reported; the saved depth is put back after the
                                        // scan.
                                        threadSnapshotState.depth = previousThreadSnapshotDepth + recordSnapshotId;
                                        AnimationSpec readObserver = snapshot.getReadObserver();
                                        if (readObserver != null) {
                                            readObserver.invoke(state);
                                        }
                                    }

                                    slot >>= 8;
                                }

                                // Only the last group scans fewer than 8 slots, so the loop exits
                                // right after it.
                                if (slotCount != 8) {
                                    break;
                                }
                            }

                            if (group == lastGroup) {
                                break;
                            }

                            ++group;
                        }
                    }

                    threadSnapshotState.depth = previousThreadSnapshotDepth;
                } finally {
                    Object[] endContent = observers.content;
                    int endSize = observers._size;

                    for (int index = 0; index < endSize; ++index) {
                        ((ApplyObserver)endContent[index]).end();
                    }
                }
            }

            return stateRecord;
        } else {
            // Reads made during the recalculation are collected into this fresh map, which then
            // replaces the record's reads on either path below.
            ObjectIntMap newReads = new ObjectIntMap();
            SnapshotThreadLocal local = SnapshotThreadLocals.threadState;
            SnapshotThreadState threadSnapshotState = (SnapshotThreadState)local.get();
            if (threadSnapshotState == null) {
                threadSnapshotState = new SnapshotThreadState();
                local.set(threadSnapshotState);
            }

            int previousThreadSnapshotDepth = threadSnapshotState.depth;
            ObjectList observers = SnapshotServices.getApplyObservers();
            Object[] content = observers.content;
            int size = observers._size;

            for (int index = 0; index < size; ++index) {
                ((ApplyObserver)content[index]).begin();
            }

            // The calculation runs with the thread depth one above the caller's, and the caller's
            // depth is restored when it returns.
            int nestedDepth = previousThreadSnapshotDepth + 1;
            Object newState;
            try {
                threadSnapshotState.depth = nestedDepth;
                newState = SnapshotRunner.runWithSnapshot(calculation, new ComputeAction(this, threadSnapshotState, newReads, previousThreadSnapshotDepth));
                threadSnapshotState.depth = previousThreadSnapshotDepth;
            } finally {
                Object[] endContent = observers.content;
                int endSize = observers._size;

                for (int index = 0; index < endSize; ++index) {
                    ((ApplyObserver)endContent[index]).end();
                }
            }

            Object lock = Snapshots.lock;
            synchronized (lock) {
                Snapshot currentSnapshot = Snapshots.currentSnapshot();
                Object previousValue = stateRecord.owner;
                StateMutationPolicy mutationPolicy;
                // If a policy finds the new result equivalent to the cached one, the existing
                // record keeps its old value and only its reads and hash are refreshed. An UNSET
                // value or a null policy takes the new-record path.
                if (previousValue != StateEntry.UNSET && (mutationPolicy = this.policy) != null && mutationPolicy.equivalent(newState, previousValue)) {
                    stateRecord.entries = newReads;
                    stateRecord.hash = stateRecord.computeHash(this, currentSnapshot);
                } else {
                    StateEntry first = this.firstStateRecord;
                    StateRecord writable;
                    // Entering the same lock again is allowed because Java monitors are reentrant.
                    synchronized (lock) {
                        // The writable record copies the first record, and then its snapshot id,
                        // reads, hash and value are overwritten.
                        writable = Snapshots.newWritableRecord(first, this);
                        writable.assign(first);
                        writable.snapshotId = currentSnapshot.getId();
                    }
                    result = (StateEntry) writable;
                    result.entries = newReads;
                    result.hash = result.computeHash(this, currentSnapshot);
                    result.owner = newState;
                }
            }

            SnapshotThreadState currentThreadState = (SnapshotThreadState)SnapshotThreadLocals.threadState.get();
            // Only when this thread's depth is 0 are pending writes dispatched and the record
            // stamped with the latest snapshot's id and generation; otherwise the record is
            // returned unstamped.
            if (currentThreadState != null && currentThreadState.depth == 0) {
                Snapshots.currentSnapshot().dispatchWrites();
                synchronized (lock) {
                    Snapshot latest = Snapshots.currentSnapshot();
                    result.timestamp = latest.getId();
                    result.generation = latest.getGeneration();
                }
                return result;
            }

            return result;
        }
    }

    public final StateEntry currentState() {
        Snapshot snapshot = Snapshots.currentSnapshot();
        // Passes false, so a valid record is returned without replaying its reads.
        return this.calculateNewState((StateEntry)Snapshots.readable(this.firstStateRecord, snapshot), snapshot, false, this.calculation);
    }

    @Override
    public final Object getValue() {
        // The read of this derived state is reported first, and then the value is computed with
        // replay enabled.
        AnimationSpec readObserver = Snapshots.currentSnapshot().getReadObserver();
        if (readObserver != null) {
            readObserver.invoke(this);
        }

        Snapshot snapshot = Snapshots.currentSnapshot();
        return this.calculateNewState((StateEntry)Snapshots.readable(this.firstStateRecord, snapshot), snapshot, true, this.calculation).owner;
    }

    @Override
    public final void setFirstStateRecord(StateRecord value) {
        this.firstStateRecord = (StateEntry)value;
    }

    @Override
    public final String toString() {
        StateEntry current = (StateEntry) Snapshots.current(this.firstStateRecord);
        StringBuilder builder = new StringBuilder("DerivedState(value=");
        StateEntry firstStateRecord = (StateEntry) Snapshots.current(this.firstStateRecord);
        Snapshot snapshot = Snapshots.currentSnapshot();
        // Validation only decides what is printed: an invalid record shows "<Not calculated>"
        // instead of running the calculation.
        boolean valid = firstStateRecord.validate(this, snapshot);
        String description;
        if (valid) {
            description = String.valueOf(firstStateRecord.owner);
        } else {
            description = "<Not calculated>";
        }

        return builder.append(description).append(")@").append(this.hashCode()).toString();
    }

    public DerivedStateImpl(Function0 calculation, StateMutationPolicy policy) {
        this.calculation = calculation;
        this.policy = policy;
        // The first record is created with the id of the snapshot that is current at construction.
        this.firstStateRecord = new StateEntry(Snapshots.currentSnapshot().getId());
    }
}
