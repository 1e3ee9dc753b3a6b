/*
 * Layout and draw modifier node that sizes and draws the object held in colorFilter from its
 * intrinsic size. scaleSize fits that intrinsic size into a given size with the ScaleRule in
 * alignment, and scaleConstraints uses it to narrow incoming constraints. measure, the four
 * intrinsic-size methods and draw all go through these two. draw shifts the canvas by the offset
 * contentScale computes, draws colorFilter at the scaled size with alpha and painter, then shifts
 * back before drawing the rest. Sizes are packed longs: width float bits in the upper 32 bits,
 * height in the lower.
 */
package unnamed;

public final class ScaledContentModifier extends AbstractModifierNode implements Attachable, DrawModifierNode {
    public ScaleRule alignment;
    public float alpha;
    public AlignmentRule contentScale;
    public ContentPainter colorFilter;
    public ColorTint painter;

    /**
     * Returns 0 for an empty size, and src itself when the intrinsic size is unspecified or the
     * scale factor has an infinite or NaN axis. Otherwise the intrinsic size, with each non-finite
     * axis replaced by src's, is scaled by computeScaleFactor's result; e.g. an infinite intrinsic
     * width and height 50 with src 300 x 200 gives 300 x 50 to scale.
     */
    public final long scaleSize(long src) {
        if (SizeMath.isEmpty(src)) {
            return 0L;
        }
        long intrinsicSize = this.colorFilter.getIntrinsicSize();
        // 9205357640488583168L is the packed value of an unspecified size.
        if (intrinsicSize != 9205357640488583168L) {
            float intrinsicWidth = SizeMath.width(intrinsicSize);
            float width = (Float.isInfinite(intrinsicWidth) || Float.isNaN(intrinsicWidth)) ? SizeMath.width(src) : intrinsicWidth;
            float intrinsicHeight = SizeMath.height(intrinsicSize);
            long packFloats = ComposeFloatUtils.packFloats(width, Float.isInfinite(intrinsicHeight) || Float.isNaN(intrinsicHeight) ? SizeMath.height(src) : intrinsicHeight);
            long scaleFactor = this.alignment.computeScaleFactor(packFloats, src);
            int zero = ScaleFactorUtils.Zero;
            // The scale factor is packed like a size: X in the upper 32 bits, Y in the lower.
            float scaleX = Float.intBitsToFloat((int) (scaleFactor >> 32));
            if (!Float.isInfinite(scaleX) && !Float.isNaN(scaleX)) {
                float scaleY = Float.intBitsToFloat((int) (0xffffffffL & scaleFactor));
                if (!Float.isInfinite(scaleY) && !Float.isNaN(scaleY)) {
                    return ScaleMath.scale(packFloats, scaleFactor);
                }
            }
        }
        return src;
    }

    /**
     * Returns constraints unchanged when both width and height are fixed, or when the intrinsic
     * size is unspecified and either axis is unbounded.
     */
    public final long scaleConstraints(long constraints) {
        boolean fixedWidth = ConstraintsMath.hasFixedWidth(constraints);
        boolean fixedHeight = ConstraintsMath.hasFixedHeight(constraints);
        if (!fixedWidth || !fixedHeight) {
            boolean bounded = ConstraintsMath.hasBoundedWidth(constraints) && ConstraintsMath.hasBoundedHeight(constraints);
            long intrinsicSize = this.colorFilter.getIntrinsicSize();
            if (intrinsicSize != 9205357640488583168L) {
                float width;
                int maxHeight;
                float height;
                // With both axes bounded and one fixed, the max width and height are the starting
                // size; otherwise each intrinsic axis is clamped into its min..max range and a
                // non-finite axis takes the minimum, e.g. intrinsic width 500 with min 0 and max
                // 300 gives 300.
                if (bounded && (fixedWidth || fixedHeight)) {
                    width = ConstraintsMath.maxWidth(constraints);
                    maxHeight = ConstraintsMath.maxHeight(constraints);
                    height = maxHeight;
                } else {
                    float intrinsicWidth = SizeMath.width(intrinsicSize);
                    float intrinsicHeight = SizeMath.height(intrinsicSize);
                    if (!Float.isInfinite(intrinsicWidth) && !Float.isNaN(intrinsicWidth)) {
                        RangeSpec range = RangeSpecs.DEFAULT;
                        width = RangeMath.clamp(intrinsicWidth, ConstraintsMath.minWidth(constraints), ConstraintsMath.maxWidth(constraints));
                    } else {
                        width = ConstraintsMath.minWidth(constraints);
                    }
                    if (!Float.isInfinite(intrinsicHeight) && !Float.isNaN(intrinsicHeight)) {
                        RangeSpec range = RangeSpecs.DEFAULT;
                        height = RangeMath.clamp(intrinsicHeight, ConstraintsMath.minHeight(constraints), ConstraintsMath.maxHeight(constraints));
                    } else {
                        maxHeight = ConstraintsMath.minHeight(constraints);
                        height = maxHeight;
                    }
                }
                // The chosen size is scaled, rounded to ints, fitted into the constraints, and
                // passed to ConstraintsMath.copy with the original constraints.
                long scaleSize = scaleSize(ComposeFloatUtils.packFloats(width, height));
                float scaledWidth = SizeMath.width(scaleSize);
                float scaledHeight = SizeMath.height(scaleSize);
                return ConstraintsMath.copy(constraints, ConstraintsFactory.constrainWidth(RoundingMath.roundToInt(scaledWidth), constraints), 0, ConstraintsFactory.constrainHeight(RoundingMath.roundToInt(scaledHeight), constraints), 0, 10);
            }
            // Without an intrinsic size but with both axes bounded, the max width and height are
            // passed to the copy instead.
            if (bounded) {
                return ConstraintsMath.copy(constraints, ConstraintsMath.maxWidth(constraints), 0, ConstraintsMath.maxHeight(constraints), 0, 10);
            }
        }
        return constraints;
    }

    @Override
    public final boolean getShouldAutoInvalidate() {
        return false;
    }

    /**
     * With a known intrinsic size, asks the child's minWidthFor at the max height of
     * scaleConstraints built from extent, then returns the larger of that width and the scaled
     * width of width x extent; otherwise returns the child's minWidthFor(extent) directly.
     */
    @Override
    public final int minIntrinsicHeight(LayoutNodeBase layoutNodeBase, MeasurableNode measurable, int extent) {
        if (this.colorFilter.getIntrinsicSize() != 9205357640488583168L) {
            int width = measurable.minWidthFor(ConstraintsMath.maxHeight(scaleConstraints(ConstraintsFactory.create(0, extent, 7))));
            return Math.max(RoundingMath.roundToInt(SizeMath.width(scaleSize(ComposeFloatUtils.packFloats(width, extent)))), width);
        }
        return measurable.minWidthFor(extent);
    }

    @Override
    public final LayoutResult measure(MeasureScopeNode scope, MeasurableNode measurable, long constraints) {
        // The child is measured under the narrowed constraints, and the layout takes the
        // placeable's own width and height.
        MeasuredNode placeable = measurable.measure(scaleConstraints(constraints));
        int width = placeable.width;
        int height = placeable.height;
        PlaceAction placeAction = new PlaceAction(placeable, 1);
        return scope.layout(width, height, EmptyMapValue.INSTANCE, placeAction);
    }

    /**
     * Mirror of minIntrinsicHeight with the axes swapped: the child's minHeightFor at the narrowed
     * max width, compared with the scaled height of extent x height.
     */
    @Override
    public final int minIntrinsicWidth(LayoutNodeBase layoutNodeBase, MeasurableNode measurable, int extent) {
        if (this.colorFilter.getIntrinsicSize() != 9205357640488583168L) {
            int height = measurable.minHeightFor(ConstraintsMath.maxWidth(scaleConstraints(ConstraintsFactory.create(extent, 0, 13))));
            return Math.max(RoundingMath.roundToInt(SizeMath.height(scaleSize(ComposeFloatUtils.packFloats(extent, height)))), height);
        }
        return measurable.minHeightFor(extent);
    }

    /**
     * Same as minIntrinsicWidth, but using the child's maxHeightFor.
     */
    @Override
    public final int maxIntrinsicWidth(LayoutNodeBase layoutNodeBase, MeasurableNode measurable, int extent) {
        if (this.colorFilter.getIntrinsicSize() != 9205357640488583168L) {
            int height = measurable.maxHeightFor(ConstraintsMath.maxWidth(scaleConstraints(ConstraintsFactory.create(extent, 0, 13))));
            return Math.max(RoundingMath.roundToInt(SizeMath.height(scaleSize(ComposeFloatUtils.packFloats(extent, height)))), height);
        }
        return measurable.maxHeightFor(extent);
    }

    @Override
    public final void draw(NodeDrawScope scope) {
        CanvasScope canvas = scope.canvasScope;
        long scaledSize = scaleSize(canvas.getSize());
        AlignmentRule contentScale = this.contentScale;
        RangeSpec range = RangeSpecs.DEFAULT;
        long contentSize = IntSizes.pack(RoundingMath.roundToInt(SizeMath.width(scaledSize)), RoundingMath.roundToInt(SizeMath.height(scaledSize)));
        long canvasSize = canvas.getSize();
        // The offset is packed ints, x in the upper 32 bits and y in the lower, computed from the
        // rounded scaled size, the rounded canvas size and the layout direction.
        long offset = contentScale.align(contentSize, IntSizes.pack(RoundingMath.roundToInt(SizeMath.width(canvasSize)), RoundingMath.roundToInt(SizeMath.height(canvasSize))), scope.getLayoutDirection());
        float dx = (int) (offset >> 32);
        float dy = (int) (offset & 0xffffffffL);
        ((CanvasTransform) canvas.context.transform).translate(dx, dy);
        this.colorFilter.draw(scope, scaledSize, this.alpha, this.painter);
        ((CanvasTransform) canvas.context.transform).translate(-dx, -dy);
        // The translation is undone before this call, so the remaining content draws at the
        // original origin.
        scope.drawContent();
    }

    /**
     * Same as minIntrinsicHeight, but using the child's maxWidthFor.
     */
    @Override
    public final int maxIntrinsicHeight(LayoutNodeBase layoutNodeBase, MeasurableNode measurable, int extent) {
        if (this.colorFilter.getIntrinsicSize() != 9205357640488583168L) {
            int width = measurable.maxWidthFor(ConstraintsMath.maxHeight(scaleConstraints(ConstraintsFactory.create(0, extent, 7))));
            return Math.max(RoundingMath.roundToInt(SizeMath.width(scaleSize(ComposeFloatUtils.packFloats(width, extent)))), width);
        }
        return measurable.maxWidthFor(extent);
    }
}
