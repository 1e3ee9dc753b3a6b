/*
 * Click listener whose mode picks the action on the fragment: modes 0 and 1 run the fragment's
 * onDone callback, and any other mode, 2 included, starts its sharpy animation.
 */
package unnamed;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final SharpyDemoFragment target;

    public ClickDispatcher(SharpyDemoFragment fragment, int mode) {
        this.mode = mode;
        target = fragment;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        SharpyDemoFragment target = this.target;
        // Case 0 matches case 1, and case 2 matches default.
        switch (mode) {
            case 0:
                target.onDone.run();
                return;
            case 1:
                target.onDone.run();
                return;
            case 2:
                target.startSharpyAnimation();
                return;
            default:
                target.startSharpyAnimation();
                return;
        }
    }
}
