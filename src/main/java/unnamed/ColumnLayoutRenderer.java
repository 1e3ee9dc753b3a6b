/*
 * Placement lambda for a field-like row: given an ItemPlacer scope it positions up to ten measured
 * children inside a box whose right edge is spacing and whose height is height, with an optional
 * bottom item underneath. Two layouts are chosen by whether leading is null. Without it, content
 * is vertically aligned through LayoutMath.alignedTop using the animation state's insets and
 * singleLine flag. With it, leading moves between a resting offset and padding as progress runs
 * from 0 to 1, and the other content sits just below it. Absent children are skipped; x positions
 * stack rightward from startIcon and trailingText, while trailing and endIcon are pinned to the
 * right edge.
 */
package unnamed;

public final class ColumnLayoutRenderer extends LambdaBase implements Function1 {
    public final MeasuredItem leading;
    public final int spacing;
    public final int height;
    public final MeasuredItem start;
    public final MeasuredItem center;
    public final MeasuredItem startIcon;
    public final MeasuredItem endIcon;
    public final MeasuredItem trailingText;
    public final MeasuredItem trailing;
    public final MeasuredItem label;
    public final MeasuredItem bottom;
    /**
     * Source of singleLine, insets and progress, read at each placement.
     */
    public final FieldAnimState animState;
    public final int padding;
    public final DensityHolder density;

    public ColumnLayoutRenderer(MeasuredItem leading, int spacing, int height, MeasuredItem start, MeasuredItem center, MeasuredItem startIcon, MeasuredItem endIcon, MeasuredItem trailingText, MeasuredItem trailing, MeasuredItem label, MeasuredItem bottom, FieldAnimState animState, int padding, DensityHolder density) {
        super(1);
        this.leading = leading;
        this.spacing = spacing;
        this.height = height;
        this.start = start;
        this.center = center;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.trailingText = trailingText;
        this.trailing = trailing;
        this.label = label;
        this.bottom = bottom;
        this.animState = animState;
        this.padding = padding;
        this.density = density;
    }

    /**
     * The scope argument is cast to ItemPlacer without a check; the return value is always Unit.
     */
    @Override
    public final Object invoke(Object scope) {
        int leadingOffset;
        ItemPlacer placer = (ItemPlacer) scope;
        FieldAnimState animState = this.animState;
        boolean singleLine = animState.singleLine;
        MeasuredItem trailing = this.trailing;
        MeasuredItem center = this.center;
        MeasuredItem start = this.start;
        MeasuredItem trailingText = this.trailingText;
        MeasuredItem endIcon = this.endIcon;
        MeasuredItem startIcon = this.startIcon;
        DensityHolder density = this.density;
        MeasuredItem bottom = this.bottom;
        int height = this.height;
        int spacing = this.spacing;
        MeasuredItem leading = this.leading;
        // No leading item means nothing to animate, so everything is aligned in one pass.
        if (leading == null) {
            float densityValue = density.density();
            EdgeInsets insets = animState.insets;
            // The label goes at the origin in both branches.
            ItemPlacer.place(placer, this.label, 0L);
            float topPadding = LayoutConstants.topPadding;
            // Height left above the bottom item, e.g. height 80 with a 20-high bottom gives 60 for
            // vertical centering.
            int contentHeight = height - (bottom != null ? bottom.height : 0);
            // Top inset scaled by density and rounded, e.g. 8 at density 2.5 gives 20.
            int topOffset = Rounding.roundToInt(insets.top() * densityValue);
            if (startIcon != null) {
                // Vertically centered in contentHeight: a 24-high icon in 60 gets y = round(18) =
                // 18.
                ItemPlacer.placeAt(placer, startIcon, 0, Math.round(((contentHeight - startIcon.height) / 2.0f) * 1.0f));
            }
            if (trailingText != null) {
                ItemPlacer.placeAt(placer, trailingText, startIcon != null ? startIcon.width : 0, LayoutMath.alignedTop(singleLine, contentHeight, topOffset, trailingText));
            }
            // x where start and center begin: the widths of startIcon and trailingText, each
            // counted as zero when absent.
            int contentStart = (startIcon != null ? startIcon.width : 0) + (trailingText != null ? trailingText.width : 0);
            ItemPlacer.placeAt(placer, start, contentStart, LayoutMath.alignedTop(singleLine, contentHeight, topOffset, start));
            if (center != null) {
                ItemPlacer.placeAt(placer, center, contentStart, LayoutMath.alignedTop(singleLine, contentHeight, topOffset, center));
            }
            if (trailing != null) {
                // Right-aligned against spacing, e.g. spacing 300, endIcon 40 and trailing 50 give
                // x = 210.
                ItemPlacer.placeAt(placer, trailing, spacing - (endIcon != null ? endIcon.width : 0) - trailing.width, LayoutMath.alignedTop(singleLine, contentHeight, topOffset, trailing));
            }
            if (endIcon != null) {
                ItemPlacer.placeAt(placer, endIcon, spacing - endIcon.width, Math.round(((contentHeight - endIcon.height) / 2.0f) * 1.0f));
            }
            if (bottom != null) {
                ItemPlacer.placeAt(placer, bottom, 0, contentHeight);
            }
        } else {
            int padding = this.padding;
            // y shared by all content placed below the leading item.
            int belowLeading = leading.height + padding;
            float progress = animState.progress;
            float densityValue = density.density();
            ItemPlacer.place(placer, this.label, 0L);
            float topPadding = LayoutConstants.topPadding;
            int contentHeight = height - (bottom != null ? bottom.height : 0);
            if (startIcon != null) {
                ItemPlacer.placeAt(placer, startIcon, 0, Math.round(((contentHeight - startIcon.height) / 2.0f) * 1.0f));
            }
            // Resting y for leading: centered in contentHeight when single line, otherwise the top
            // padding constant scaled by density.
            if (singleLine) {
                leadingOffset = Math.round(((contentHeight - leading.height) / 2.0f) * 1.0f);
            } else {
                leadingOffset = Rounding.roundToInt(LayoutConstants.topPadding * densityValue);
            }
            // At progress 0 leading sits at leadingOffset and at 1 at padding; e.g. offset 30,
            // padding 8, progress 0.5 gives 30 - round(11) = 19.
            ItemPlacer.placeAt(placer, leading, startIcon != null ? startIcon.width : 0, leadingOffset - Rounding.roundToInt((leadingOffset - padding) * progress));
            if (trailingText != null) {
                ItemPlacer.placeAt(placer, trailingText, startIcon != null ? startIcon.width : 0, belowLeading);
            }
            int contentStart = (startIcon != null ? startIcon.width : 0) + (trailingText != null ? trailingText.width : 0);
            ItemPlacer.placeAt(placer, start, contentStart, belowLeading);
            if (center != null) {
                ItemPlacer.placeAt(placer, center, contentStart, belowLeading);
            }
            if (trailing != null) {
                ItemPlacer.placeAt(placer, trailing, spacing - (endIcon != null ? endIcon.width : 0) - trailing.width, belowLeading);
            }
            if (endIcon != null) {
                ItemPlacer.placeAt(placer, endIcon, spacing - endIcon.width, Math.round(((contentHeight - endIcon.height) / 2.0f) * 1.0f));
            }
            // The bottom item starts directly under the content, at y = contentHeight, as in the
            // other branch.
            if (bottom != null) {
                ItemPlacer.placeAt(placer, bottom, 0, contentHeight);
            }
        }
        return Unit.INSTANCE;
    }
}
