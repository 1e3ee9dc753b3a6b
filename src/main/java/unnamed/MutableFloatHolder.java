/*
 * Snapshot-aware float state. Values live in a chain of FloatEntry records starting at state, and
 * reads go through SnapshotOps.readable. Writes pick a writable record under SnapshotOps.lock and
 * then notify the snapshot system, and merge decides whether concurrent changes can be combined.
 * The object is parcelled as its current float.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class MutableFloatHolder extends StateObjectBase implements Parcelable, PolicyState, FloatValueState {
    public static final Parcelable.Creator<MutableFloatHolder> CREATOR = new TypedParcelCreator(16);
    public FloatEntry state;

    public MutableFloatHolder(float f) {
        StateSnapshot snapshot = SnapshotOps.currentSnapshot();
        FloatEntry record = new FloatEntry(snapshot.getId(), f);
        // Outside the root snapshot a second record with id 1 is chained after the first, so the
        // initial value is held under id 1 as well as under the creating snapshot's id.
        if (!(snapshot instanceof RootSnapshot)) {
            record.next = new FloatEntry(1L, f);
        }
        this.state = record;
    }

    @Override
    public final StateEntry getFirstStateRecord() {
        return this.state;
    }

    @Override
    public final ValuePolicy getPolicy() {
        return ValuePolicies.defaultPolicy;
    }

    public final int describeContents() {
        return 0;
    }

    public final float getValue() {
        return ((FloatEntry) SnapshotOps.readable(this.state, this)).value;
    }

    @Override
    public final StateEntry merge(StateEntry previous, StateEntry current, StateEntry applied) {
        FloatEntry currentEntry = (FloatEntry) current;
        FloatEntry appliedEntry = (FloatEntry) applied;
        // Equal current and applied values resolve to current; any difference returns null,
        // leaving the change unmerged. Float == means NaN never matches and 0.0 matches -0.0.
        if (currentEntry.value == appliedEntry.value) {
            return current;
        }
        return null;
    }

    @Override
    public final void setFirstStateRecord(StateEntry record) {
        record.getClass();
        this.state = (FloatEntry) record;
    }

    public final String toString() {
        return "MutableFloatState(value=" + ((FloatEntry) SnapshotOps.current(this.state)).value + ")@" + hashCode();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // Parcels only the float obtained through getValue, so this write goes through the same
        // readable path as any other read.
        parcel.writeFloat(getValue());
    }

    public final void setValue(float f) {
        FloatEntry currentEntry = (FloatEntry) SnapshotOps.current(this.state);
        // Setting the value already held returns before taking the lock, so nothing is written or
        // notified; the same float == rules as in merge apply.
        if (currentEntry.value == f) {
            return;
        }
        FloatEntry firstEntry = this.state;
        StateSnapshot snapshot = null;
        synchronized (SnapshotOps.lock) {
            StateSnapshot currentSnapshot = SnapshotOps.currentSnapshot();
            // Picking the record and assigning it happen in one lock section, so no other code
            // holding SnapshotOps.lock can run between the two steps.
            FloatEntry writable = (FloatEntry) SnapshotOps.overwritable(firstEntry, this, currentSnapshot, currentEntry);
            writable.value = f;
            snapshot = currentSnapshot;
        }
        // Notification happens after the lock is released, using the snapshot captured inside it.
        SnapshotOps.notifyWrite(snapshot, this);
    }
}
