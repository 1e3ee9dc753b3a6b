/*
 * Pool of reusable slots kept in a ring array that grows on demand, with count tracking slots in
 * use and an optional CountFlow that mirrors that count. acquire and release change state under
 * the pool's monitor, then update the flow and resume waiters after leaving it.
 */
package unnamed;

import java.util.Arrays;

public abstract class SlotPool {
    public int count;
    public int cursor;
    public CountFlow sharedFlow;
    public Slot[] slots;

    public abstract Slot createSlot();

    public abstract Slot[] createSlotArray();

    public final Slot acquire() {
        Slot slot;
        CountFlow countFlow;
        synchronized (this) {
            Slot[] slotArray = this.slots;
            if (slotArray == null) {
                slotArray = createSlotArray();
                this.slots = slotArray;
            } else if (this.count >= slotArray.length) {
                Object[] copyOf = Arrays.copyOf(slotArray, slotArray.length * 2);
                this.slots = (Slot[]) copyOf;
                slotArray = (Slot[]) copyOf;
            }
            int i = this.cursor;
            // walk the ring from the cursor until a slot accepts this pool
            do {
                slot = slotArray[i];
                if (slot == null) {
                    slot = createSlot();
                    slotArray[i] = slot;
                }
                i++;
                if (i >= slotArray.length) {
                    i = 0;
                }
            } while (!slot.allocate(this));
            // The cursor points just past the slot taken: taking index 3 of 4 wraps the cursor to
            // 0.
            this.cursor = i;
            this.count++;
            countFlow = this.sharedFlow;
        }
        if (countFlow != null) {
            countFlow.adjust(1);
        }
        return slot;
    }

    public final void release(Slot slot) {
        CountFlow countFlow;
        Resumable[] resumables;
        synchronized (this) {
            int i = this.count - 1;
            this.count = i;
            countFlow = this.sharedFlow;
            if (i == 0) {
                // Once the pool is empty, searches start again at index 0.
                this.cursor = 0;
            }
            slot.getClass();
            resumables = slot.free(this);
        }
        // Waiters returned by free are resumed after the lock is released.
        for (Resumable resumable : resumables) {
            if (resumable != null) {
                resumable.resumeWith(Unit.INSTANCE);
            }
        }
        if (countFlow != null) {
            countFlow.adjust(-1);
        }
    }

    public final CountFlow getOrCreateFlow() {
        synchronized (this) {
            // A new flow is seeded with the current count while the lock is held, so later adjust
            // calls keep it in step.
            CountFlow countFlow = this.sharedFlow;
            if (countFlow != null) {
                return countFlow;
            }
            int i = this.count;
            CountFlow created = new CountFlow(1, Integer.MAX_VALUE, OverflowPolicy.DROP_OLDEST);
            created.emit(i);
            this.sharedFlow = created;
            return created;
        }
    }
}
