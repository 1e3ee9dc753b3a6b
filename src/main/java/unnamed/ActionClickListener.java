/*
 * Click handler that picks one of two fragment actions by the mode fixed when it is built.
 */
package unnamed;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int which;
    public final OnboardingDemoFragment target;

    public ActionClickListener(OnboardingDemoFragment fragment, int mode) {
        this.which = mode;
        this.target = fragment;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.which;
        OnboardingDemoFragment frag = this.target;
        // Mode 0 sets the static demoShown flag before calling skipDemo; any other mode only runs
        // onDone.
        switch (mode) {
            case 0:
                OnboardingDemoFragment.demoShown = true;
                frag.skipDemo();
                return;
            default:
                frag.onDone.run();
                return;
        }
    }
}
