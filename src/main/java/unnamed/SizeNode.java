/*
 * Layout modifier node that enforces a minimum size from its width and height fields; NaN means
 * unset. Each intrinsic query raises the child's answer to the rounded minimum. measure raises
 * only a zero incoming minimum constraint, measures the child with it, and sizes the layout to the
 * child's result.
 */
package unnamed;

public final class SizeNode extends AbstractModifierNode implements DrawModifierNode {
    public float height;
    public float width;

    @Override
    public final int minIntrinsicWidth(LayoutNodeBase layoutNodeBase, LayoutMeasurable measurable, int i) {
        int intrinsic = measurable.queryMinWidth(i);
        // Example: the child reports 40 px and width rounds to 48, so 48 is returned. With width
        // NaN the child's value is returned unchanged.
        int minimum = !DpValues.isEqual(width, Float.NaN) ? layoutNodeBase.roundToPx(width) : 0;
        return intrinsic < minimum ? minimum : intrinsic;
    }

    // Raises an unset minimum width or height to this node's size, clamped to the incoming maximum.
    @Override
    public final MeasureOutcome measure(MeasureContext scope, LayoutMeasurable measurable, long j) {
        int minWidth;
        int minHeight = 0;
        // Only an incoming minimum of 0 is raised; a nonzero one is kept even if it is smaller.
        // Example: width 120 px with maxWidth 100 gives minWidth 100, while an incoming min of 10
        // stays 10.
        if (DpValues.isEqual(width, Float.NaN) || ConstraintValues.minWidth(j) != 0) {
            minWidth = ConstraintValues.minWidth(j);
        } else {
            minWidth = scope.roundToPx(width);
            int upper = ConstraintValues.maxWidth(j);
            if (minWidth > upper) {
                minWidth = upper;
            }
            if (minWidth < 0) {
                minWidth = 0;
            }
        }
        int maxWidth = ConstraintValues.maxWidth(j);
        if (DpValues.isEqual(height, Float.NaN) || ConstraintValues.minHeight(j) != 0) {
            minHeight = ConstraintValues.minHeight(j);
        } else {
            int requested = scope.roundToPx(height);
            int upper = ConstraintValues.maxHeight(j);
            if (requested > upper) {
                requested = upper;
            }
            // A negative requested height leaves minHeight at 0, matching the width's clamp to 0.
            if (requested >= 0) {
                minHeight = requested;
            }
        }
        // The maximums pass through unchanged, and the clamping above keeps each minimum at or
        // below its maximum.
        PlacedItem placeable = measurable.measureWith(ConstraintPacking.pack(minWidth, maxWidth, minHeight, ConstraintValues.maxHeight(j)));
        int placedWidth = placeable.width;
        int placedHeight = placeable.height;
        return scope.createLayout(placedWidth, placedHeight, EmptyMapHolder.INSTANCE, new IndexedAction(placeable, 15));
    }

    @Override
    public final int minIntrinsicHeight(LayoutNodeBase layoutNodeBase, LayoutMeasurable measurable, int i) {
        int intrinsic = measurable.queryMinHeight(i);
        int minimum = !DpValues.isEqual(height, Float.NaN) ? layoutNodeBase.roundToPx(height) : 0;
        return intrinsic < minimum ? minimum : intrinsic;
    }

    @Override
    public final int maxIntrinsicHeight(LayoutNodeBase layoutNodeBase, LayoutMeasurable measurable, int i) {
        int intrinsic = measurable.queryMaxHeight(i);
        int minimum = !DpValues.isEqual(height, Float.NaN) ? layoutNodeBase.roundToPx(height) : 0;
        return intrinsic < minimum ? minimum : intrinsic;
    }

    @Override
    public final int maxIntrinsicWidth(LayoutNodeBase layoutNodeBase, LayoutMeasurable measurable, int i) {
        int intrinsic = measurable.queryMaxWidth(i);
        int minimum = !DpValues.isEqual(width, Float.NaN) ? layoutNodeBase.roundToPx(width) : 0;
        return intrinsic < minimum ? minimum : intrinsic;
    }
}
