/*
 * Holds one scroll-capture candidate as final fields: its semantics node, its depth, its viewport
 * bounds in window coordinates and its layout coordinates, all printed by toString.
 */
package unnamed;

public final class ScrollCaptureCandidate {
    public final SemanticsNode node;
    public final int depth;
    public final Rect viewportBoundsInWindow;
    public final LayoutCoordinates coordinates;

    public ScrollCaptureCandidate(SemanticsNode node, int depth, Rect viewportBoundsInWindow, LayoutCoordinates coordinates) {
        this.node = node;
        this.depth = depth;
        this.viewportBoundsInWindow = viewportBoundsInWindow;
        this.coordinates = coordinates;
    }

    @Override
    public final String toString() {
        return "ScrollCaptureCandidate(node=" + node + ", depth=" + depth + ", viewportBoundsInWindow=" + viewportBoundsInWindow + ", coordinates=" + coordinates + ')';
    }
}
