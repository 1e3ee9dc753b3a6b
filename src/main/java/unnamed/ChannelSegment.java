/*
 * Holds one block of SEGMENT_SIZE slots of a SegmentedChannel in a single AtomicReferenceArray.
 * Slot i keeps its element at cell 2i and its state at cell 2i + 1. tryResume settles a slot whose
 * waiter was interrupted: it swaps the waiting state for an interrupted marker, clears the element
 * and runs cleanUp. cleanUp reports cancelled receive slots to the owning channel by their index
 * across the whole channel.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ChannelSegment extends SegmentBase {
    public final SegmentedChannel owner;
    // each slot takes two cells: the element, then its state
    public final AtomicReferenceArray slots;

    /**
     * The array gets two cells per slot, so its length is 2 * SEGMENT_SIZE.
     */
    public ChannelSegment(long j, ChannelSegment channelSegment, SegmentedChannel channel, int i) {
        super(j, channelSegment, i);
        this.owner = channel;
        this.slots = new AtomicReferenceArray(ChannelSymbols.SEGMENT_SIZE * 2);
    }

    @Override
    public final int getSegmentSize() {
        return ChannelSymbols.SEGMENT_SIZE;
    }

    /**
     * An index at or above SEGMENT_SIZE marks the send side. For example, i = SEGMENT_SIZE + 3
     * acts on slot 3 (cells 6 and 7) and writes INTERRUPTED_SEND, while i = 3 writes
     * INTERRUPTED_RCV.
     */
    @Override
    public final void tryResume(int i, Context2 context2) {
        int segmentSize = ChannelSymbols.SEGMENT_SIZE;
        // indices past the segment size are mapped back into the segment
        boolean z2 = i >= segmentSize;
        if (z2) {
            i -= segmentSize;
        }
        int i2 = i * 2;
        this.slots.get(i2);
        while (true) {
            Object state = getState(i);
            // A waiting state, plain or wrapped, is swapped for the interrupted marker by CAS. If
            // the CAS loses a race, the loop reads the state again.
            if (!(state instanceof WaitingState) && !(state instanceof WrappedWaitingState)) {
                if (state != ChannelSymbols.INTERRUPTED_SEND && state != ChannelSymbols.INTERRUPTED_RCV) {
                    // The two RESUMING states are transient, so the loop spins until another
                    // thread moves the slot on.
                    if (state == ChannelSymbols.RESUMING_BY_EB || state == ChannelSymbols.RESUMING_BY_RCV) {
                        continue;
                    }
                    // DONE_RCV, BUFFERED and CHANNEL_CLOSED need no action. Any other state is
                    // passed to Failures.illegalState.
                    if (state != ChannelSymbols.DONE_RCV && state != ChannelSymbols.BUFFERED && state != ChannelSymbols.CHANNEL_CLOSED) {
                        Failures.illegalState("unexpected state: ", state);
                        return;
                    }
                } else {
                    // Already interrupted: only the element is cleared, and there is no further
                    // cleanup.
                    setElement(i, null);
                }
            } else {
                if (!compareAndSetState(i, state, z2 ? ChannelSymbols.INTERRUPTED_SEND : ChannelSymbols.INTERRUPTED_RCV)) {
                    continue;
                }
                setElement(i, null);
                // Only the receive side notifies the owner channel; the send side just marks the
                // slot cleaned.
                cleanUp(i, !z2);
            }
            return;
        }
    }

    /**
     * Returns false only after the state cell holds a value other than obj. A failed CAS while the
     * cell still equals obj is retried.
     */
    public final boolean compareAndSetState(int i, Object obj, Object obj2) {
        AtomicReferenceArray atomicReferenceArray;
        int i2 = (i * 2) + 1;
        do {
            atomicReferenceArray = this.slots;
            if (atomicReferenceArray.compareAndSet(i2, obj, obj2)) {
                return true;
            }
        } while (atomicReferenceArray.get(i2) == obj);
        return false;
    }

    public final Object getState(int i) {
        return this.slots.get((i * 2) + 1);
    }

    /**
     * The channel-wide index is SEGMENT_SIZE * id + i. For example, segment id 2 and slot 5 give 2
     * * SEGMENT_SIZE + 5. onSlotCleaned runs whether or not the owner was notified.
     */
    public final void cleanUp(int i, boolean z) {
        if (z) {
            SegmentedChannel channel = this.owner;
            channel.onSlotCancelled((((long) ChannelSymbols.SEGMENT_SIZE) * this.id) + ((long) i));
        }
        onSlotCleaned();
    }

    public final void setElement(int i, Object obj) {
        this.slots.set(i * 2, obj);
    }

    public final void setState(int i, Object obj) {
        this.slots.set((i * 2) + 1, obj);
    }
}
