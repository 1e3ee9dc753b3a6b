/*
 * Exposes a ShareTarget as an Android SegmentFinder by passing each of the four boundary queries
 * unchanged to the wrapped delegate, so every result comes straight from it.
 */
package unnamed;

import android.text.SegmentFinder;

public final class SegmentFinderAdapter extends SegmentFinder {
    public final ShareTarget delegate;

    public SegmentFinderAdapter(ShareTarget segmentFinderCompat) {
        this.delegate = segmentFinderCompat;
    }

    public final int previousStartBoundary(int i) {
        return this.delegate.previousStartBoundary(i);
    }

    public final int previousEndBoundary(int i) {
        return this.delegate.previousEndBoundary(i);
    }

    public final int nextStartBoundary(int i) {
        return this.delegate.nextStartBoundary(i);
    }

    public final int nextEndBoundary(int i) {
        return this.delegate.nextEndBoundary(i);
    }
}
