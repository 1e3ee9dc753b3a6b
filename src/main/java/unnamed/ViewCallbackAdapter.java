package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class ViewCallbackAdapter extends ViewStateCallback {
    public final int kind;
    public final KeyEvent.Callback target;

    public ViewCallbackAdapter(KeyEvent.Callback callback, int kind) {
        super();
        this.kind = kind;
        this.target = callback;
    }

    @Override
    public final void onLayout(View view) {
        int kind = this.kind;
    }

    @Override
    public final void onStateChanged(View view, int state) {
        int kind = this.kind;
        KeyEvent.Callback target = this.target;
        switch(kind) {
            case 0:
                ((ActionGridLayout)target).requestLayout();
                break;
            default:
                if (state == 5) {
                    ((SheetDialog)target).cancel();
                }
        }

    }

    private final void onRecycle(View view) {
    }

    private final void onReset(View view) {
    }
}
