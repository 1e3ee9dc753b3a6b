/*
 * Links nodes into a chain through next and previous, where previous also holds the child node
 * currently chosen for an event position. updateNode keeps that child while a hit test still
 * contains the position, and otherwise searches the descendants. It then attaches and updates
 * whichever node gains the role and detaches the one that loses it. attachNode and resetNodes pass
 * the call to next, or to previous when next is null, and detachNodes recurses into both.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ChainedModifierNode extends AbstractModifierNode implements ModifierNode, TimestampReceiver {
    public ChainedModifierNode next;
    public ChainedModifierNode previous;
    public long timestamp;

    @Override
    public final void onDetach() {
        this.next = null;
        this.previous = null;
    }

    /**
     * Walks previous first and falls back to next only when previous is null; a node with neither
     * link ends the walk with false.
     */
    public final boolean isAttachedToChain() {
        ChainedModifierNode previous = this.previous;
        if (previous == null) {
            ChainedModifierNode next = this.next;
            if (next != null) {
                return next.isAttachedToChain();
            }
            return false;
        }
        return previous.isAttachedToChain();
    }

    public final void attachNode() {
        ChainedModifierNode next = this.next;
        if (next == null) {
            ChainedModifierNode previous = this.previous;
            if (previous != null) {
                previous.attachNode();
                return;
            }
        } else {
            next.attachNode();
        }
    }

    /**
     * Recurses into next before previous, then clears only previous; onDetach is what clears both
     * links.
     */
    public final void detachNodes() {
        ChainedModifierNode next = this.next;
        if (next != null) {
            next.detachNodes();
        }
        ChainedModifierNode previous = this.previous;
        if (previous != null) {
            previous.detachNodes();
        }
        this.previous = null;
    }

    public final void updateNode(Constraints constraints) {
        ModifierNode ret2;
        ChainedModifierNode oldNode = this.previous;
        ChainedModifierNode newNode;
        // Reuse the current node while it still contains the event position, otherwise search the descendants
        if (oldNode != null && HitTests.contains(oldNode, EventPositions.positionOf(constraints))) {
            newNode = oldNode;
        } else {
            // Without attachment no search runs, so newNode is null and any existing child is
            // detached below.
            if (!node.isAttached) {
                ret2 = null;
            } else {
                ChangeHolder ch = new ChangeHolder();
                TraversalBlock lambda = new TraversalBlock(ch, this, constraints, 8);
                NodeTraversal.visitDescendants(this, lambda);
                ret2 = (ModifierNode) ch.value;
            }
            newNode = (ChainedModifierNode) ret2;
        }
        // The flag picks one of four cases: a child appears, one is lost, one is replaced, or the
        // same one stays.
        boolean detach = newNode != null && oldNode == null;
        if (detach) {
            newNode.attachNode();
            newNode.updateNode(constraints);
            ChainedModifierNode next = this.next;
            if (next != null) {
                next.detachNodes();
            }
        } else {
            detach = newNode == null && oldNode != null;
            // A lost child hands control back to next, which is attached and updated before the
            // old child is detached.
            if (detach) {
                ChainedModifierNode next2 = this.next;
                if (next2 != null) {
                    next2.attachNode();
                    next2.updateNode(constraints);
                }
                oldNode.detachNodes();
            } else {
                detach = !Intrinsics.areEqual(newNode, oldNode);
                if (detach) {
                    if (newNode != null) {
                        newNode.attachNode();
                        newNode.updateNode(constraints);
                    }
                    if (oldNode != null) {
                        oldNode.detachNodes();
                    }
                } else if (newNode != null) {
                    newNode.updateNode(constraints);
                } else {
                    // With no child before or after, the update passes on to next.
                    ChainedModifierNode next3 = this.next;
                    if (next3 != null) {
                        next3.updateNode(constraints);
                    }
                }
            }
        }
        // Stored last so the chosen child, or null, is what the next call compares against.
        this.previous = newNode;
    }

    public final void resetNodes() {
        ChainedModifierNode next = this.next;
        if (next == null) {
            ChainedModifierNode prev = this.previous;
            if (prev != null) {
                prev.resetNodes();
            }
        } else {
            next.resetNodes();
        }
    }

    @Override
    public final Object getValue() {
        return ImageHolderReleaser.ONE;
    }

    @Override
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
