package unnamed;

import android.util.Pair;

import java.util.Comparator;

/**
 * Orders pairs by their Float second value, smallest first: kind 14 collage cells (Rect, aspect),
 * kind 15 collage photos (path, aspect), so the n-th narrowest cell gets the n-th narrowest photo.
 */
public final class IndexComparator implements Comparator {
    public final int kind;

    public IndexComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        float a = (Float) ((Pair) lhs).second;
        float b = (Float) ((Pair) rhs).second;
        return Float.compare(a, b);
    }
}
