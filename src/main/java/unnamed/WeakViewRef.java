/*
 * Pairs a weakly held View with a string tag. getView returns null once the view has been garbage
 * collected, and the constructor rejects a null view with NullPointerException.
 */
package unnamed;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class WeakViewRef {
    public final WeakReference viewRef;
    public final String tag;

    public WeakViewRef(View view, String identifier) {
        view.getClass();
        this.viewRef = new WeakReference<>(view);
        this.tag = identifier;
    }

    public final View getView() {
        Reference ref = this.viewRef;
        if (ref == null) return null;
        return (View)ref.get();
    }
}
