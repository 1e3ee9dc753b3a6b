package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dordanor.colorize.R;

/**
 * A dialog fragment with shared window animation, theme and dismiss handling.
 * Subclasses may override {@link #applyTheme()} to pick another style.
 */
public class PopupDialogFragment extends DialogFragment {
    public boolean fullScreen = false;
    public int animationStyle = R.style.PopupDialogAnimation;

    public DialogInterface.OnDismissListener onDismissListener;

    /**
     * A pending action set by subclasses; it is run when the dialog is dismissed.
     */
    public Runnable pendingAction;

    /**
     * Returning true selects the framed popup theme; by default the no-frame theme is used.
     */
    public boolean isNoFrame() {
        return false;
    }

    /**
     * Apply the popup dialog theme/style. Subclasses may override to customize.
     */
    public void applyTheme() {
        if (!isNoFrame()) {
            setStyle(STYLE_NO_FRAME, R.style.PopupTheme_NoFrame);
        } else {
            setStyle(STYLE_NORMAL, R.style.PopupTheme);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, which reads the chosen style back through getTheme().
        applyTheme();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Execute any pending action set by subclasses
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running so that a later dismiss cannot run the same action again.
            pendingAction = null;
        }

        // Call user listener afterward
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new PopupDialog(this, requireContext(), getTheme(), 1);
        // The window can be null. In that case the dialog keeps the default window animations.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(animationStyle);
        }
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Switch to the exit-only animation once stopped
        if (getDialog() != null) {
            if (getDialog().getWindow() != null)
                getDialog().getWindow().setWindowAnimations(R.style.PopupDialogAnimationExitOnly);
        }

        // Before Android 9 (API 28), dismiss() is called on every stop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            UiUtils.applyInsetPadding(view, 519);
        }
    }

    @Override
    public final void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Each check below returns without showing anything. super.J runs only when all of them
        // pass.
        if (manager.isDestroyed()) return;

        // A fragment already registered under this tag is logged and not shown a second time.
        if (manager.findFragmentByTag(tag) != null) {
            Log.w("PopupDialogFragment", "Fragment added twice! (" + tag + ")");
            return;
        }

        // When the manager's state is saved, the show is only recorded as an event and not performed.
        if (manager.isStateSaved()) {
            EventLogger.logDebug("DIALOG_SHOW_POST_SAVE", "Tag", tag, "Class", this.getClass().getSimpleName());
            return;
        }

        super.show(manager, tag);
    }

    // Shows the hidden video overlay or runs the pending action before the dialog is dismissed
    @Override
    public final void dismiss() {
        // Does nothing unless the fragment is added.
        if (isAdded()) {
            View overlay = getView() != null ? getView().findViewById(R.id.video_overlay) : null;

            // A hidden overlay is made visible first. The rest is left to a DismissRunnable posted
            // to the overlay, so it runs on a later pass.
            if (overlay != null && overlay.getVisibility() == View.GONE) {
                overlay.setVisibility(View.VISIBLE);
                overlay.post(new DismissRunnable(this, 0));
                return;
            }

            // With no pending action, the call goes straight to the superclass.
            if (pendingAction == null) {
                super.dismiss();
                return;
            }

            // The action is cleared before the dismissal is posted, so onDismiss does not run it a
            // second time.
            pendingAction.run();
            pendingAction = null;
            if (getView() != null) {
                getView().post(new DismissRunnable(this, 0));
            }
        }
    }

    // Dismisses the dialog, first revealing the video overlay or running the pending action
    public final void dismissAnimated() {
        View overlay = getView() != null ? getView().findViewById(R.id.video_overlay) : null;

        if (overlay != null && overlay.getVisibility() == View.GONE) {
            overlay.setVisibility(View.VISIBLE);
            // Same flow as dismiss(), but with 1 instead of 0 and without the isAdded() check.
            overlay.post(new DismissRunnable(this, 1));
            return;
        }

        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
            if (getView() != null) {
                getView().post(new DismissRunnable(this, 1));
            }
            return;
        }

        // Reached only when the overlay is already visible or absent and no action is pending.
        super.dismiss();
    }
}
