/*
 * Applies nested scroll deltas and flings along one orientation to a bottom sheet's offset. The
 * two scroll methods act only when i is 1: the pre-scroll method handles negative deltas only, and
 * the post-scroll method handles any delta. Both store the new anchor offset and return the
 * change, packed on the orientation's axis. The pre-fling method passes a negative velocity to the
 * callback while the sheet is above its minimum offset. The post-fling method always passes the
 * velocity to the callback and reports all of it as consumed.
 */
package unnamed;

public final class NestedScrollHandler implements LongDefaults {
    public final BottomSheetController holder;
    public final ContentFunction callback;
    public final Orientation2 orientation;

    public NestedScrollHandler(BottomSheetController holder, ContentFunction callback, Orientation2 orientation) {
        this.holder = holder;
        this.callback = callback;
        this.orientation = orientation;
    }
    @Override
    public final long getLongOrDefault(int i, long data) {
        Orientation2 horizontal = Orientation2.Horizontal;
        float d = orientation == horizontal ? VelocityUtils.getX(data) : VelocityUtils.getY(data);
        if (d < 0.0f && i == 1) {
            SheetAnchorState sheetState = holder.sheetState;
            float anchorsPosition = sheetState.offsetForDelta(d);
            FloatHolder offsetHolder = (FloatHolder) sheetState.offsetHolder;
            // A NaN offset counts as 0, so the whole new position is reported as consumed. For
            // example, if offsetForDelta gives 120 and the holder held 150, the result is -30 on
            // the orientation's axis and 0 on the other axis.
            float previous = Float.isNaN(offsetHolder.getValue()) ? 0.0f : offsetHolder.getValue();
            offsetHolder.setValue(anchorsPosition);
            float consumed = anchorsPosition - previous;
            return OffsetUtils.of(orientation == horizontal ? consumed : 0.0f, orientation == Orientation2.Vertical ? consumed : 0.0f);
        } else {
            return 0;
        }
    }

    @Override
    public final long getLongAtOffset(int i, long data, long position) {
        if (i == 1) {
            SheetAnchorState sheetState = holder.sheetState;
            // Unlike the pre-scroll path, this uses the available position rather than data and
            // has no sign check.
            float anchorsPosition = sheetState.offsetForDelta(orientation == Orientation2.Horizontal ? VelocityUtils.getX(position) : VelocityUtils.getY(position));
            FloatHolder offsetHolder = (FloatHolder) sheetState.offsetHolder;
            float previous = Float.isNaN(offsetHolder.getValue()) ? 0.0f : offsetHolder.getValue();
            offsetHolder.setValue(anchorsPosition);
            float consumed = anchorsPosition - previous;
            return OffsetUtils.of(orientation == Orientation2.Horizontal ? consumed : 0.0f, orientation == Orientation2.Vertical ? consumed : 0.0f);
        } else {
            return 0;
        }
    }

    @Override
    public final Object readValueOrDefault(long data, Continuation2 continuation2) {
        float x = orientation == Orientation2.Horizontal ? PackedVelocity.getX(data) : PackedVelocity.getY(data);
        BottomSheetController s = holder;
        float offset = s.sheetState.getOffset();
        float minOffset = s.sheetState.getAnchors().getMinOffset();
        // Outside this case a zero velocity is returned, meaning none of the fling was consumed.
        if (x < 0.0f && offset > minOffset) {
            callback.invoke(x);
            return new PackedVelocity(data);
        } else {
            return new PackedVelocity(0);
        }
    }

    @Override
    public final Object readRangeValueOrDefault(long offset, long data, Continuation2 continuation2) {
        float x = orientation == Orientation2.Horizontal ? PackedVelocity.getX(data) : PackedVelocity.getY(data);
        // The callback gets only the axis component, but the full packed velocity is returned as
        // consumed.
        callback.invoke(x);
        return new PackedVelocity(data);
    }
}
