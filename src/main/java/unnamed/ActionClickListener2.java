package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Core.ColorAdjuster;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.Label;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * Runs one of several click actions chosen by the action code. The target and argument are cast to
 * whatever types the chosen branch expects.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final Object argument;
    public final Object target;
    public final int action;

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 6:
                PersonEditView holder8 = (PersonEditView) this.target;
                EditText nameEdit = (EditText) this.argument;
                // The name field is only revealed and filled while it is hidden. A second click
                // while it is visible does nothing, so typed text is kept.
                if (nameEdit.getVisibility() == View.GONE) {
                    nameEdit.setVisibility(View.VISIBLE);
                    nameEdit.setText(holder8.person.displayName);
                    return;
                }
                return;
            case 9:
                PlaceViewHolder holder7 = (PlaceViewHolder) this.target;
                MultiListAdapter adapter = (MultiListAdapter) this.argument;
                try {
                    PlaceSearchFragment placePickerFragment = (PlaceSearchFragment) adapter.source;
                    String placeId = holder7.prediction.getString("place_id");
                    Log.d("PlacePickerFragment", "fetchPlace: ");
                    Timer timer = new Timer();
                    // The timeout task fires after 500 ms, while the details fetch runs on its own
                    // thread. The timer is handed to the fetcher along with the place id.
                    timer.schedule(new PlaceTimeoutTask(2, placePickerFragment), 500L);
                    new Thread(new PlaceDetailsFetcher(placePickerFragment, placeId, timer)).start();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("PlacePickerFragment", "onClick: couldn't get place name and id from prediction json object", e);
                    return;
                }
            case 3:
                ClickHolder holder4 = (ClickHolder) this.target;
                androidx.fragment.app.i dialogFragment = (DialogFragmentHost) this.argument;
                holder4.listener.onClick(v);
                Dialog dialog = dialogFragment.k0;
                if (dialog instanceof ConfigDialog) {
                    // The value is read but not used
                    boolean enabled = ((ConfigDialog) dialog).getConfig().enabled;
                }
                // The wrapped listener runs before the dialog fragment is dismissed.
                dialogFragment.E(false, false);
                return;
            case 2:
                BenefitScreen benefitScreen = (BenefitScreen) this.target;
                ScreenVariant variant = (ScreenVariant) this.argument;
                AccountView dialog2 = benefitScreen.origin;
                androidx.fragment.app.y fragmentManager3 = benefitScreen.fragmentManager;
                ArrayList productDetails = benefitScreen.productDetails;
                // The dismissed flag makes repeated taps return early, including taps that land
                // within the 200 ms before the delayed task runs.
                if (benefitScreen.dismissed) {
                    return;
                }
                benefitScreen.dismissed = true;
                benefitScreen.postDelayed(new BenefitScreenTask(benefitScreen, 0), 200L);
                // When no load is pending or there are no product details, the click only closes
                // the screen.
                if (!benefitScreen.loadPending || productDetails.isEmpty()) {
                    return;
                }
                // An existing fragment tagged "PURCHASE" stops a second purchase dialog from being
                // stacked on top.
                if (fragmentManager3.D("PURCHASE") != null) {
                    return;
                }
                EventLogger.logEvent("SUBSCRIBE_BENEFITS2_STAGE2");
                // These variants buy the first SKU directly, so the skus list must be non-empty
                // here.
                if (variant == ScreenVariant.ADD_EXTENSION || variant == ScreenVariant.SPECIAL_OFFER) {
                    dialog2.purchaseProduct((String) benefitScreen.skus.get(0));
                    return;
                }
                new PurchaseDialogFragment(dialog2, productDetails, benefitScreen.skuIndex, false).J(fragmentManager3, "PURCHASE");
                return;
            case 0:
                AccountView holder3 = (AccountView) this.target;
                AccountState state = (AccountState) this.argument;
                // The origin is upper-cased first, so "forcelogin" in any case matches.
                if (state == AccountState.SHOW_BENEFITS && holder3.origin.toUpperCase().contains("FORCELOGIN")) {
                    holder3.dismissAccount();
                    return;
                } else if (holder3.closeButtonShown) {
                    holder3.dismissAccount();
                    return;
                } else {
                    holder3.onBackPressed();
                    return;
                }
            case 1:
                ActionMenuAdapter actionMenuAdapter = (ActionMenuAdapter) this.target;
                ActionItem actionItem = (ActionItem) this.argument;
                ActionGridLayout actionMenuView = actionMenuAdapter.owner;
                ItemsChangedListener itemsChangedListener = actionMenuView.selectionModel;
                // The selection is null when no selection model is set. Actions that don't require
                // a selection can still hand null to their callback.
                List selectedItems = itemsChangedListener != null ? itemsChangedListener.getItems() : null;

                // A selection-only action with nothing selected shows a hint instead of running.
                // If no BaseActivity can be found, the click is silently dropped.
                if (actionItem.requiresSelection && (selectedItems == null || selectedItems.isEmpty())) {
                    androidx.fragment.app.t fragmentActivity = null;
                    if (actionMenuView.getContext() instanceof BaseActivity) {
                        fragmentActivity = (BaseActivity) actionMenuView.getContext();
                    } else if (itemsChangedListener instanceof BaseActivity) {
                        fragmentActivity = (BaseActivity) itemsChangedListener;
                    }
                    if (fragmentActivity != null) {
                        PopupDialogFragment hintDialog = new PopupDialogs.MessagePopupFragment(0, "Select photos to continue");

                        hintDialog.J(fragmentActivity.getSupportFragmentManager(), "POPUP");
                        return;
                    }
                    return;
                } else if (actionItem.callback != null) {
                    actionItem.callback.onItemsReady(selectedItems);
                    return;
                } else {
                    return;
                }
            case 4:
                ColorizeBanner banner = (ColorizeBanner) this.target;
                PhotoItem photo = (PhotoItem) this.argument;
                EventLogger.logEvent("COLORIZE_DISMISS");
                List dismissedPhotos = Collections.singletonList(photo);
                // The directory is read but not used
                File cacheDir = ColorizeCache.directory;
                PhotoDeleter.deleteAll(dismissedPhotos);
                ColorizeCache.setPending(null);
                ColorizeListener colorizeListener = banner.listener;
                if (colorizeListener != null) {
                    colorizeListener.setActive(false);
                }
                return;
            case 7:
                SwatchAdapter swatchAdapter = (SwatchAdapter) this.target;
                View swatch = (View) this.argument;
                SwatchState state3 = swatchAdapter.state;
                View previouslySelectedView = state3.selectedView;
                // Only one swatch stays selected: the previous one is cleared before the new one
                // is marked.
                if (previouslySelectedView != null) {
                    previouslySelectedView.setSelected(false);
                }
                state3.selectedView = swatch;
                swatch.setSelected(true);
                SwatchCallback callback = state3.callback;
                if (callback != null) {
                    // The colour adjuster comes from the clicked view's tag, not from the swatch
                    // argument.
                    ColorAdjuster tag = (ColorAdjuster) v.getTag();
                    SinglePhotoActivity activity5 = callback.activity;
                    // The value is read but not used
                    int lightColor = SinglePhotoActivity.backgroundLightColor;
                    new Thread(new DispatchTask(17, activity5, tag, false)).start();
                    return;
                }
                return;
            case 8:
                FragmentHolder holder5 = (FragmentHolder) this.target;
                PendingProduct pendingProduct = (PendingProduct) this.argument;
                MagicMotionSharedViewModel viewModel = holder5.getViewModel();
                String sku = pendingProduct.details.sku;
                viewModel.events.dispatch(new ProductWindowDismissedEvent(sku));
                return;
            case 10:
                QrReaderDialog qrDialog = (QrReaderDialog) this.target;
                FlowStep menuItem = (FlowStep) this.argument;
                int i3 = QrReaderDialog.MEMO_VIEW_ID;
                EventLogger.logEvent("QR_OK_TAPPED");
                ((ConstraintLayout) menuItem.view).setVisibility(8);
                ImageAnalysisUseCase imageAnalysisUseCase = qrDialog.analysisUseCase;
                Executor executor2 = ExecutorFactory.create(BaseApplication.instance);
                // The use case lock is taken before the analyzer holder lock. Analyzer and
                // executor are swapped together under the inner lock.
                synchronized (imageAnalysisUseCase.lock) {
                    AnalyzerHolder analyzerHolder = imageAnalysisUseCase.analyzer;
                    AnalyzerTask analyzerTask = new AnalyzerTask(29, qrDialog);
                    synchronized (analyzerHolder.lock) {
                        analyzerHolder.analyzer = analyzerTask;
                        analyzerHolder.executor = executor2;
                    }
                    // Activate the use case only on the first subscription
                    if (imageAnalysisUseCase.owner == null) {
                        imageAnalysisUseCase.state = UseCaseState.ACTIVE;
                        imageAnalysisUseCase.start();
                    }
                    // The owner is set after the check, so start runs only when the use case had
                    // no owner before this click.
                    imageAnalysisUseCase.owner = qrDialog;
                }
                return;
            case 11:
                SideMenuHost holder2 = (SideMenuHost) this.target;
                Activity activity3 = (Activity) this.argument;
                BaseApplication.instance.openMainActivity(activity3, "colorize://profile", true);
                holder2.profileSection.onProfileOpened();
                return;
            case 5:
                BeforeAfterFragment holder6 = (BeforeAfterFragment) this.target;
                Size size = (Size) this.argument;
                holder6.prepareTexts();
                androidx.fragment.app.t activity = holder6.requireActivity();
                androidx.fragment.app.y fragmentManager4 = activity.getSupportFragmentManager();
                // The before and after URLs are downloaded in that order. The loading dialog is
                // shown before the download starts.
                List<String> urls2 = Arrays.asList(new String[]{holder6.beforeText, holder6.afterText});
                Handler handler2 = new Handler(Looper.getMainLooper());
                LoadingDialogs.showLoading(fragmentManager4);
                FileUploader.instance.downloadAll(urls2, new ColorizedDownloadCallback(activity, urls2, size, "colorized_by_example.png", handler2, fragmentManager4, "BEFOREAFTER"));
                return;
            default:
                Label label5 = (Label) this.target;
                ViewSwitcher viewSwitcher = (ViewSwitcher) this.argument;
                EventLogger.logEvent("ACCEPT_TERMS_OF_USE");
                new Handler().postDelayed(new DelayedAction(10), 1000L);
                // The fade-in delay is 500 ms on debuggable builds and 5000 ms otherwise.
                label5.postDelayed(new FadeInRunnable(label5, 0), !PromptUtils.isDebuggable() ? 5000L : 500L);
                viewSwitcher.setDisplayedChild(1);
                return;
        }
    }

    /**
     * The boolean is ignored, and the action is always 7 (swatch selection).
     */
    public ActionClickListener2(SwatchAdapter swatchAdapter, View view, boolean z) {
        this.action = 7;
        this.target = swatchAdapter;
        this.argument = view;
    }

    /**
     * The argument types must match the branch for this action, or onClick throws
     * ClassCastException. Unknown codes fall to the default branch, which expects a Label and a
     * ViewSwitcher.
     */
    public ActionClickListener2(int action, Object obj, Object obj2) {
        this.action = action;
        this.target = obj;
        this.argument = obj2;
    }
}
