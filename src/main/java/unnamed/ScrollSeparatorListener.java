package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Shows the separator above a scroll view only while its content is scrolled.
 */
public final class ScrollSeparatorListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollView scrollView;
    public final View separator;

    public ScrollSeparatorListener(ScrollView scrollView, View separator) {
        this.scrollView = scrollView;
        this.separator = separator;
    }

    @Override
    public final void onScrollChanged() {
        separator.setVisibility(scrollView.getScrollY() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
