/*
 * A bottom sheet callback whose kind picks what a state change does. Kind 0 requests a new layout
 * of an ActionGridLayout target. Any other kind cancels a BottomSheetDialog target once the sheet
 * reaches state 5, BottomSheetBehavior.STATE_HIDDEN. Slide events are ignored.
 */
package unnamed;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.view.KeyEvent;
import android.view.View;

public final class ViewCallbackAdapter extends BottomSheetBehavior.BottomSheetCallback {
    public final int kind;
    public final KeyEvent.Callback target;

    public ViewCallbackAdapter(KeyEvent.Callback callback, int kind) {
        super();
        this.kind = kind;
        this.target = callback;
    }

    @Override
    public final void onSlide(View view, float slideOffset) {
        int kind = this.kind;
    }

    @Override
    public final void onStateChanged(View view, int state) {
        int kind = this.kind;
        KeyEvent.Callback target = this.target;
        // The target is cast according to kind, so a target of another class fails with
        // ClassCastException.
        switch(kind) {
            case 0:
                ((ActionGridLayout)target).requestLayout();
                break;
            default:
                // Only the hidden state cancels the dialog; other states do nothing.
                if (state == 5) {
                    ((BottomSheetDialog)target).cancel();
                }
        }

    }

    private final void onRecycle(View view) {
    }

    private final void onReset(View view) {
    }
}
