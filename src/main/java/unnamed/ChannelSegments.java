/*
 * Walks a linked chain of segments to the first one whose id reaches a target, appending new
 * segments without locks when the chain ends. findSegment returns either that segment or the
 * shared closed marker, so callers must check which one they got. awaitIndex repeatedly closes the
 * current group of a rule state until the given index falls inside the open group.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class ChannelSegments {
    public static final AssetFailureCallback closedMarker = new AssetFailureCallback("CLOSED", 7);
    public static volatile SegmentPool cachedSegment;

    public static final Object findSegment(ChannelSegment start, long id, TwoArgFunction createNext) {
        ChannelSegment current = start;
        // Keeps walking while the segment lies before the target id or is marked removed, so a
        // removed segment is skipped even when its id already matches.
        while (current.id < id || current.isRemoved()) {
            AtomicReferenceFieldUpdater nextUpdater = ConcurrentLinkedNode.nextUpdater;
            Object next = nextUpdater.get(current);
            AssetFailureCallback closed = closedMarker;
            // A closed marker in the next slot ends the search at once; it is returned in place of
            // a segment.
            if (next == closed) {
                return closed;
            }
            ChannelSegment nextSegment = (ChannelSegment) next;
            if (nextSegment == null) {
                // The new segment gets the next id, so from a segment with id 4 it is created with
                // id 5. It is built before the swap, and if another thread links first, this one
                // is dropped.
                ChannelSegment created = (ChannelSegment) createNext.invoke(current.id + 1L, current);
                boolean installed = false;
                do {
                    // The swap is retried only while the slot is still null. Once another thread
                    // fills it, the loop ends and the outer loop reads the slot again.
                    if (nextUpdater.compareAndSet(current, null, created)) {
                        // When the current segment was removed while the slot was empty, remove is
                        // called on it now that it has a successor.
                        if (current.isRemoved()) {
                            current.remove();
                        }
                        installed = true;
                        break;
                    }
                } while (nextUpdater.get(current) == null);
                if (!installed) {
                    // Another segment was linked first; read it again
                    continue;
                }
                nextSegment = created;
            }
            current = nextSegment;
        }
        return current;
    }

    public static final void awaitIndex(RuleState ruleState, RuleLog ruleLog, int i) {
        while (true) {
            int parent = ruleState.parent;
            // The group is closed when the index lies outside it, at or before parent or at or
            // after groupEnd, except in the case where parent and index are both 0. With parent 3
            // and groupEnd 10, index 12 closes the group and index 5 returns.
            if ((i <= parent || i >= ruleState.groupEnd) && (parent != 0 || i != 0)) {
                ruleState.skipToGroupEnd();
                // When the group is a node, the log also moves up one level before the group ends.
                if (ruleState.isNode(ruleState.parent)) {
                    ruleLog.up();
                }
                ruleState.endGroup();
            } else {
                return;
            }
        }
    }
}
