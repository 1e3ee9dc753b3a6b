/*
 * Layout params that carry per-child state for a RecyclerView: the view holder, a rectangle of
 * decoration insets, and two flags. Each constructor gives the child its own empty Rect, sets
 * insetsDirty and clears pendingInvalidate, so no instance starts with stale or shared inset data.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RecyclerLayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * Holder bound to the child; no constructor sets it.
     */
    public RecyclerView.ViewHolder viewHolder;
    /**
     * Final and created per instance, so the rect is updated in place rather than replaced.
     */
    public final Rect decorInsets;
    public boolean insetsDirty;
    public boolean pendingInvalidate;

    public RecyclerLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.pendingInvalidate = false;
    }

    public RecyclerLayoutParams(int width, int height) {
        super(width, height);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.pendingInvalidate = false;
    }

    public RecyclerLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.pendingInvalidate = false;
    }

    public RecyclerLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.pendingInvalidate = false;
    }

    public RecyclerLayoutParams(RecyclerLayoutParams source) {
        // The cast picks the LayoutParams overload, so the source's view holder, insets and flags
        // are not carried over.
        super((ViewGroup.LayoutParams) source);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.pendingInvalidate = false;
    }
}
