/*
 * Full-screen loading dialog that shows a message under the fragment tag "Loading". The static
 * helpers show one instance only when none is registered under that tag, and dismiss it by the
 * same tag. setMessage stores the text and formatting flag so onCreateView can apply them if it
 * runs later. While started, the dialog cannot be cancelled and the activity keeps the screen on.
 * The nested timed subclass records a dismiss so that a later show call does nothing.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.util.Timer;

public class LoadingDialogFragment extends DialogFragment {
    public CharSequence message = Strings.toText("Processing...");
    public boolean cancelable = true;
    public DialogListener listener = null;
    /**
     * Null until onCreateView runs; before then, setMessage only stores the message.
     */
    public TextView messageView;
    public boolean formatMessage = true;
    public final Handler handler = new Handler();
    public final DialogState dismissTask = new DialogState(this);

    /**
     * Does nothing when no fragment is registered under "Loading".
     */
    public static void dismissLoading(FragmentManager fragmentManager) {
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) fragmentManager.findFragmentByTag("Loading");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismissAllowingStateLoss();
        }
    }

    public static void showLoading(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("Loading") == null) {
            new LoadingDialogFragment().show(fragmentManager, "Loading");
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            super.dismissAllowingStateLoss();
        } else {
            Log.w("Loading", "dismissAllowingStateLoss : Loading fragment dismissed but not added");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        return new PopupDialog(this, requireContext(), getTheme(), 0);
    }

    /**
     * With format true, the text goes through StyledTextFormatter using the popup icon colour and
     * "item"; onCreateView applies the same rule when the view is built later.
     */
    public final void setMessage(CharSequence charSequence, boolean format) {
        this.message = charSequence;
        this.formatMessage = format;
        TextView textView = this.messageView;
        if (textView == null) {
            return;
        }
        if (format) {
            textView.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.POPUP_ICON, charSequence, "item"));
        } else {
            textView.setText(charSequence);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // DialogFragment reads its style when the dialog is created, so setStyle belongs here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PopupTheme);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.loading_fragment, viewGroup, false);
        view.setBackgroundColor(StyleGuide.COLOR.POPUP_BACKGROUND);
        // A clickable root view consumes touches, so taps on the loading screen stop at this view.
        view.setClickable(true);
        TextView textView = view.findViewById(R.id.text);
        this.messageView = textView;
        if (!this.formatMessage) {
            textView.setText(this.message);
        } else {
            textView.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.POPUP_ICON, this.message, "item"));
        }
        view.findViewById(R.id.container).setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The dialog window fills the screen. The transparent background lets the inflated view's
        // own colours show.
        WindowManager.LayoutParams attributes = requireDialog().getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        requireDialog().getWindow().setAttributes(attributes);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set on the activity window. onStop clears it again.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = requireDialog();
        dialog.setCanceledOnTouchOutside(false);
        // Back presses and outside touches cannot cancel the dialog; only an explicit dismiss
        // closes it.
        dialog.setCancelable(false);
        dialog.takeKeyEvents(true);
    }

    @Override
    public final void onStop() {
        // A zero value under the keep-screen-on mask clears only that flag.
        requireActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    public static class TimedLoadingDialogFragment extends LoadingDialogFragment {
        public Timer timer;
        // Set by a dismiss while the timer is set, so a show the timer already posted is skipped.
        private boolean dismissed;

        @Override
        public void show(FragmentManager manager, String tag) {
            // Added at once, so a dismiss that follows finds it attached.
            if (!dismissed) {
                showNow(manager, tag);
            }
        }

        @Override
        public final void dismissAllowingStateLoss() {
            // When a timer is set, it is cancelled, and a later show is skipped. A fragment that
            // is not added is then left alone without the parent's warning.
            Timer timer = this.timer;
            if (timer != null) {
                dismissed = true;
                timer.cancel();
                if (isAdded()) {
                    super.dismissAllowingStateLoss();
                }
                return;
            }
            super.dismissAllowingStateLoss();
        }

        /**
         * Unlike dismissAllowingStateLoss, this dismisses only when added, whether or not a timer
         * is set.
         */
        public final void cancelTimerAndDismiss() {
            Timer timer = this.timer;
            if (timer != null) {
                dismissed = true;
                timer.cancel();
            }
            if (isAdded()) {
                super.dismissAllowingStateLoss();
            }
        }
    }
}
