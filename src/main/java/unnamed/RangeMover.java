/*
 * Moves a range of groups starting at index, with their slot data and anchors, from one gap-buffer
 * slot table to another. It makes room in the target and moves the source's gaps past the range so
 * it is contiguous. It then copies the 5-int group records and slot objects and rewrites parent
 * links and data anchors for the new position. Anchors inside the range move to the target's list;
 * the range is then removed from the source if asked, the target's node count grows, and cursors
 * and the mark flag are updated. The moved anchors are returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class RangeMover {
    /**
     * removeFromSource decides whether the range leaves source; updateSourceCursor picks removal
     * through source's group cursor instead of by index; updateTargetCursor moves target's current
     * group and slot past the inserted range.
     */
    public static List moveRange(RuleState source, int index, RuleState target, boolean updateSourceCursor, boolean updateTargetCursor, boolean removeFromSource) {
        int groupCount = source.groupSize(index);
        // One past the last moved group, e.g. index 4 with a group size of 3 gives 7.
        int endIndex = index + groupCount;
        int dataStart = source.dataIndex(index);
        int dataEnd = source.dataIndex(endIndex);
        int dataCount = dataEnd - dataStart;
        // Reads the flags word at offset 1 of the group's 5-int record masked with 0xc000000; when
        // set, the target parent is marked at the end.
        boolean hasMark = index >= 0 && (source.groups[source.groupIndexToAddress(index) * 5 + 1] & 0xc000000) != 0;
        target.insertGroups(groupCount);
        target.insertSlots(dataCount, target.currentGroup);
        // The arrays are copied by raw index, so the gaps must lie at or past the range's end
        // first or the copy would include gap space.
        if (source.groupGapStart < endIndex) {
            source.moveGroupGapTo(endIndex);
        }
        if (source.slotsGapStart < dataEnd) {
            source.moveSlotGapTo(dataEnd, endIndex);
        }
        int[] targetGroups = target.groups;
        int targetStart = target.currentGroup;
        int[] sourceGroups = source.groups;
        // Each group record is 5 ints, so group g starts at g * 5.
        int targetAddress = targetStart * 5;
        ArraysCompat.copyRange(targetAddress, index * 5, endIndex * 5, sourceGroups, targetGroups);
        Object[] targetSlots = target.slots;
        int targetSlot = target.currentSlot;
        System.arraycopy(source.slots, dataStart, targetSlots, targetSlot, dataCount);
        int parent = target.parent;
        // Offset 2 of a record holds the parent; the moved root takes the target's current parent.
        targetGroups[targetAddress + 2] = parent;
        // Nested groups' parent links shift by the same distance as the range, e.g. moving from 4
        // to 10 adds 6.
        int locationDelta = targetStart - index;
        int targetEnd = targetStart + groupCount;
        // Offset that maps the copied data indexes onto the slot position where the data was
        // inserted in target.
        int dataDelta = targetSlot - target.dataIndexOf(targetGroups, targetStart);
        int gapOwner = target.slotsGapOwner;
        int gapLength = target.slotsGapLen;
        int capacity = targetSlots.length;
        for (int group = targetStart; group < targetEnd; group++) {
            if (group != targetStart) {
                targetGroups[group * 5 + 2] += locationDelta;
            }
            int dataIndex = target.dataIndexOf(targetGroups, group) + dataDelta;
            int gapStart;
            // dataIndexToAnchor gets gap start 0 for groups after the slot gap owner and the real
            // gap start otherwise; gapOwner advances as the loop passes it.
            if (gapOwner < group) {
                gapStart = 0;
            } else {
                gapStart = target.slotsGapStart;
            }
            targetGroups[group * 5 + 4] = RuleState.dataIndexToAnchor(dataIndex, gapStart, gapLength, capacity);
            if (group == gapOwner) {
                gapOwner++;
            }
        }
        target.slotsGapOwner = gapOwner;
        // Bounds of the source anchors whose locations lie in the moved range.
        int anchorStart = AnchorSearch.locationOf(source.anchors, index, source.size());
        int anchorEnd = AnchorSearch.locationOf(source.anchors, endIndex, source.size());
        List movedAnchors;
        if (anchorStart < anchorEnd) {
            ArrayList sourceAnchors = source.anchors;
            ArrayList anchors = new ArrayList<>(anchorEnd - anchorStart);
            movedAnchors = anchors;
            for (int anchorIndex = anchorStart; anchorIndex < anchorEnd; anchorIndex++) {
                Anchor anchor = (Anchor) sourceAnchors.get(anchorIndex);
                // Anchor objects are reused, so each location is shifted in place to its target
                // position.
                anchor.location += locationDelta;
                anchors.add(anchor);
            }
            int insertAt = AnchorSearch.locationOf(target.anchors, target.currentGroup, target.size());
            target.anchors.addAll(insertAt, movedAnchors);
            // The moved anchors leave source's list only after being added to target's.
            sourceAnchors.subList(anchorStart, anchorEnd).clear();
        } else {
            movedAnchors = EmptyList.INSTANCE;
        }
        Collection movedCollection = (Collection) movedAnchors;
        if (!movedCollection.isEmpty()) {
            HashMap map = source.sourceInformationMap;
            HashMap map2 = target.sourceInformationMap;
            if (map != null && map2 != null) {
                int size = movedCollection.size();
                for (int anchorIndex = 0; anchorIndex < size; anchorIndex++) {
                    GroupSourceInfo sourceInfo = (GroupSourceInfo) map.get((Anchor) movedAnchors.get(anchorIndex));
                }
            }
        }
        int previousParent = target.parent;
        // Recomputes the mark state of the target parent that received the range.
        target.updateContainsMark(parent);
        int sourceParent = source.parentOf(source.groups, index);
        boolean anchorsRemoved;
        if (!removeFromSource) {
            anchorsRemoved = false;
        } else if (updateSourceCursor) {
            // Cursor removal enters the parent group if there is one, steps to index and removes
            // the group, then skips to and ends both groups so the cursor's nesting stays
            // balanced.
            boolean hasParent = sourceParent >= 0;
            if (hasParent) {
                source.startGroup();
                source.advanceBy(sourceParent - source.currentGroup);
                source.startGroup();
            }
            source.advanceBy(index - source.currentGroup);
            anchorsRemoved = source.removeGroup();
            if (hasParent) {
                source.skipToGroupEnd();
                source.endGroup();
                source.skipToGroupEnd();
                source.endGroup();
            }
        } else {
            anchorsRemoved = source.removeGroups(index, groupCount);
            source.removeSlots(dataStart, dataCount, index - 1);
        }
        // Anchors in the range were already moved, so a removal that reports removed anchors is
        // reported as an error.
        if (anchorsRemoved) {
            RuntimeErrors.report("Unexpectedly removed anchors");
        }
        int nodeCount = target.nodeCount;
        int groupInfo = targetGroups[targetAddress + 1];
        // Root flags word: with bit 0x40000000 set the range adds one node, otherwise the low 26
        // bits give the count.
        target.nodeCount = nodeCount + ((0x40000000 & groupInfo) != 0 ? 1 : groupInfo & 0x3ffffff);
        if (updateTargetCursor) {
            target.currentGroup = targetEnd;
            target.currentSlot = targetSlot + dataCount;
        }
        if (hasMark) {
            target.markGroup(parent);
        }
        return movedAnchors;
    }
}
