/*
 * Click listener tied to a CameraTipsFragment, whose fixed action code picks the response: 0 steps
 * to the next tip, 1 calls the fragment's isFullScreen, and any other code ends the tour at once.
 */
package unnamed;

import android.view.View;

public final class ClickHandler4 implements View.OnClickListener
{
    public final int action;
    public final CameraTipsFragment fragment;
    
    public ClickHandler4(final CameraTipsFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(final View view) {
        final int action = this.action;
        final CameraTipsFragment fragment = this.fragment;
        switch (action) {
            case 0: {
                ++fragment.currentIndex;
                // The index has already been advanced, so reaching tips.length() means the last
                // tip was shown; with three tips the index goes from 2 to 3 and the tour finishes
                // instead of showing a tip.
                if (fragment.currentIndex >= fragment.tips.length()) {
                    fragment.finishTour();
                    return;
                }
                fragment.showTip();
                return;
            }
            case 1: {
                fragment.isFullScreen();
                return;
            }
            default: {
                fragment.finishTour();
                return;
            }
        }
    }
}
