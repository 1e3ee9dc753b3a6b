package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The inside of a FormLayout "Frame": its first child is the header, and FormLayout.setFrameCollapsed
 * hides or shows the others.
 */
public final class CollapsibleFrame extends LinearLayout {
    public CollapsibleFrame(Context context) {
        super(context);
    }
}
