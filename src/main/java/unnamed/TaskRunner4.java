/*
 * Runs one of several small UI actions chosen by the mode given at construction, casting the
 * stored sink to the type that mode expects. Modes 4, 6, 7, 9, 15, 19, 20, 22 and 23 each do one
 * step, such as adjusting padding, unlocking clicks, dismissing a popup, loading a price or
 * advancing onboarding. Any other mode returns without doing anything. If the sink's type does not
 * match the mode, run throws ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// Multi-mode runnable; payload target depends on mode:
// 0:PlayerMessage  1:ValueDispatch  2:FontMetadataLoader  3:y(androidx.fragment)  4:GenAiConsentFragment
// 5:ColorizeMainActivity  6:ClickAction  7:HelpSupportFragment  8:RequestDispatcher  9:InheritorsDialog
// 10:Intercom  11:MagicMotionVideoFragment  12:MaterialButton  13:e(timepicker)
// 14:TargetRef(QuadSyncService) 15:OnBoardFragment 16:NexusWrapper 17:LoadingDialogFragment
// 18:BurstView 19:BillingProxy 20:BillingErrorListener 21:DeferredAction
// 22:MessagePopupFragment 23:EmailPromptDialog 24:EditText 25:TargetRef(PlaceSearchFragment)
// 26:RefreshScheduler 27:OverlayView 28:StateUpdater other:ResumeTracker
public final class TaskRunner4 implements Runnable {
    public final int mode;
    public final Object sink;

    public TaskRunner4(int mode, Object sink) {
        this.mode = mode;
        this.sink = sink;
    }

    @Override
    public final void run() {
        // i is passed as the first argument of the InheritorsTask posted in mode 9.
        final int i = 0;
        switch (this.mode) {
            case 4:
                GenAiConsentFragment genAiConsentFragment = (GenAiConsentFragment) this.sink;
                // Pads the bottom of the content by the height of the buttons container, so the
                // end of the content can scroll clear of the buttons.
                final int height = genAiConsentFragment.binding.buttonsContainer.getHeight();
                LinearLayout contentLayout = (LinearLayout) genAiConsentFragment.binding.contentLayout;
                contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), height);
                // The buttons are enabled only once the scroll view can no longer scroll downward,
                // meaning the end of the content has been reached.
                genAiConsentFragment.updateButtonsEnabled(!genAiConsentFragment.binding.scrollView.canScrollVertically(1));
                return;
            case 6:
                ((AlbumAdapter) ((ClickAction) this.sink).target).clickLocked = false;
                return;
            case 7:
                HelpSupportFragment helpSupportFragment = (HelpSupportFragment) this.sink;
                EventLogger.logEvent("SIDE_MENU_DELETE_ACCOUNT");
                // The support email is sent only while the fragment has an activity, but the popup
                // tagged DELETE_REQUEST is dismissed either way.
                if (helpSupportFragment.getActivity() != null) {
                    PromptUtils.sendSupportEmail(helpSupportFragment.getActivity(), true);
                }
                PopupFragment.dismissPopupByTag(helpSupportFragment.getChildFragmentManager(), "DELETE_REQUEST");
                return;
            case 9:
                InheritorsDialog inheritorsDialog = (InheritorsDialog) this.sink;
                BillingProxy billingProxy = inheritorsDialog.billing;
                // If the billing proxy was never set, this throws an uninitialized-property error
                // naming mBillingProxy.
                if (billingProxy == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBillingProxy");
                    throw null;
                }
                // The fetched price is stored on the dialog even when it is null or the dialog is
                // no longer added.
                PendingProduct priceData = billingProxy.getProduct("android_lite_inheritors");
                inheritorsDialog.priceProvider = priceData;
                // Nothing is shown while the dialog is detached from its host.
                if (inheritorsDialog.isAdded()) {
                    // A missing product shows a generic error alert on the UI thread instead of
                    // updating the button.
                    if (priceData == null) {
                        final Activity activity2 = inheritorsDialog.requireActivity();
                        PopupCallbacks callbacks = new PopupCallbacks();
                        if (activity2 != null) {
                            activity2.runOnUiThread(new AlertTask(activity2,
                                    "Something went wrong, please try again later.", callbacks, null, 9));
                            return;
                        }
                        return;
                    }
                    InheritorsBinding inheritorsBinding = inheritorsDialog.binding;
                    if (inheritorsBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((ActionButton) inheritorsBinding.confirmButton).post(new InheritorsTask(i, inheritorsDialog, priceData));
                    return;
                }
                return;
            case 15:
                OnBoardFragment onBoardFragment = (OnBoardFragment) this.sink;
                // The next page is the current page plus one, then adjusted. When the isColorize
                // resource is true, page 1 becomes the benefits page; for example, current 0 gives
                // benefitsPageIndex.
                int next = onBoardFragment.viewPager.getCurrentItem() + 1;
                if (BaseApplication.instance.getResources().getBoolean(R.bool.isColorize) && next == 1) {
                    next = onBoardFragment.benefitsPageIndex;
                }
                // The checks run in order, and each one advances by at most one page. A page
                // reached by an earlier rule can still be skipped by a later one: the stage 2 page
                // is passed once the demo has been shown, and the benefits page when onboarding
                // should be skipped.
                if (next == onBoardFragment.stage2PageIndex && OnboardingDemoFragment.demoShown) {
                    next++;
                }
                if (OnBoardFragment.shouldSkipOnboarding() && next == onBoardFragment.benefitsPageIndex) {
                    next++;
                }
                // Reaching pageCount means moving past the last page. The view model is closed
                // instead of moving the pager, and no page event is logged.
                if (next == onBoardFragment.pageCount) {
                    Log.w("ONBOARDING", "NewOnBoardFragment.next -> close");
                    onBoardFragment.viewModel.close();
                    return;
                }
                onBoardFragment.viewPager.setCurrentItem(next);
                OnBoardFragment.logEventForPage(next);
                return;
            case 19:
                ((BillingProxy) this.sink).startConnection();
                return;
            case 20:
                ((BillingErrorListener) this.sink).reloadProducts();
                return;
            case 22:
                PopupFragment.MessagePopupFragment messagePopupFragment = (PopupFragment.MessagePopupFragment) this.sink;
                // isAdded is checked first, so requireActivity is never reached for a detached
                // fragment. The dismiss is also skipped while the activity is finishing.
                if (messagePopupFragment.isAdded() && !messagePopupFragment.requireActivity().isFinishing()) {
                    messagePopupFragment.dismiss();
                    return;
                }
                return;
            case 23:
                ((EmailPromptDialog) this.sink).onConfirm.invoke();
                ((EmailPromptDialog) this.sink).dismiss();
                return;
        }
    }
}
