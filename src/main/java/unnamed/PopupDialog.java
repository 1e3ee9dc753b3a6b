package unnamed;

import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * The dialog of the popup fragments; it hands the back key to its fragment. Kind 0 serves
 * LoadingDialogFragment, kind 1 PopupDialogFragment.
 */
public final class PopupDialog extends Dialog {
    public final DialogFragment owner;
    public final int kind;

    public PopupDialog(DialogFragment owner, Context context, int theme, int kind) {
        super(context, theme);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onBackPressed() {
        switch (this.kind) {
            case 0: {
                // A cancelable loading dialog tells its listener and closes; otherwise back does
                // nothing.
                LoadingDialogFragment loading = (LoadingDialogFragment) this.owner;
                if (loading.cancelable) {
                    if (loading.listener != null) {
                        loading.listener.onCancel();
                    }
                    loading.dismissAllowingStateLoss();
                }
                return;
            }
            default: {
                // isFullScreen() answers whether the fragment handled the back key itself.
                if (!((PopupDialogFragment) this.owner).isFullScreen()) {
                    super.onBackPressed();
                }
                return;
            }
        }
    }
}
