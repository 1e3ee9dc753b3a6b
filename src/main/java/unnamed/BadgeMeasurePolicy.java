/*
 * Sizes a layout to an "anchor" child and hands a "badge" child to BadgePlacement for positioning.
 * It scans the children for the first one tagged "badge" and measures it against a copy of the
 * constraints made by ConstraintsUtil.copy. It then scans from the start of the list for the first
 * "anchor" and measures that with the incoming constraints. The layout takes the anchor's width,
 * height and first and last alignment lines. If either tag is missing, it reports "Collection
 * contains no element matching the predicate." and returns null.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class BadgeMeasurePolicy
implements ChildMeasurePolicy {
    public final OffsetState startOffset;
    public final OffsetState endOffset;
    public final OffsetState topOffset;
    public final OffsetState bottomOffset;

    public BadgeMeasurePolicy(OffsetState startOffset, OffsetState endOffset, OffsetState topOffset, OffsetState bottomOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public final MeasureOutput measure(MeasureScopeHandle scope, List list, long constraints) {
        int size = list.size();
        int anchorIndex = 0;
        for (int index = 0; index < size; index++) {
            LayoutChild badgeChild = (LayoutChild) list.get(index);
            if (ObjectUtils.areEqual(androidx.compose.ui.layout.a.a(badgeChild), "badge")) {
                MeasuredChild badge = badgeChild.measure(ConstraintsUtil.copy(constraints, 0, 0, 0, 0, 11));
                int anchorCount = list.size();
                // The anchor search restarts at index 0, so the anchor may sit before or after the
                // badge in the list.
                for (; anchorIndex < anchorCount; anchorIndex++) {
                    LayoutChild anchorChild = (LayoutChild) list.get(anchorIndex);
                    if (ObjectUtils.areEqual(androidx.compose.ui.layout.a.a(anchorChild), "anchor")) {
                        KeyValue[] lines = new KeyValue[2];
                        MeasuredChild anchor = anchorChild.measure(constraints);
                        AlignmentLineKey firstLine = AlignmentLines.first;
                        int firstPosition = anchor.alignmentPosition(firstLine);
                        AlignmentLineKey lastLine = AlignmentLines.last;
                        int lastPosition = anchor.alignmentPosition(lastLine);
                        // Only the anchor's size is used, so the badge never changes the reported
                        // layout size.
                        int width = anchor.width;
                        int height = anchor.height;
                        // Passing the anchor's first and last alignment positions up lets parents
                        // align the combined layout on the anchor's content.
                        lines[0] = new KeyValue(firstLine, Integer.valueOf(firstPosition));
                        lines[1] = new KeyValue(lastLine, Integer.valueOf(lastPosition));
                        Map map = MapUtils.mapOf(lines);
                        // BadgePlacement gets both measured children and the four offset states,
                        // so offsets are applied when children are placed rather than during
                        // measurement.
                        return scope.layout(width, height, map, new BadgePlacement(badge, scope, anchor, this.startOffset, this.endOffset, this.topOffset, this.bottomOffset));
                    }
                }
                // Reached when a badge exists but no child is tagged "anchor".
                com.adjust.sdk.sig.r3.c("Collection contains no element matching the predicate.");
                return null;
            }
        }
        // Reached when no child is tagged "badge"; the anchor is then never measured.
        com.adjust.sdk.sig.r3.c("Collection contains no element matching the predicate.");
        return null;
    }
}
