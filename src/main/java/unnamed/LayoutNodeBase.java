/*
 * Tracks the layout results of a node in the layout tree and keeps dependent nodes in step with
 * the rulers a result exposes. Nodes register under a RulerKey through addLayerBlock, which stores
 * a reference to them in layerBlocks. updateMeasure decides whether a new result differs from the
 * last one observed. If it does, updateObservers runs the placement observation and then requests
 * relayout of nodes registered under keys the dirtyTracker marks, searching ancestors through
 * getWrappedParent for keys marked as added. layerBlocks, its node sets and the tracker's sets are
 * all walked with the same slot-scanning loop. Subclasses supply tree links, coordinates and
 * alignment-line values through the abstract methods.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class LayoutNodeBase extends PlaceableBase implements LayoutScope, LayoutMeasureScope {
    /**
     * Holder passed to observeReads as the observation scope. It is created on the first invalid
     * update and reused afterwards, with only its result replaced.
     */
    public MeasureResultHolder observerCallback;
    /**
     * Set by setIgnoreMeasure, which may leave it unchanged depending on the parent node's layout
     * state.
     */
    public boolean ignoreMeasure;
    public boolean placed;
    public final DensityDelegate handlers = new DensityDelegate(0, this);
    public IntrinsicsCache intrinsicsCache;
    /**
     * Rulers object of the last result that went through updateObservers. It is compared by
     * reference, so an equal but distinct object still counts as a change.
     */
    public AnimationSpec previousConstraints;
    /**
     * While true, updateMeasure returns at once and neither invalidates nodes nor observes
     * anything.
     */
    public boolean needsRemeasure;
    /**
     * Created lazily in updateObservers with 4. It holds parallel keys and states arrays plus a
     * size, and descendants search it for the keys they see as added.
     */
    public RulerTracker dirtyTracker;
    /**
     * Maps a RulerKey to an ObjectSet of NodeReference entries naming the nodes to relayout when
     * that key is invalidated or the table is released.
     */
    public RuleTable layerBlocks;

    /**
     * Returns false in this class. invalidateLayerBlocks and updateObservers use lookahead
     * relayout instead of plain relayout only when an override returns true.
     */
    @Override
    public boolean isLookingAhead() {
        return false;
    }

    /**
     * Chooses which alignment lines to mark as changed. If the wrapping coordinator belongs to a
     * different layout node, or there is none, the node's own measure-delegate lines are notified.
     * If both coordinators sit on the same node, the parent alignment-lines owner's lines are
     * notified instead, and nothing happens when that owner or its lines are null.
     */
    public static void notifyParentsOfChange(Coordinator coordinator) {
        Coordinator wrappedBy = coordinator.wrappedBy;
        UiNode node = coordinator.layoutNode;
        UiNode parentNode = wrappedBy == null ? null : wrappedBy.layoutNode;
        if (!Intrinsics.areEqual(parentNode, node)) {
            node.layoutDelegate.measureDelegate.alignmentLines.onAlignmentsChanged();
            return;
        }
        AlignmentLinesOwner linesOwner = node.layoutDelegate.measureDelegate.getParentAlignmentLinesOwner();
        if (linesOwner != null) {
            AlignmentLines alignmentLines = ((MeasurePassDelegate) linesOwner).alignmentLines;
            if (alignmentLines != null) {
                alignmentLines.onAlignmentsChanged();
            }
        }
    }

    /**
     * Applies the flag directly when the wrapped parent shares this layout node. Otherwise the
     * parent node must be in LayingOut or LookaheadLayingOut, or the call is dropped; that
     * includes the case of no wrapped parent, where the parent node is null.
     */
    @Override
    public final void setIgnoreMeasure(boolean z) {
        LayoutNodeBase measurementParent = getWrappedParent();
        UiNode parentLayoutNode = measurementParent != null ? measurementParent.getLayoutNode() : null;
        if (Intrinsics.areEqual(parentLayoutNode, getLayoutNode())) {
            ignoreMeasure = z;
            return;
        }
        if ((parentLayoutNode != null ? parentLayoutNode.layoutDelegate.layoutState : null) != LayoutState.LayingOut
                && (parentLayoutNode != null ? parentLayoutNode.layoutDelegate.layoutState : null) != LayoutState.LookaheadLayingOut) {
            return;
        }
        ignoreMeasure = z;
    }

    /**
     * Returns Integer.MIN_VALUE when detached or when computeAlignmentLine reports MIN_VALUE.
     * Otherwise it shifts the line by the low 32 bits of apparentToRealOffset read as an int, so a
     * line of 10 with a low half of 5 gives 15.
     */
    @Override
    public final int measureWidth(ReferenceHolder referenceHolder) {
        if (isAttached()) {
            int alignmentLine = computeAlignmentLine(referenceHolder);
            if (alignmentLine != Integer.MIN_VALUE) {
                return alignmentLine + ((int) (apparentToRealOffset & 4294967295L));
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Compares a new layout result with what was last observed and re-runs updateObservers only
     * when something differs.
     */
    public final void updateMeasure(LayoutResult layoutResult) {
        RuleTable table = layerBlocks;
        // A pending remeasure makes this pass a no-op: nothing is invalidated and
        // previousConstraints is not updated.
        if (needsRemeasure) {
            return;
        }
        AnimationSpec rulers = layoutResult.getRulers();
        // A result without rulers releases every registration. Each node in each set gets a
        // relayout request, then the table is emptied so those nodes are not invalidated again
        // until they re-register.
        if (rulers == null) {
            if (table != null) {
                Object[] values = table.values;
                long[] metadata = table.metadata;
                // metadata has one long per group of eight slots, one byte per slot, and its last
                // index is length minus 2. A byte below 128 marks an occupied slot, and groups
                // failing the word-level mask test are skipped whole.
                int last = metadata.length - 2;
                if (last >= 0) {
                    int i3 = 0;
                    while (true) {
                        long j = metadata[i3];
                        if ((~(j << 7) & j & -9187201950435737472L) != -9187201950435737472L) {
                            // Slot count for this group is 8 for every group before the last and 7
                            // for the last, where i3 - last is 0 and ~0 >>> 31 is 1. With last
                            // equal to 1, group 0 yields 8 slots and group 1 yields 7, and then
                            // the loop stops.
                            int i5 = 8 - (~(i3 - last) >>> 31);
                            for (int i6 = 0; i6 < i5; i6++) {
                                if ((j & 255) < 128) {
                                    invalidateLayerBlocks((ObjectSet) values[(i3 << 3) + i6]);
                                }
                                j >>= 8;
                            }
                            // A short group can only be the last one, so the scan ends here.
                            if (i5 != 8) {
                                break;
                            }
                        }
                        if (i3 == last) {
                            break;
                        }
                        i3++;
                    }
                }
                table.clear();
            }
            return;
        }
        // A different rulers object always counts as invalid, without any position check.
        boolean invalid = previousConstraints != rulers;
        long position;
        long size;
        // With the same rulers and a valid intrinsics cache, the rounded root position of the
        // local origin and the current size are checked against the cached placement, and any
        // mismatch marks the result invalid.
        if (!invalid && getIntrinsicsCache().valid) {
            Coordinates coordinates = getLayoutDelegate();
            position = Offsets.round(coordinates.localToRoot(0L));
            size = coordinates.getSize();
            invalid = !IntOffsets.equal(position, getIntrinsicsCache().position) || !IntSizes.equal(size, getIntrinsicsCache().size);
        } else {
            // New rulers or an invalid cache skip that comparison, and updateObservers receives
            // zero size and the fixed position below.
            size = 0L;
            // Sentinel position used when the cached placement is not tracked
            position = 9223372034707292159L;
        }
        if (invalid) {
            // The same holder object is kept so observeReads sees one scope across calls; only its
            // result is refreshed.
            MeasureResultHolder holder = observerCallback;
            if (holder != null) {
                holder.result = layoutResult;
            } else {
                holder = new MeasureResultHolder(layoutResult, this);
                observerCallback = holder;
            }
            updateObservers(holder, position, size);
            // Recorded after updateObservers, so a repeat call with the same rulers object can
            // take the cached-placement comparison instead.
            previousConstraints = layoutResult.getRulers();
        }
    }

    /**
     * Created on first use and returned on every later call; updateMeasure reads valid, position
     * and size from it.
     */
    public final IntrinsicsCache getIntrinsicsCache() {
        IntrinsicsCache cache = intrinsicsCache;
        if (cache == null) {
            cache = new IntrinsicsCache(this);
            intrinsicsCache = cache;
        }
        return cache;
    }

    /**
     * Requests relayout of every node still reachable from the set's references and skips
     * references that return null. It uses lookahead relayout when isLookingAhead returns true and
     * plain relayout otherwise, and leaves the set itself unchanged.
     */
    public final void invalidateLayerBlocks(ObjectSet nodeSet) {
        Object[] objArr = nodeSet.elements;
        long[] jArr = nodeSet.metadata;
        int length = jArr.length - 2;
        if (length >= 0) {
            int i = 0;
            while (true) {
                long j = jArr[i];
                if ((~(j << 7) & j & -9187201950435737472L) != -9187201950435737472L) {
                    int i2 = 8 - (~(i - length) >>> 31);
                    for (int i3 = 0; i3 < i2; i3++) {
                        if ((j & 255) < 128) {
                            UiNode layoutNode = (UiNode) ((NodeReference) objArr[(i << 3) + i3]).get();
                            if (layoutNode != null) {
                                if (isLookingAhead()) {
                                    layoutNode.requestLookaheadRelayout(false);
                                } else {
                                    layoutNode.requestRelayout(false);
                                }
                            }
                        }
                        j >>= 8;
                    }
                    if (i2 != 8) {
                        break;
                    }
                }
                if (i == length) {
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Builds the result for width i and height i2 after checking that each fits in 24 bits. The
     * mask keeps the top eight bits, so any value of 16777216 or more, and any negative value such
     * as -1, reaches Checks.fail.
     */
    @Override
    public final LayoutResult layout(int i, int i2, Map map, AnimationSpec remeasureMeasureScope, AnimationSpec remeasureMeasureScope2) {
        if ((i & -16777216) != 0 || (i2 & -16777216) != 0) {
            Checks.fail("Size(" + i + " x " + i2 + ") is out of range. Each dimension must be between 0 and 16777215.");
        }
        return new LayoutResultImpl(i, i2, map, remeasureMeasureScope, remeasureMeasureScope2, this);
    }

    public abstract LayoutNodeBase getParentNode();

    public abstract Coordinates getLayoutDelegate();

    public abstract boolean isAttached();

    public abstract UiNode getLayoutNode();

    public abstract LayoutResult getMeasureResult();

    /**
     * Next coordinator-level parent. Both the ancestor walk in updateObservers and the same-node
     * test in setIgnoreMeasure depend on it.
     */
    public abstract LayoutNodeBase getWrappedParent();

    public abstract long getMeasureHeight();

    public abstract void onLayoutChanged();

    public abstract int computeAlignmentLine(ReferenceHolder referenceHolder);

    /**
     * Registers layoutNode for relayout when key is invalidated, after first pruning the whole
     * table. References whose node is null or detached are removed from every set, then keys left
     * with an empty set are removed, so stale entries do not pile up across calls.
     */
    public final void addLayerBlock(UiNode layoutNode, RulerKey key) {
        Object m = key;
        RuleTable layerBlocks1 = this.layerBlocks;
        if (layerBlocks1 != null) {
            Object[] objArr = layerBlocks1.values;
            long[] jArr = layerBlocks1.metadata;
            int length = jArr.length - 2;
            if (length >= 0) {
                int i = 0;
                while (true) {
                    long j = jArr[i];
                    if ((~(j << 7) & j & -9187201950435737472L) != -9187201950435737472L) {
                        int i2 = 8 - (~(i - length) >>> 31);
                        for (int i3 = 0; i3 < i2; i3++) {
                            if ((j & 255) < 128) {
                                Object obj = objArr[(i << 3) + i3];
                                ObjectSet layoutNodes = (ObjectSet) obj;
                                Object[] objArr2 = layoutNodes.elements;
                                long[] jArr2 = layoutNodes.metadata;
                                int length2 = jArr2.length - 2;
                                if (length2 >= 0) {
                                    int i4 = 0;
                                    while (true) {
                                        long j2 = jArr2[i4];
                                        if ((~(j2 << 7) & j2 & -9187201950435737472L) != -9187201950435737472L) {
                                            int i5 = 8 - (~(i4 - length2) >>> 31);
                                            for (int i6 = 0; i6 < i5; i6++) {
                                                if ((j2 & 255) < 128) {
                                                    int i7 = (i4 << 3) + i6;
                                                    Object obj2 = objArr2[i7];
                                                    NodeReference layoutNodeRef = (NodeReference) obj2;
                                                    UiNode owner = (UiNode) layoutNodeRef.get();
                                                    // A reference that returns null, or a node that is
                                                    // no longer attached, is dropped from its set.
                                                    if (owner == null || !owner.isAttached()) {
                                                        layoutNodes.removeElementAt(i7);
                                                    }
                                                }
                                                j2 >>= 8;
                                            }
                                            if (i5 != 8) {
                                                break;
                                            }
                                        }
                                        if (i4 == length2) {
                                            break;
                                        } else {
                                            i4++;
                                        }
                                    }
                                }
                            }
                            j >>= 8;
                        }
                        if (i2 != 8) {
                            break;
                        }
                    }
                    if (i == length) {
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        RuleTable layerBlocks2 = this.layerBlocks;
        if (layerBlocks2 != null) {
            long[] jArr3 = layerBlocks2.metadata;
            int length3 = jArr3.length - 2;
            if (length3 >= 0) {
                int i8 = 0;
                while (true) {
                    long j3 = jArr3[i8];
                    if ((~(j3 << 7) & j3 & -9187201950435737472L) != -9187201950435737472L) {
                        int i9 = 8 - (~(i8 - length3) >>> 31);
                        for (int i10 = 0; i10 < i9; i10++) {
                            if ((j3 & 255) < 128) {
                                int i11 = (i8 << 3) + i10;
                                Object obj3 = layerBlocks2.keys[i11];
                                ObjectSet layoutNodes2 = (ObjectSet) layerBlocks2.values[i11];
                                RulerKey key_1 = (RulerKey) obj3;
                                // Keys whose sets the previous pass emptied are removed from the
                                // table.
                                if (layoutNodes2.isEmpty()) {
                                    layerBlocks2.removeValueAt(i11);
                                }
                            }
                            j3 >>= 8;
                        }
                        if (i9 != 8) {
                            break;
                        }
                    }
                    if (i8 == length3) {
                        break;
                    } else {
                        i8++;
                    }
                }
            }
        }
        // The table and the key's set are both created lazily, and each call wraps the node in a
        // new NodeReference before adding it.
        RuleTable table = layerBlocks;
        if (table == null) {
            table = new RuleTable();
            layerBlocks = table;
        }
        Object value = table.get(m);
        if (value == null) {
            value = new ObjectSet();
            table.set(m, value);
        }
        NodeReference layoutNodeRef2 = new NodeReference(layoutNode);
        ((ObjectSet) value).add(layoutNodeRef2);
    }

    /**
     * Runs the placement observation, then turns the tracker's entries into relayout requests. The
     * tracker is read only after observeReads returns. j and j2 are the position and size that
     * updateMeasure computed.
     */
    public final void updateObservers(MeasureResultHolder holder, long j, long j2) {
        RuleTable table = layerBlocks;
        RulerTracker tracker = dirtyTracker;
        RulerTracker tracker2 = tracker;
        // The first call creates the tracker with 4. It then stays on this node, where
        // descendants' calls search it.
        if (tracker == null) {
            RulerTracker tracker3 = new RulerTracker(4);
            dirtyTracker = tracker3;
            tracker2 = tracker3;
        }
        UiNode layoutNode = getLayoutNode();
        NodeOwner owner = layoutNode.owner;
        // If there is no owner or no snapshot observer, the observation is skipped, but whatever
        // the tracker already holds is still processed.
        if (owner != null) {
            SnapshotObserver snapshotObserver = ((ComposeHostView) owner).getSnapshotObserver();
            if (snapshotObserver != null) {
                snapshotObserver.observeReads(holder, LayoutCallbacks.OBSERVE_CALLBACK, new PlacementBlock(this, j, j2, holder));
            }
        }
        boolean isPlaced = isLookingAhead();
        ObjectSet forEachSet = (ObjectSet) tracker2.pendingNodes;
        ObjectSet list2 = (ObjectSet) tracker2.addedKeys;
        int counter = tracker2.size;
        // First pass over the entries. State 3 queues the key as added. Any other non-zero state,
        // when a table exists, removes the key's set and moves its node references into
        // pendingNodes. State 0 does nothing.
        for (int i = 0; i < counter; i++) {
            byte state = ((byte[]) tracker2.states)[i];
            if (state == 3) {
                RulerKey addedKey = ((RulerKey[]) tracker2.keys)[i];
                list2.add(addedKey);
            } else if (!(state == 0 || table == null)) {
                RulerKey changedKey = ((RulerKey[]) tracker2.keys)[i];
                ObjectSet forEachLayout = (ObjectSet) table.remove(changedKey);
                if (forEachLayout != null) {
                    forEachSet.addAll(forEachLayout);
                }
            }
        }
        // Second pass compacts keys in place. Entries with state 2 are dropped, later ones shift
        // left by the number dropped so far, and every state is reset to 2. For example, states
        // [2,1,2,3] move keys[1] to 0 and keys[3] to 1, and size becomes 2.
        int removedCounter = tracker2.size;
        int pos = 0;
        for (int i2 = 0; i2 < removedCounter; i2++) {
            byte[] items = (byte[]) tracker2.states;
            if (items[i2] == 2) {
                pos++;
            } else if (pos > 0) {
                RulerKey[] keys = (RulerKey[]) tracker2.keys;
                keys[i2 - pos] = keys[i2];
            }
            items[i2] = 2;
        }
        int validCounter = tracker2.size;
        // Clears the key slots vacated by compaction so nothing past size keeps a stale key.
        for (int i3 = validCounter - pos; i3 < validCounter; i3++) {
            ((RulerKey[]) tracker2.keys)[i3] = null;
        }
        tracker2.size -= pos;
        LayoutNodeBase parent = getWrappedParent();
        Object[] objArr = list2.elements;
        long[] jArr = list2.metadata;
        int length = jArr.length - 2;
        if (length >= 0) {
            int i4 = 0;
            while (true) {
                long j4 = jArr[i4];
                if ((~(j4 << 7) & j4 & -9187201950435737472L) != -9187201950435737472L) {
                    int i5 = 8 - (~(i4 - length) >>> 31);
                    for (int i6 = 0; i6 < i5; i6++) {
                        if ((j4 & 255) < 128) {
                            RulerKey lookupKey = (RulerKey) objArr[(i4 << 3) + i6];
                            // The search starts at the wrapped parent, or at this node when there
                            // is none, and climbs until it finds a tracker containing the key. If
                            // none does, it stops at the topmost node and uses that node's table.
                            LayoutNodeBase start = parent == null ? this : parent;
                            LayoutNodeBase lookup2 = start;
                            while (true) {
                                RulerTracker tracker4 = lookup2.dirtyTracker;
                                if (tracker4 != null && ArrayUtils.contains((RulerKey[]) tracker4.keys, lookupKey)) {
                                    break;
                                }
                                LayoutNodeBase lookup3 = lookup2.getWrappedParent();
                                if (lookup3 == null) {
                                    break;
                                }
                                lookup2 = lookup3;
                            }
                            RuleTable lookupIn = lookup2.layerBlocks;
                            // The set is removed from the table where it was found, so its nodes
                            // are invalidated once and must register again. start's isLookingAhead
                            // picks the relayout kind.
                            ObjectSet forEachLayout2 = lookupIn == null ? null : (ObjectSet) lookupIn.remove(lookupKey);
                            if (forEachLayout2 != null) {
                                start.invalidateLayerBlocks(forEachLayout2);
                            }
                        }
                        j4 >>= 8;
                    }
                    if (i5 != 8) {
                        break;
                    }
                }
                if (i4 == length) {
                    break;
                }
                i4++;
            }
        }
        // Both working sets live in the tracker and are cleared after use, so the next call starts
        // with them empty.
        list2.clear();
        Object[] objArr2 = forEachSet.elements;
        long[] jArr2 = forEachSet.metadata;
        int length2 = jArr2.length - 2;
        if (length2 >= 0) {
            int i7 = 0;
            while (true) {
                long j5 = jArr2[i7];
                if ((~(j5 << 7) & j5 & -9187201950435737472L) != -9187201950435737472L) {
                    int i8 = 8 - (~(i7 - length2) >>> 31);
                    for (int i9 = 0; i9 < i8; i9++) {
                        if ((j5 & 255) < 128) {
                            UiNode layoutNode2 = (UiNode) ((NodeReference) objArr2[(i7 << 3) + i9]).get();
                            if (layoutNode2 != null) {
                                // Nodes collected in the first pass get lookahead or plain
                                // relayout according to this node's isLookingAhead.
                                if (isPlaced) {
                                    layoutNode2.requestLookaheadRelayout(false);
                                } else {
                                    layoutNode2.requestRelayout(false);
                                }
                            }
                        }
                        j5 >>= 8;
                    }
                    if (i8 != 8) {
                        break;
                    }
                }
                if (i7 == length2) {
                    break;
                } else {
                    i7++;
                }
            }
        }
        forEachSet.clear();
    }
}
