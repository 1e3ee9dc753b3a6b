/*
 * A single click listener serves many screens: the int given to the constructor picks a branch of
 * onClick, and the two Object fields are cast to whatever that branch expects. A caller must
 * therefore pair each action code with matching target and argument types, or the cast throws
 * ClassCastException at click time. The branches cover QR scanning, revealing a name editor,
 * fetching place details on a background thread, a purchase step after a benefits screen, closing
 * or stepping back from an account view, running an action menu item on the selected items, and
 * opening the profile from a side menu. Accepting the terms of use is the default branch.
 */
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.Core.ColorAdjuster;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.Label;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Executor;

import org.json.JSONException;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Unchecked until a click arrives; the concrete type depends entirely on action.
     */
    public final Object argument;
    public final Object target;
    public final int action;

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 10: {
                // The QR reader's OK: the tutorial goes away and the camera frames are scanned.
                QrReaderDialog qrDialog = (QrReaderDialog) this.target;
                QrReaderBinding binding = (QrReaderBinding) this.argument;
                EventLogger.logEvent("QR_OK_TAPPED");
                binding.tutorial.setVisibility(View.GONE);
                // Before the camera is bound there is no analysis yet; binding starts it.
                if (qrDialog.analysisUseCase != null) {
                    qrDialog.analysisUseCase.setAnalyzer(androidx.core.content.ContextCompat.getMainExecutor(BaseApplication.instance), qrDialog);
                }
                return;
            }
            case 6:
                PersonEditView personView = (PersonEditView) this.target;
                EditText nameEdit = (EditText) this.argument;
                // Only the first click reveals the editor and fills it with the person's current
                // name; once it is visible, later clicks do nothing, so text being typed is not
                // overwritten.
                if (nameEdit.getVisibility() == View.GONE) {
                    nameEdit.setVisibility(View.VISIBLE);
                    nameEdit.setText(personView.person.name);
                    return;
                }
                return;
            case 9:
                PlaceViewHolder placeHolder = (PlaceViewHolder) this.target;
                MultiListAdapter adapter = (MultiListAdapter) this.argument;
                try {
                    PlaceSearchFragment placePickerFragment = (PlaceSearchFragment) adapter.source;
                    // getString throws JSONException when place_id is absent, which goes to the
                    // catch and skips both the timer and the fetch.
                    String placeId = placeHolder.place.getString("place_id");
                    Log.d("PlacePickerFragment", "fetchPlace: ");
                    Timer timer = new Timer();
                    // The 500 ms task is queued before the fetch thread starts, so it is scheduled
                    // whatever the thread does; the same timer is handed to the fetcher.
                    timer.schedule(new ClearRunnable(placePickerFragment, 2), 500L);
                    new Thread(new PlaceDetailsFetcher(placePickerFragment, placeId, timer)).start();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("PlacePickerFragment", "onClick: couldn't get place name and id from prediction json object", e);
                    return;
                }
            case 2:
                BenefitScreen benefitScreen = (BenefitScreen) this.target;
                ScreenVariant variant = (ScreenVariant) this.argument;
                AccountView dialog2 = benefitScreen.origin;
                FragmentManager fragmentManager3 = benefitScreen.fragmentManager;
                ArrayList productDetails = benefitScreen.productDetails;
                // The dismissed flag lets this branch run once; a second tap returns before
                // posting another close task or opening a second purchase.
                if (benefitScreen.dismissed) {
                    return;
                }
                benefitScreen.dismissed = true;
                benefitScreen.postDelayed(new BenefitScreenTask(benefitScreen, 0), 200L);
                // The tap always closes the screen, but it only goes on to a purchase when a load
                // was pending and product details exist.
                if (!benefitScreen.loadPending || productDetails.isEmpty()) {
                    return;
                }
                // An existing PURCHASE fragment means a purchase flow is already showing, so no
                // second one is stacked on it.
                if (fragmentManager3.findFragmentByTag("PURCHASE") != null) {
                    return;
                }
                EventLogger.logEvent("SUBSCRIBE_BENEFITS2_STAGE2");
                // These two variants buy the first entry of skus directly with no dialog; every
                // other variant opens the chooser at skuIndex.
                if (variant == ScreenVariant.ADD_EXTENSION || variant == ScreenVariant.SPECIAL_OFFER) {
                    dialog2.purchaseProduct((String) benefitScreen.skus.get(0));
                    return;
                }
                new PurchaseDialogFragment(dialog2, productDetails, benefitScreen.skuIndex, false).show(fragmentManager3, "PURCHASE");
                return;
            case 0:
                AccountView accountView = (AccountView) this.target;
                ScreenState state = (ScreenState) this.argument;
                // With SHOW_BENEFITS and an origin such as "forceLogin_start", upper-casing gives
                // "FORCELOGIN_START", so the view closes instead of stepping back; Locale.ROOT
                // keeps the upper-casing independent of the device language.
                if (state == ScreenState.SHOW_BENEFITS && accountView.origin.toUpperCase(Locale.ROOT).contains("FORCELOGIN")) {
                    accountView.dismissAccount();
                    return;
                } else if (accountView.closeButtonShown) {
                    accountView.dismissAccount();
                    return;
                } else {
                    accountView.handleBack();
                    return;
                }
            case 1:
                ActionMenuAdapter actionMenuAdapter = (ActionMenuAdapter) this.target;
                ActionItem actionItem = (ActionItem) this.argument;
                ActionGridLayout actionMenuView = actionMenuAdapter.owner;
                ItemsChangedListener itemsChangedListener = actionMenuView.selectionModel;
                // A missing selection model gives a null list, which the next check treats the
                // same as an empty selection.
                List selectedItems = itemsChangedListener != null ? itemsChangedListener.getSelectedItems() : null;

                // Items that need a selection show a hint instead of running; the activity comes
                // from the view's context first, then from the selection model, and if neither is
                // a BaseActivity the tap is dropped without feedback.
                if (actionItem.requiresSelection && (selectedItems == null || selectedItems.isEmpty())) {
                    FragmentActivity fragmentActivity = null;
                    if (actionMenuView.getContext() instanceof BaseActivity) {
                        fragmentActivity = (BaseActivity) actionMenuView.getContext();
                    } else if (itemsChangedListener instanceof BaseActivity) {
                        fragmentActivity = (BaseActivity) itemsChangedListener;
                    }
                    if (fragmentActivity != null) {
                        PopupDialogFragment hintDialog = new PopupFragment.MessagePopupFragment(0, "Select photos to continue");

                        hintDialog.show(fragmentActivity.getSupportFragmentManager(), "POPUP");
                        return;
                    }
                    return;
                } else if (actionItem.callback != null) {
                    actionItem.callback.onItemsReady(selectedItems);
                    return;
                } else {
                    return;
                }
            case 11:
                SideMenuFragment2 sideMenuFragment = (SideMenuFragment2) this.target;
                Activity activity = (Activity) this.argument;
                BaseApplication.instance.openMainActivity(activity, "colorize://profile", true);
                // The side menu is dismissed only after the navigation call has returned.
                sideMenuFragment.sideMenu.dismiss();
                return;
            default:
                // Every action code not matched above ends up here, not just one, and the casts
                // assume a Label and a ViewSwitcher.
                Label label = (Label) this.target;
                ViewSwitcher viewSwitcher = (ViewSwitcher) this.argument;
                EventLogger.logEvent("ACCEPT_TERMS_OF_USE");
                // A no-argument Handler binds to the calling thread's looper, which for a click is
                // the main thread.
                new Handler().postDelayed(new IndexedRunnable(10), 1000L);
                // The label fades in after 5000 ms in a normal build and after 500 ms when the app
                // is debuggable.
                label.postDelayed(new FadeInRunnable(label, 0), !PromptUtils.isDebuggable() ? 5000L : 500L);
                // Index 1 is the second child, so the switcher must hold at least two views.
                viewSwitcher.setDisplayedChild(1);
                return;
        }
    }

    /**
     * Nothing is validated here; a wrong pairing of action and objects shows up only when the view
     * is clicked.
     */
    public ActionClickListener2(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }
}
