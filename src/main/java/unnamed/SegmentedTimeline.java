/*
 * Splits a ContentAware mapping into segments, each an OffsetPair of a start offset and a
 * ContentAware. apply and reverse find the segment with findSegment and pass it t minus that
 * offset. measure adds the last offset to the last segment's measure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

public final class SegmentedTimeline implements ContentAware {

    public final ArrayList segments;

    public SegmentedTimeline(ArrayList arrayList) {
        this.segments = arrayList;
    }

    @Override
    public final long measure(Instant2 start, Instant2 after, Instant2 before) {
        OffsetPair lastPair = (OffsetPair) ListUtils.last(this.segments);
        long lastOffset = ((Number) lastPair.first).longValue();
        return ((ContentAware) lastPair.second).measure(start, after, before) + lastOffset;
    }

    @Override
    public final Instant2 apply(long t, Instant2 instant2, Instant2 segStart, Instant2 segEnd) {
        OffsetPair seg = findSegment(t);
        long segOffset = ((Number) seg.first).longValue();
        return ((ContentAware) seg.second).apply(t - segOffset, instant2, segStart, segEnd);
    }

    @Override
    public final Instant2 reverse(long t, Instant2 instant2, Instant2 segStart, Instant2 segEnd) {
        OffsetPair seg = findSegment(t);
        long segOffset = ((Number) seg.first).longValue();
        return ((ContentAware) seg.second).reverse(t - segOffset, instant2, segStart, segEnd);
    }

    /** Returns the last segment whose offset is not after t, or the first segment if there is none. */
    public final OffsetPair findSegment(long t) {
        // Scanning from the end finds the last match in list order. With ascending offsets 0, 100
        // and 250, t = 180 picks the segment at 100 and apply passes it 80; t = -5 matches none,
        // falls back to the first segment and passes -5.
        ListIterator iterator = this.segments.listIterator(this.segments.size());
        OffsetPair segment = null;
        while (iterator.hasPrevious()) {
            OffsetPair object = (OffsetPair) iterator.previous();
            if (((Number) object.first).longValue() <= t) {
                segment = object;
                break;
            }
        }
        OffsetPair seg = segment;
        if (seg == null) {
            return (OffsetPair) ListUtils.first(this.segments);
        }
        return seg;
    }
}
