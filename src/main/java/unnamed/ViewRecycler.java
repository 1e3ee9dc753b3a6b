/*
 * Zero-size ViewGroup that hands out a ChildView for each ViewKey from a pool that grows to five
 * children and is then reused round-robin. obtainView first returns the view already mapped to the
 * key. Failing that, it takes an idle view, creates a new child, or takes the pooled child at
 * nextIndex, releasing its old key. The two maps in viewCache link keys to views and views back to
 * keys.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ViewRecycler extends ViewGroup {
    public final int poolSize = 5;
    public int nextIndex;
    public final ArrayList activeViews = new ArrayList();
    public final ArrayList idleViews = new ArrayList();
    public final ClientKey viewCache = new ClientKey(27);

    public ViewRecycler(Context context) {
        super(context);
        // Lets children draw outside this group, which always measures as zero size.
        setClipChildren(false);
        ChildView childView = new ChildView(context);
        addView(childView);
        activeViews.add(childView);
        idleViews.add(childView);
        nextIndex = 1;
        setTag(R.id.hide_in_inspector_tag, true);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // This zero size, together with the empty onLayout and requestLayout, means child changes
        // never start a layout pass in the parent.
        setMeasuredDimension(0, 0);
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
    }

    @Override
    public final void requestLayout() {
    }

    public final ChildView obtainView(ViewKey wrapper) {
        ClientKey cache = viewCache;
        LinkedHashMap linkedHashMap = (LinkedHashMap) cache.first;
        LinkedHashMap linkedHashMap2 = (LinkedHashMap) cache.first;
        LinkedHashMap linkedHashMap3 = (LinkedHashMap) cache.second;
        ChildView cachedView = (ChildView) linkedHashMap.get(wrapper);
        if (cachedView != null) {
            return cachedView;
        }
        // Only the constructor adds to idleViews and this line removes from it, so this branch
        // serves just the first miss.
        ChildView childView = (ChildView) (this.idleViews.isEmpty() ? null : this.idleViews.remove(0));
        if (childView == null) {
            // Trace: after construction nextIndex is 1 and lastIndex is 0, so misses create
            // children at 1 through 4; once nextIndex wraps to 0, lastIndex is 4 and every later
            // miss reuses a child.
            if (this.nextIndex > CollectionUtils2.lastIndex(this.activeViews)) {
                childView = new ChildView(getContext());
                addView(childView);
                this.activeViews.add(childView);
            } else {
                // Reuse a pooled view, detaching its previous owner
                childView = (ChildView) this.activeViews.get(this.nextIndex);
                // The reverse map finds which key currently holds this child, so that key can be
                // released and both of its entries removed before reuse.
                ViewKey wrapper2 = (ViewKey) linkedHashMap3.get(childView);
                if (wrapper2 != null) {
                    wrapper2.release();
                    ChildView previousView = (ChildView) linkedHashMap2.get(wrapper2);
                    if (previousView != null) {
                        linkedHashMap3.remove(previousView);
                    }
                    linkedHashMap2.remove(wrapper2);
                    childView.reset();
                }
            }
            int i = this.nextIndex;
            // Index 4 wraps to 0, keeping nextIndex inside the five slots.
            if (i < this.poolSize - 1) {
                this.nextIndex = i + 1;
            } else {
                this.nextIndex = 0;
            }
        }
        // Both directions are recorded so that a later reuse of this child can find and release
        // this key.
        linkedHashMap2.put(wrapper, childView);
        linkedHashMap3.put(childView, wrapper);
        return childView;
    }
}
