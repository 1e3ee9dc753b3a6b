/*
 * Static helpers that read focus and layout state from a UI node tree, plus a lenient string
 * formatter. The focus helpers reach the owner's focus state or walk nodes through their child
 * links with a NodeVector stack. The layout helpers read a node's LayoutCoordinator. format and
 * safeToString do not touch the node code: format substitutes arguments, and safeToString converts
 * each one without letting a failing toString escape.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class NodeUtil {
    public static final FocusTarget findFocusedNode(FocusTarget node) {
        FocusTarget focusedChild = ((FocusOwnerState) ((ComposeOwnerView) NodeTree.requireOwner(node)).getFocusOwner()).activeFocusTarget;
        // The owner's active target is returned only while attached. Because node only serves to
        // locate the owner, the result need not be node or one of its descendants.
        FocusTarget currentFocus = focusedChild != null && focusedChild.isAttached ? focusedChild : null;
        return currentFocus;
    }

    public static final BoundsRect getBoundsInRoot(FocusTarget node) {
        LayoutCoordinator coordinator = node.coordinator;

        if (coordinator != null) {
            LayoutCoordinator root = RectFactory.findRootCoordinator(coordinator);
            return root.localBoundsOf(coordinator, false);
        }

        // A node without a coordinator yields BoundsRect.ZERO rather than null.
        return BoundsRect.ZERO;
    }

    // Walks the attached descendants and returns the first focus target that is active,
    // an active parent or captured.
    public static final FocusTarget findFocusedDescendant(FocusTarget root) {
        // An unattached root yields null without visiting anything.
        boolean attached = root.node.isAttached;
        if (attached) {
            if (!attached) {
                Checks.throwIllegalState("visitChildren called on an unattached node");
            }
            // Depth-first stack: removeAt(size - 1) pops the last node pushed.
            NodeVector stack = new NodeVector(new UiNode[16]);
            UiNode child = root.node;
            UiNode delegate = child.child;
            if (delegate == null) {
                NodeTree.addChildren(stack, child);
            } else {
                stack.append(delegate);
            }

            while (stack.size != 0) {
                UiNode node = (UiNode) stack.removeAt(stack.size - 1);
                // A node whose aggregate mask lacks the 1024 kind bit is not scanned itself; only
                // its children are pushed.
                if ((node.aggregateChildKindSet & 1024) == 0) {
                    NodeTree.addChildren(stack, node);
                    continue;
                }

                // Follows the child chain to the first node carrying the kind bit, checks it and
                // its delegates, then breaks. Nothing below that node is pushed, so a subtree
                // under an inactive target is never searched.
                for (; node != null; node = node.child) {
                    if ((node.kindSet & 1024) != 0) {
                        NodeVector pending = null;
                        UiNode focusedNode = node;
                        while (focusedNode != null) {
                            if (focusedNode instanceof FocusTarget) {
                                FocusTarget focusTargetNode = (FocusTarget) focusedNode;
                                if (focusTargetNode.node.isAttached) {
                                    FocusTargetState focusState = focusTargetNode.getFocusState();
                                    switch (focusState) {
                                        case Active:
                                        case ActiveParent:
                                        case Captured:
                                            // Any of these three states counts as focused, so the
                                            // first such target in search order is returned.
                                            return focusTargetNode;
                                        case Inactive:
                                            break;
                                        default:
                                            ArgChecker.noBranchMatched();
                                            return null;
                                    }
                                }
                            } else if ((focusedNode.kindSet & 1024) != 0 && focusedNode instanceof DelegatingUiNode) {
                                // Counts the delegates that carry the kind bit. A single match
                                // becomes the next node examined directly. With two or more, the
                                // first match and every later one go on pending, to be popped one
                                // at a time.
                                int count = 0;

                                for (UiNode child2 = ((DelegatingUiNode) focusedNode).delegate; child2 != null; child2 = child2.child) {
                                    if ((child2.kindSet & 1024) != 0) {
                                        ++count;
                                        if (count == 1) {
                                            focusedNode = child2;
                                        } else {
                                            if (pending == null) {
                                                pending = new NodeVector(new UiNode[16]);
                                            }

                                            if (focusedNode != null) {
                                                pending.append(focusedNode);
                                                focusedNode = null;
                                            }

                                            pending.append(child2);
                                        }
                                    }
                                }

                                if (count == 1) {
                                    continue;
                                }
                            }

                            // Takes the next pending delegate; the inner loop ends once this
                            // yields null.
                            focusedNode = NodeTree.pop(pending);
                        }

                        break;
                    }
                }
            }

            return null;
        }

        return null;
    }


    public static final boolean isLaidOut(FocusTarget node) {
        LayoutCoordinator coordinator = node.coordinator;

        if (coordinator != null) {
            LayoutTreeNode measurableNode = coordinator.layoutNode;

            // True only when the coordinator's layout node is both placed and attached; a missing
            // coordinator or layout node gives false.
            if (measurableNode != null && measurableNode.isPlaced()) {
                LayoutCoordinator coordinator2 = node.coordinator;
                if (coordinator2 != null) {
                    LayoutTreeNode measurableNode2 = coordinator2.layoutNode;
                    if (measurableNode2 != null && measurableNode2.isAttached()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Substitutes each "%s" in order with the next argument. Surplus placeholders stay literal,
     * and surplus arguments are appended in brackets. For example format("a %s b %s", 1) gives "a
     * 1 b %s", and format("x %s", 1, 2, 3) gives "x 1 [2, 3]".
     */
    public static String format(final String template, final Object... args) {

        int templateStart = 0;
        int i = 0;
        // Capacity allows 16 characters per argument; the builder grows if that is too small.
        final StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
        while (i < args.length) {

            final int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }

            builder.append(template, templateStart, placeholderStart);
            builder.append(safeToString(args[i++]));
            templateStart = placeholderStart + "%s".length();
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            String separator = " [";
            while (i < args.length) {
                builder.append(separator);
                builder.append(safeToString(args[i++]));
                separator = ", ";
            }
            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * String.valueOf turns null into "null". If the object's toString throws, a warning is logged
     * and a marker naming the class, identity hash and exception class is returned instead.
     */
    public static String safeToString(final Object o) {
        try {
            return String.valueOf(o);
        } catch (Exception e) {
            // Default toString behavior - see Object.toString()
            String objectToString = o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
            Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for " + objectToString, e);
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }


}
