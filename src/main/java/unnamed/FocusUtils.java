/*
 * Answers two focus questions: whether a packed key event carries a given key code, and how to run
 * a focus search past a scrollable container's visible edge. searchBeyondBounds first climbs the
 * node tree to the nearest enclosing focus target. If that ancestor resolves the same
 * beyond-bounds handler as the target, it returns null without searching. Otherwise it widens an
 * index interval one item at a time in the requested direction, remeasuring and calling the block
 * after each step. It stops at the first non-null result or when no more content remains, then
 * removes its interval and remeasures once more.
 */
package unnamed;

import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

public abstract class FocusUtils {
    /**
     * The key code is the high 32 bits of the long that keyOf returns, so a packed value of (19L
     * << 32) | 7 matches i == 19.
     */
    public static final boolean matchesKeyCode(int i, KeyEvent event) {
        int keyCode = (int) (KeyEventUtils.keyOf(event) >> 32);
        return keyCode == i;
    }

    /**
     * Returns whatever the block returns, or null when an ancestor shares the handler, no handler
     * is present, the direction is rejected, or the block never returns non-null.
     */
    public static final Object searchBeyondBounds(FocusTarget target, int direction, Block block) {
        // The target must be attached; a detached node is reported through StateErrors.raise
        // before the walk starts.
        if (!target.node.attached) {
            StateErrors.raise("visitAncestors called on an unattached node");
        }
        // The walk starts at the parent of the target's own node, so the target itself can never
        // be the match.
        ChainNode child = target.node.parentNode;
        LayoutTreeNode parent = NodeUtils.requireLayoutNode(target);
        ChainNode found = null;
        // walk up the ancestors looking for the nearest focus target (kind bit 0x400)
        loop0: while (true) {
            if (parent != null) {
                // The head's aggregateKinds gates the scan: when bit 1024 is absent there, this
                // layout's chain is skipped and the walk moves to the parent layout.
                if ((((ChainNode) parent.chain.head).aggregateKinds & 1024) != 0) {
                    while (true) {
                        if (child != null) {
                            if ((child.kindSet & 1024) != 0) {
                                ChainNode updatedChild = child;
                                GrowableArray set = null;
                                // Depth-first scan of one chain node and its delegates, where
                                // updatedChild is the node being examined and set is a stack of
                                // nodes still pending.
                                while (updatedChild != null) {
                                    if (updatedChild instanceof FocusTarget) {
                                        found = updatedChild;
                                        break loop0;
                                    } else if ((updatedChild.kindSet & 1024) != 0 && (updatedChild instanceof DelegatingChainNode)) {
                                        ChainNode delegate = ((DelegatingChainNode) updatedChild).firstDelegate;
                                        int count = 0;
                                        while (delegate != null) {
                                            if ((delegate.kindSet & 1024) != 0) {
                                                count++;
                                                // The first matching delegate is held in
                                                // updatedChild; from the second match on, the held
                                                // node and each new match go onto the stack. For
                                                // matching delegates A and B, both end up pushed,
                                                // and B is popped first.
                                                if (count == 1) {
                                                    updatedChild = delegate;
                                                } else {
                                                    if (set == null) {
                                                        set = new GrowableArray(new ChainNode[16]);
                                                    }
                                                    if (updatedChild != null) {
                                                        set.add(updatedChild);
                                                        updatedChild = null;
                                                    }
                                                    set.add(delegate);
                                                }
                                            }
                                            delegate = delegate.childNode;
                                        }
                                        // With exactly one matching delegate, the loop examines it
                                        // directly; with zero or several, the next node comes off
                                        // the stack.
                                        if (count == 1) {
                                            continue;
                                        }
                                    }
                                    updatedChild = NodeUtils.popLast(set);
                                }
                            }
                            // Within a chain the walk moves toward the head through parentNode.
                            child = child.parentNode;
                        } else {
                            break;
                        }
                    }
                }
                // Once a chain is exhausted, the walk continues from the tail of the parent
                // layout's chain; a missing parent or chain ends the walk.
                parent = parent.parentLayout();
                if (parent != null && parent.chain != null) {
                    child = (TailNode) parent.chain.tail;
                } else {
                    child = null;
                }
            } else {
                break loop0;
            }
        }
        FocusTarget focusedNodeModifier = (FocusTarget) found;
        if (focusedNodeModifier != null) {
            LocalKey key = BeyondBoundsLocals.LAYOUT;
            BeyondBoundsHandler fn = (BeyondBoundsHandler) focusedNodeModifier.current(key);
            // When the enclosing focus target sees the same handler as the target, the search is
            // not run here.
            if (Intrinsics.areEqual(fn, (BeyondBoundsHandler) target.current(key))) {
                return null;
            }
        }
        BeyondBoundsHandler fn2 = (BeyondBoundsHandler) target.current(BeyondBoundsLocals.LAYOUT);
        if (fn2 != null) {
            int searchDirection;
            // Directions 1 and 2 are swapped, 3 to 6 pass through unchanged, and any other value
            // goes to ArgChecker.illegal with a null result.
            switch (direction) {
                case 1:
                    searchDirection = 2;
                    break;
                case 2:
                    searchDirection = 1;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    searchDirection = direction;
                    break;
                default:
                    ArgChecker.illegal("Unsupported direction for beyond bounds layout");
                    return null;
            }
            BeyondBoundsInfo bounds = fn2.info;
            BeyondBoundsState lazyListItemDetails = fn2.state;
            // With no items or nothing visible, the block runs once with EMPTY_SCOPE, and the
            // interval and remeasure steps are skipped.
            if (lazyListItemDetails.itemCount() > 0 && lazyListItemDetails.hasVisibleItems()) {
                int startIndex;
                // The search starts from the edge it moves away from: the last placed index when
                // going forward, the first placed index otherwise.
                if (fn2.isForward(searchDirection)) {
                    startIndex = lazyListItemDetails.lastPlacedIndex();
                } else {
                    startIndex = lazyListItemDetails.firstPlacedIndex();
                }
                ChangeHolder lastVisitedItem = new ChangeHolder();
                GrowableArray visitedItems = (GrowableArray) bounds.intervals;
                IndexInterval first = new IndexInterval(startIndex, startIndex);
                visitedItems.add(first);
                lastVisitedItem.value = first;
                Object result = null;
                // Each pass widens by one: starting at 5 going forward, the interval goes [5,5],
                // [5,6], [5,7]; going backward, [5,5] becomes [4,5].
                while (result == null && fn2.hasMoreContent((IndexInterval) lastVisitedItem.value, searchDirection)) {
                    IndexInterval current = (IndexInterval) lastVisitedItem.value;
                    int start = current.start;
                    int end = current.end;
                    if (fn2.isForward(searchDirection)) {
                        end++;
                    } else {
                        start--;
                    }
                    IndexInterval next = new IndexInterval(start, end);
                    // The new interval is added before the old one is removed, so this call keeps
                    // exactly one entry in intervals.
                    visitedItems.add(next);
                    visitedItems.remove((IndexInterval) lastVisitedItem.value);
                    lastVisitedItem.value = next;
                    // Remeasure runs after each interval change and before the block sees the new
                    // IntervalScope.
                    lazyListItemDetails.remeasure();
                    result = block.invoke(new IntervalScope(fn2, lastVisitedItem, searchDirection));
                }
                // The cleanup runs whether or not a result was found, so the list is measured
                // without this call's interval.
                visitedItems.remove((IndexInterval) lastVisitedItem.value);
                lazyListItemDetails.remeasure();
                return result;
            }
            return block.invoke(BeyondBoundsHandler.EMPTY_SCOPE);
        }
        return null;
    }
}
