/*
 * Robolectric tests for the profile page and related flows, each opened through a colorize deep
 * link after onboarding is finished. The helpers profile and addressForm wait until CloudUploader
 * reports a login, take the AccountView and check its starting state. Tests then type into fields
 * and click views found by tag. Results are read back from the server's user record via userOf,
 * from Prefs or from CloudUploader, and PurchaseTest.await polls where saving is asynchronous. The
 * cloud server and a local address service start once for the class, and PurchaseTest.endApp runs
 * after each test.
 */
package com.dordanor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.billingclient.api.StoreAccount;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AddressService;
import standin.CloudServer;
import unnamed.AccountView;
import unnamed.CloudUploader;
import unnamed.InheritorsDialog;
import unnamed.PopupFragment;
import unnamed.Prefs;
import unnamed.ScreenState;

/** The profile page and its cards, the inheritors add-on, a coupon and the shipping address form. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set once before any test runs and shared by all tests and helpers.
     */
    private static CloudServer server;

    @BeforeClass
    public static void server() throws java.io.IOException {
        server = AppLauncher.startServer();
        // Started once here, before any shipping address form is used.
        AddressService.startLocal();
    }

    @After
    public void endProcess() throws InterruptedException {
        PurchaseTest.endApp();
    }

    /**
     * Waits for CloudUploader to report a login before taking the view, then expects the
     * SHOW_ACCOUNT state.
     */
    private static AccountView profile() throws InterruptedException {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://profile");
        PurchaseTest.await(CloudUploader::isLoggedIn);
        AccountView view = PurchaseTest.account(activity);
        assertEquals(ScreenState.SHOW_ACCOUNT, view.state);
        return view;
    }

    @Test
    public void theProfileCardSavesTheName() throws Exception {
        AccountView view = profile();
        assertNotNull(view.currentScreen.findViewWithTag("INFO_TITLE"));
        assertNotNull(view.currentScreen.findViewWithTag("INHERITORS"));

        EditText firstName = (EditText) view.currentScreen.findViewWithTag("FIRST_NAME");
        // The field is clicked before typing, and dismissForm closes the edit. The info card's
        // last child is then expected to be a visible check badge, and clicking it saves.
        firstName.performClick();
        firstName.setText("Ruth");
        view.currentScreen.dismissForm();
        android.view.ViewGroup card = (android.view.ViewGroup) view.currentScreen.findViewWithTag("INFO_TITLE");
        android.view.View checkBadge = card.getChildAt(card.getChildCount() - 1);
        assertEquals(android.view.View.VISIBLE, checkBadge.getVisibility());
        checkBadge.performClick();

        String userId = Prefs.get("Cloud").getString("UserId", null);
        // The save is asynchronous, so the test polls the server record until FirstName is the
        // typed name.
        PurchaseTest.await(() -> "Ruth".equals(userOf(userId).optString("FirstName")));
    }

    @Test
    public void theProfileTextNamesTheApp() throws Exception {
        String text = texts(profile().currentScreen);
        // The page text is passed as the assertion message, so a failure shows it. The second
        // check makes sure no "{APP}" placeholder is left.
        assertTrue(text, text.contains("Enjoy Colorize and watch ads") && !text.contains("{APP}"));
    }

    /** The texts of the view and of all views in it. */
    private static String texts(android.view.View view) {
        // Depth-first: a TextView adds its text and a newline, then each child of a ViewGroup is
        // visited in order. A group holding TextViews "A" and "B" yields A, newline, B, newline.
        StringBuilder out = new StringBuilder(view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() + "\n" : "");
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static org.json.JSONObject userOf(String userId) {
        return ServerUsers.user(server, userId);
    }

    private static InheritorsDialog inheritors(AccountView view) {
        view.currentScreen.findViewWithTag("INHERITORS").performClick();
        // Lets the fragment transaction run before the lookup. The lookup gives null if nothing
        // was added under the "Inheritors" tag.
        AppLauncher.idle();
        return (InheritorsDialog) view.activity.getSupportFragmentManager().findFragmentByTag("Inheritors");
    }

    @Test
    public void theInheritorsAddOnIsBoughtAndSaved() throws Exception {
        // The add-on is registered in the store before the profile opens, and its purchase is set
        // afterwards. The test waits for the dialog's priceProvider before filling in the form.
        StoreAccount.get(org.robolectric.RuntimeEnvironment.getApplication()).addProduct("android_lite_inheritors", 9990000L, "USD", null);
        AccountView view = profile();
        StoreAccount.get(view.activity).setPurchase("android_lite_inheritors");
        InheritorsDialog dialog = inheritors(view);
        PurchaseTest.await(() -> dialog.priceProvider != null);

        dialog.binding.person1.emailField.setText("heir@example.com");
        dialog.binding.confirmButton.performClick();

        String userId = Prefs.get("Cloud").getString("UserId", null);
        // The saved value is checked in URL-encoded form, with the @ of the address written as
        // %40.
        PurchaseTest.await(() -> userOf(userId).optString("VipInheritors").contains("heir%40example.com"));
    }

    @Test
    public void anInvalidInheritorEmailIsNotSaved() throws Exception {
        AccountView view = profile();
        InheritorsDialog dialog = inheritors(view);
        dialog.binding.person1.emailField.setText("heir@");

        // Called directly rather than through the confirm button. The bad address must bring up a
        // popup in the dialog's child fragments and leave VipInheritors empty on the server.
        dialog.submitInheritors();
        AppLauncher.idle();

        assertTrue(PopupFragment.isPopupVisible(dialog.getChildFragmentManager()));
        assertEquals("", userOf(Prefs.get("Cloud").getString("UserId", null)).optString("VipInheritors"));
    }

    @Test
    public void aCouponIsRedeemed() throws Exception {
        // The coupon is registered on the server before the redeem deep link shows the
        // COUPON_POPUP.
        server.addCoupon("WELCOME1", "FREE_SUBSCRIPTION_1_YEAR", 5, false);
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://redeem");
        PurchaseTest.await(CloudUploader::isLoggedIn);
        PopupFragment popup = (PopupFragment) activity.getSupportFragmentManager().findFragmentByTag("COUPON_POPUP");
        ((EditText) popup.getView().findViewById(R.id.coupon)).setText("WELCOME1");
        ((EditText) popup.getView().findViewById(R.id.email)).setText("carol@example.com");

        popup.getView().findViewById(R.id.okBtn).performClick();

        // Redeeming is confirmed when the code appears in the Prefs store looked up with null and
        // CloudUploader reports a subscription.
        PurchaseTest.await(() -> "WELCOME1".equals(Prefs.get(null).getString("CouponCode", null)));
        assertTrue(CloudUploader.isSubscribed());
    }

    private static AccountView addressForm() throws InterruptedException {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://filladdress?1");
        PurchaseTest.await(CloudUploader::isLoggedIn);
        AccountView view = PurchaseTest.account(activity);
        // The filladdress link must open the user details form. Name and mail are filled here, so
        // the tests only vary the address.
        assertEquals(ScreenState.USER_DETAILS, view.state);
        ((EditText) view.currentScreen.findViewWithTag("FIRST_NAME")).setText("Dan");
        ((EditText) view.currentScreen.findViewWithTag("LAST_NAME")).setText("Reed");
        ((EditText) view.currentScreen.findViewWithTag("MAIL")).setText("dan@example.com");
        return view;
    }

    /** The popup the address check answered with (the loading dialog before it is no PopupFragment). */
    private static PopupFragment popup(AccountView view) {
        // Returns the first visible PopupFragment, or null when there is none, so that callers can
        // poll with await until the address check has answered.
        for (androidx.fragment.app.Fragment f : view.fragmentManager.getFragments()) {
            if (f instanceof PopupFragment && f.isVisible()) {
                return (PopupFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aValidShippingAddressIsSaved() throws Exception {
        AccountView view = addressForm();
        ((EditText) view.currentScreen.findViewWithTag("ADDRESS_FIELD")).setText("1600 Main St, Springfield, IL 62701");
        view.currentScreen.findViewWithTag("DO_ENTER_SHIPPING_ADDRESS").performClick();

        PurchaseTest.await(() -> popup(view) != null);
        // popup is called again because await does not keep the lambda's result. Clicking OK on
        // the popup leads to the address being stored.
        popup(view).getView().findViewById(R.id.okBtn).performClick();

        PurchaseTest.await(CloudUploader::hasShippingAddress);
        // The stored address must contain the city that was typed.
        assertTrue(CloudUploader.getShippingAddress().contains("Springfield"));
    }

    @Test
    public void anUnverifiableAddressIsRefused() throws Exception {
        AccountView view = addressForm();
        ((EditText) view.currentScreen.findViewWithTag("ADDRESS_FIELD")).setText("somewhere");
        view.currentScreen.findViewWithTag("DO_ENTER_SHIPPING_ADDRESS").performClick();

        // Both conditions are needed, since getLatestAlertDialog is null until a dialog has been
        // shown. After the refusal no shipping address may be stored.
        PurchaseTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(CloudUploader.hasShippingAddress());
    }
}
