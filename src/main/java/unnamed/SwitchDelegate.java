/*
 * Serves as one callback object for three unrelated events, each acting on the single held target.
 * Side-menu item clicks open deep links in the main activity, push nested menu pages, show prompts
 * or launch an external page. A QR scan result shows a confirmation popup. A purchase query result
 * restores, acknowledges or reports purchases through the billing object. Each callback casts
 * target to the type it needs, so the creator must pair the target with the callback that will
 * fire.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SwitchDelegate implements PurchasesResponseListener, AfterDismissCallback {
    public final int type;
    /**
     * Cast differently per callback: SideMenuFragment2 in onAction, FragmentActivity in onQRRead,
     * BillingProxy in onQueryPurchasesResponse; a mismatched target throws ClassCastException at
     * the first cast.
     */
    public final Object target;
    
    public SwitchDelegate(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAction(final String item) {
        // The fragment, its side menu and its activity are fetched before matching so every branch
        // below can share them; requireActivity throws if the fragment is detached.
        final SideMenuFragment2 sideMenuFragment2 = (SideMenuFragment2)this.target;
        final SideMenuFragment sideMenu = sideMenuFragment2.sideMenu;
        final FragmentActivity mainActivity = sideMenuFragment2.requireActivity();
        // The click is logged before matching, so unknown item names are still recorded but do
        // nothing else.
        EventLogger.logEvent("SIDE_MENU_ITEM_CLICKED", new Object[] { "Item", item });
        // Matching ignores case, so "login" and "LOGIN" both take this branch; the deep-link
        // branches close the whole side menu once the main activity is asked to open the link.
        if (item.equalsIgnoreCase("LOGIN")) {
            final BaseApplication application = (BaseApplication)mainActivity.getApplication();
            BaseApplication.requireInstance();
            application.openMainActivity(mainActivity, "colorize://login", true);
            sideMenu.dismiss();
        }
        if (item.equalsIgnoreCase("UPGRADE")) {
            final BaseApplication application = (BaseApplication)mainActivity.getApplication();
            BaseApplication.requireInstance();
            application.openMainActivity(mainActivity, "colorize://subscribe?SIDEMENU", true);
            sideMenu.dismiss();
        }
        if (item.equalsIgnoreCase("EXTENSION")) {
            final BaseApplication application = (BaseApplication)mainActivity.getApplication();
            BaseApplication.requireInstance();
            application.openMainActivity(mainActivity, "colorize://subscribe?ADD_EXTENSION", true);
            sideMenu.dismiss();
        }
        // Page branches navigate inside the menu and pass the menu along without dismissing it, so
        // the user stays in the side menu.
        if (item.equalsIgnoreCase("HELP")) {
            sideMenuFragment2.navigate(new HelpSupportFragment(sideMenu));
        }
        if (item.equalsIgnoreCase("FEEDBACK")) {
            PromptUtils.showRateUsDialog(sideMenuFragment2.requireActivity(), "Menu");
        }
        if (item.equalsIgnoreCase("SETTINGS")) {
            BaseApplication.instance.getClass();
            BaseApplication.instance.getClass();
            sideMenuFragment2.navigate(new SettingsFragment(sideMenu));
        }
        if (item.equalsIgnoreCase("ELITE")) {
            BaseApplication.instance.getClass();
        }
        if (item.equalsIgnoreCase("DESKTOP")) {
            PromptUtils.showQrReaderPrompt(sideMenuFragment2.requireActivity(), false);
        }
        if (item.equalsIgnoreCase("LICENSE")) {
            sideMenuFragment2.navigate(new LicensesFragment(sideMenu));
        }
        if (item.equalsIgnoreCase("FB_PAGE")) {
            EventLogger.logEvent("VISIT_FB_PAGE");
            // Defaults to the web page; the app-specific link replaces it only when the installed
            // Facebook app is new enough.
            String url = "https://www.facebook.com/examplepage";
            final PackageManager packageManager = mainActivity.getPackageManager();
            try {
                // Newer Facebook apps can open the page directly
                if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                    url = "fb://facewebmodal/f?href=https://www.facebook.com/examplepage";
                }
            }
            catch (Exception ex) {
            }
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        if (item.equalsIgnoreCase("SIGNUP")) {
            final FragmentActivity baseActivity = (BaseActivity)sideMenuFragment2.getActivity();
            // The activity is cast to BaseActivity here, so this branch needs the menu to live in
            // a BaseActivity.
            final EmailPromptDialog emailPromptDialog = new EmailPromptDialog(R.drawable.main_mail_register, "Want updates on this library?", "Add your email to hear from us, receive updates when new photos are added, and more.", "Cancel", "SIDEMENU", new MailPromptCallback(13, baseActivity), null);
            final FragmentManager supportFragmentManager = baseActivity.getSupportFragmentManager();
            supportFragmentManager.getClass();
            emailPromptDialog.show(supportFragmentManager, "MAIL_PROMPT");
        }
        // Only MAIL and CHAT are chained with else; every other check runs on its own, though an
        // item name can match only one of them.
        if (item.equalsIgnoreCase("MAIL")) {
            PromptUtils.sendSupportEmail(mainActivity, false);
        }
        else if (item.equalsIgnoreCase("CHAT")) {
            PromptUtils.showContactUsPrompt(sideMenuFragment2.requireActivity());
        }
    }

    /**
     * Kind 10, the QR reader's callback (target the activity): a scan signed the computer in, so a
     * popup tells the user where the photos are.
     */
    public void onQRRead(final boolean bypassCredentials) {
        if (bypassCredentials) {
            new PopupFragment.MessagePopupFragment(R.drawable.main_done, "QR code scanned!<br>Go to see your photos on your computer. Please allow a few seconds for the page to load.").showIn((FragmentActivity)this.target);
        }
    }

    @Override
    public void onQueryPurchasesResponse(final BillingResult billingResult, final List list) {
        final BillingProxy billingManager = (BillingProxy)this.target;
        // Zero is the billing library's OK code; any other code skips the list and is logged with
        // its debug message.
        final int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                final Purchase purchase = (Purchase)iterator.next();
                // Pending purchases are skipped entirely; they are neither acknowledged nor
                // reported.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                    // With subscriptions enabled, only purchases that contain the pending
                    // product's id are handled, and none at all when no product is pending.
                    if (billingManager.subscriptionsEnabled) {
                        if (billingManager.pendingProduct == null || !purchase.getProducts().contains(billingManager.pendingProduct.details.getProductId())) {
                            continue;
                        }
                        EventLogger.logEvent("SUBSCRIPTION_RESTORED");
                        EventLogger.logEvent("SUBSCRIPTION_RESTORED_ACK", new Object[] { "Acknowledged", purchase.isAcknowledged() });
                    }
                    // An unacknowledged purchase is only acknowledged here; no listener is called
                    // for it from this loop.
                    if (!purchase.isAcknowledged()) {
                        billingManager.acknowledgePurchase(purchase);
                        continue;
                    }
                    final PurchaseListener purchaseListener = (billingManager.pendingListener != null) ? billingManager.pendingListener : billingManager.errorListener;
                    // Clearing the pending listener means it fires at most once per query: with
                    // two acknowledged purchases, the first goes to the pending listener and the
                    // second to errorListener.
                    billingManager.pendingListener = null;
                    purchaseListener.onPurchaseCompleted(purchase);
                }
            }
            return;
        }
        EventLogger.logEvent("SUBSCRIPTION_FAILED_RESTORE", new Object[] { "ResponseCode", responseCode, "Message", billingResult.getDebugMessage() });
    }
}
