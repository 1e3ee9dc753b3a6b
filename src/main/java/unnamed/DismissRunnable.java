package unnamed;

/**
 * Posted by PopupDialogFragment to finish a dismissal on a later pass: kind 0 repeats dismiss(),
 * kind 1 repeats dismissAnimated().
 */
public final class DismissRunnable implements Runnable {
    public final PopupDialogFragment fragment;
    public final int kind;

    public DismissRunnable(PopupDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.dismiss();
                return;
            default:
                this.fragment.dismissAnimated();
                return;
        }
    }
}
