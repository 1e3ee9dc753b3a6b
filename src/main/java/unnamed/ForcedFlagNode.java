package unnamed;

import androidx.activity.OnBackPressedCallback;

/**
 * A back-press callback whose handling does nothing (while enabled it holds the back key). The flag is passed to the base class.
 */
public final class ForcedFlagNode extends OnBackPressedCallback {
    @Override
    public final void handleOnBackPressed() {
    }

    public ForcedFlagNode(boolean flag) {
        super(flag);
    }
}
