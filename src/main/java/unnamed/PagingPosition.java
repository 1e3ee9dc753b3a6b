/*
 * A mutable pair of ints, position and length, with a fixed kind that decides how toString prints.
 * The constructors fill the pair in different ways, shift moves it, captureBounds loads it from a
 * view, and getViewType maps length codes to other ints.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PagingPosition {
    /**
     * Kind 0, so it prints its fields; it is shared, so shift or captureBounds on it would change
     * it for every user.
     */
    public static final PagingPosition EMPTY = new PagingPosition(0, 0, 0);
    public final int kind;
    public int length;
    public int position;

    public PagingPosition(int defaultPrefetchDistance) {
        this.kind = 6;
        this.length = defaultPrefetchDistance;
        this.position = defaultPrefetchDistance;
        // Zero is rejected: ArgChecker.fail gets the message, and throw null raises
        // NullPointerException should fail return.
        if (defaultPrefetchDistance == 0) {
            ArgChecker.fail("Placeholders and prefetch are the only ways to trigger loading of more data in PagingData, so either placeholders must be enabled, or prefetch distance must be > 0.");
            throw null;
        }
    }

    public PagingPosition(int position, int length, int kind) {
        this.kind = kind;
        this.position = position;
        this.length = length;
    }

    public PagingPosition() {
        this.kind = 2;
        this.position = 0;
        this.length = Math.max(0, 0);
    }

    /**
     * position and length keep their default 0.
     */
    public PagingPosition(int kind, byte unused) {
        this.kind = kind;
    }

    public void shift(final int n) {
        // Length grows by n and position moves back by n / 2, truncated toward zero, both clamped
        // at 0. For length 10 and position 3, shift(4) gives 14 and 1; shift(-6) on 4 and 1 gives
        // 0 and 4.
        this.length = Math.max(this.length + n, 0);
        this.position = Math.max(this.position - n / 2, 0);
    }

    public int getViewType() {
        final int length = this.length;
        // Maps lengths 2, 5, 29, 42, 23 and 22 to 10, 11, 12, 16, 15 and 1 << 30; any other length
        // gives 0.
        if (length == 2) {
            return 10;
        }
        if (length == 5) {
            return 11;
        }
        if (length == 29) {
            return 12;
        }
        if (length == 42) {
            return 16;
        }
        if (length != 22) {
            if (length != 23) {
                return 0;
            }
            return 15;
        }
        else {
            return 1073741824;
        }
    }

    public void captureBounds(final RecyclerView.ViewHolder holder) {
        final View itemView = holder.itemView;
        // position takes the view's left edge and length its top edge.
        this.position = itemView.getLeft();
        this.length = itemView.getTop();
        itemView.getRight();
        itemView.getBottom();
    }

    @Override
    public String toString() {
        final int kind = this.kind;
        // Only kind 0 prints position and length; every other kind uses Object.toString.
        if (kind != 0) {
            return super.toString();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(PagingPosition.class.getSimpleName());
        sb.append("[");
        sb.append("position = ");
        sb.append(this.position);
        sb.append(", ");
        sb.append("length = ");
        return StringUtils.appendAndBuild(sb, this.length, "]");
    }
}
