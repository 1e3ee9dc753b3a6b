/*
 * A scroll listener with two behaviours chosen by kind. Kind 0 raises or flattens a Toolbar
 * depending on whether the view is at the top. Any other kind enables a GenAiConsentFragment's
 * buttons once its scroll view can't scroll further down. The target is cast according to kind, so
 * it must have the matching type.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ScrollStateListener implements View.OnScrollChangeListener {
    public final int kind;
    public final Object target;

    public ScrollStateListener(final int kind, final Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onScrollChange(final View view, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
        switch (this.kind) {
            case 0: {
                // For kind 0 the target must be a Toolbar, otherwise the cast throws
                // ClassCastException.
                final Toolbar toolbar = (Toolbar)this.target;
                float elevation;
                // The toolbar stays flat only at the very top.
                if (scrollY == 0) {
                    elevation = 0.0f;
                }
                else {
                    // Any non-zero scrollY, including a negative one, gives the full elevation of
                    // 20.
                    elevation = 20.0f;
                }
                toolbar.setElevation(elevation);
                return;
            }
            default: {
                final GenAiConsentFragment genAiConsentFragment = (GenAiConsentFragment)this.target;
                // canScrollVertically(1) is false only when the content can't move further down,
                // so the buttons become enabled at the bottom and disabled again if the user
                // scrolls back up. This runs only on scroll changes, so content that never scrolls
                // never triggers it.
                genAiConsentFragment.updateButtonsEnabled(!genAiConsentFragment.binding.scrollView.canScrollVertically(1));
                return;
            }
        }
    }
}
