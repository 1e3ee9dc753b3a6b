/*
 * Shows a full-screen, blocking loading dialog whose text can be updated, including from
 * background progress callbacks. Static helpers show it at once under a tag, skipping if one is
 * already there, close it by tag, or schedule it on a Timer so that short operations finish before
 * it appears. DelayedLoadingFragment records under a lock whether the timer has already committed
 * the show, so that cancel and dismiss either stop the pending show or dismiss the visible dialog.
 * While started, it keeps the screen on, ignores outside touches and cancelation, and by default
 * ignores Back.
 */
package com.dordanor.LoadingScreen;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dordanor.Content.Album;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingFragment extends DialogFragment {
    public static final String TAG_LOADING = "Loading";

    public static void closeLoading(FragmentManager manager) {
        // The cast assumes that whatever is registered under TAG_LOADING is a LoadingFragment.
        LoadingFragment dialog = (LoadingFragment)manager.findFragmentByTag(TAG_LOADING);
        if (dialog != null)
            dialog.dismissAllowingStateLoss();
    }

    public static void showLoading(FragmentManager manager) {
        // This allows one dialog per manager under TAG_LOADING; a delayed one counts only once its
        // timer has committed it.
        if (manager.findFragmentByTag(TAG_LOADING) != null)
            return;
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.show(manager, TAG_LOADING);
    }

    public static DelayedLoadingFragment showWithDelay(FragmentManager manager, final long delay) {
        return showWithDelay(manager, delay, TAG_LOADING);
    }

    public static DelayedLoadingFragment showWithDelay(final FragmentManager fm, final long delay, final String tag) {
        DelayedLoadingFragment ret = new DelayedLoadingFragment();
        // The task runs on the Timer's own thread, and commitAllowingStateLoss avoids an exception
        // if the activity state was already saved when the delay ends.
        ret.mTimer = new Timer();
        ret.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The fragment's lock is shared with cancelPendingShow, so either this run sees
                // the cancel and skips, or it sets mShowCommitted first and a later cancel knows
                // the dialog must be dismissed.
                synchronized (ret) {
                    if (ret.mShowCancelled)
                        return;
                    ret.mShowCommitted = true;
                    fm.beginTransaction().add(ret, tag).commitAllowingStateLoss();
                }
            }
        }, delay);

        return ret;
    }

    public static class DelayedLoadingFragment extends LoadingFragment {
        /**
         * Delay in milliseconds before the dialog is added.
         */
        public static final long DEFAULT_DELAY = 300;
        private Timer mTimer;
        private boolean mShowCancelled;
        private boolean mShowCommitted;

        private boolean cancelPendingShow() {
            synchronized (this) {
                // Timer.cancel does not stop a task that is already running; the lock and the flag
                // cover that case. The result says whether the show was already committed.
                mTimer.cancel();
                mShowCancelled = true;
                return mShowCommitted;
            }
        }

        public void cancel() {
            boolean shown = false;
            if (mTimer != null) {
                shown = cancelPendingShow();
            }
            // isAdded can still be false just after the commit, before the transaction runs, so
            // shown is also checked to dismiss in that window.
            if (isAdded() || shown) {
                super.dismissAllowingStateLoss();
            }
        }

        @Deprecated
        @Override
        public void dismiss() {
            // With a pending timer, dismissing before the show was committed just cancels the show.
            if (mTimer != null) {
                // With a pending timer, dismissing before the show was committed cancels the show
                // only; after the commit it dismisses the dialog.
                if (cancelPendingShow() || isAdded()) {
                    super.dismiss();
                }
            } else {
                super.dismiss();
            }
        }

        @Deprecated
        @Override
        public void dismissAllowingStateLoss() {
            if (mTimer != null) {
                // Same rule as dismiss, but it still works after the activity state has been
                // saved.
                if (cancelPendingShow() || isAdded()) {
                    super.dismissAllowingStateLoss();
                }
            } else {
                super.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * These overloads declare LoadingFragment but return a DelayedLoadingFragment shown after
     * DEFAULT_DELAY, 300 ms.
     */
    public static LoadingFragment showWithDelay(final FragmentManager manager) {
        return showWithDelay(manager, TAG_LOADING);
    }

    public static LoadingFragment showWithDelay(final FragmentManager manager, final String tag) {
        return showWithDelay(manager, DelayedLoadingFragment.DEFAULT_DELAY, tag);
    }

    /**
     * The last text is kept so that text set before the view exists is shown when onCreateView
     * builds it.
     */
    private CharSequence mLastTitle = StringsLocalizer.Localize("Processing...");
    private TextView mTextView;
    /**
     * Back is ignored until setBackDisabled(false) is called.
     */
    private boolean isBackDisabled = true;
    private BackListener mBackListener = null;
    private boolean mWithDefaultStyle = true;

    public interface BackListener {
        void onBack();
    }

    public class ProgressListener implements Album.ProgressListener {

        /**
         * cancel sets this flag, and the running work polls it through shouldCancel.
         */
        private boolean mCancelled;
        private NumberFormat mNumberFormat = NumberFormat.getNumberInstance();

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void onProgress(final ProgressStage stage, final float prec) {
            // Progress may arrive off the main thread, so the text update is posted to mHandler,
            // which is bound to the thread that built this fragment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title = "";
                    // In each template, %s takes the number and %% yields a literal percent sign;
                    // any stage not listed leaves the title empty.
                    switch (stage) {
                        case DETECTION:
                            title = StringsLocalizer.Localize("Detecting") + " %s%%...";
                            break;
                        case CROPPING:
                            title = StringsLocalizer.Localize("Cropping") + " %s%%...";
                            break;
                        case SAVING:
                            title = StringsLocalizer.Localize("Saving") + " %s%%...";
                            break;
                    }
                    // The fraction is truncated, not rounded: CROPPING at 0.427 gives 42 and a
                    // text like "Cropping 42%...".
                    int percent = (int)(prec * 100);
                    LoadingFragment.this.setText(String.format(title, mNumberFormat.format(percent)));
                }
            });
        }

        @Override
        public boolean shouldCancel() {
            return mCancelled;
        }
    }

    private Handler mHandler = new Handler();

    private ProgressListener mProgressListener = new ProgressListener();

    public ProgressListener getProgressListener() {
        return mProgressListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The PopupTheme style applies to the Dialog that onCreateDialog builds with getTheme().
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PopupTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // If a back listener is set, it replaces the default Back handling entirely.
                if (isBackDisabled)
                    return;

                if (mBackListener != null) {
                    mBackListener.onBack();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_fragment, container, false);
        view.setBackgroundColor(StyleGuide.COLOR.POPUP_BACKGROUND);
        // A clickable root consumes touches, so they don't reach anything under the dialog.
        view.setClickable(true);
        mTextView = view.findViewById(R.id.text);
        // This reapplies the last text with the same styling choice, whether it came from the
        // default or from setText.
        if (!mWithDefaultStyle) {
            mTextView.setText(mLastTitle);
        } else {
            mTextView.setText(
                    StyleGuide.formatString(
                            mLastTitle,
                            "item",
                            StyleGuide.COLOR.POPUP_ICON
                    )
            );
        }
        view.findViewById(R.id.container).setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is stretched to full screen and given a transparent background, so only the
        // view's own colors show.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Keep screen on
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = getDialog();
        // Outside touches, cancelation and key events are taken here, so the dialog closes only
        // through code or through the Back rule in onCreateDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.takeKeyEvents(true);
    }

    @Override
    public void onStop() {
        // Clear keep on screen flag
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on flag is cleared before the base class stops, undoing the flag set in
        // onStart.
        super.onStop();
    }

    public void setBackDisabled(boolean backDisabled) {
        isBackDisabled = backDisabled;
    }

    public void setBackListener(BackListener backListener) {
        mBackListener = backListener;
    }

    public void setText(final CharSequence string) {
        setText(string, true);
    }

    public void setText(final CharSequence string, final boolean withDefaultStyle) {
        mLastTitle = string;
        mWithDefaultStyle = withDefaultStyle;
        // Before the view exists, the text and style are only stored for onCreateView.
        if (mTextView != null) {
            if (!withDefaultStyle) {
                mTextView.setText(string);
            } else {
                mTextView.setText(
                        StyleGuide.formatString(
                                string,
                                "item",
                                StyleGuide.COLOR.POPUP_ICON
                        )
                );
            }
        }
    }
}
