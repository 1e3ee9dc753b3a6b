/*
 * Robolectric tests that drive the login screen of the account view. Each test opens the app at a
 * colorize deep link and takes the AccountView through PurchaseTest.account. It then starts a
 * background task or simulates taps, and polls with PurchaseTest.await until view.state shows the
 * expected screen. The class-wide cloud server holds the users and records sent messages, from
 * which lastCode reads one-time codes. Success is checked through the "UserId" stored in the
 * "Cloud" preferences and through CloudUploader.isLoggedIn. PurchaseTest.endApp tears the app down
 * after each test.
 */
package com.dordanor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.billingclient.api.StoreAccount;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.CloudServer;
import unnamed.AccountView;
import unnamed.CloudUploader;
import unnamed.EmailCheckTask;
import unnamed.PinEntryView;
import unnamed.PlanItem;
import unnamed.RunnableTask2;
import unnamed.ScreenState;

/** Logging in by e-mail and password, by e-mail code, by phone code and with Google; signing up with Google; a malformed or empty e-mail is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static CloudServer server;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    @After
    public void endProcess() throws InterruptedException {
        // JUnit runs @After methods after each test, also after a failing one.
        PurchaseTest.endApp();
    }

    /**
     * Finishes onboarding, opens the login deep link and fails the test at once unless the view
     * starts in the LOGIN state.
     */
    private static AccountView loginScreen() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://login");
        AccountView view = PurchaseTest.account(activity);
        assertEquals(ScreenState.LOGIN, view.state);
        return view;
    }

    /** The last code the server sent to this address or number. */
    private static String lastCode(String to) {
        // Only the newest message counts. If nothing was sent to the recipient, get(-1) throws.
        List<JSONObject> messages = server.messagesTo(to);
        // Every non-digit is stripped and the remaining digits are joined, so a body "Code:
        // 482913" gives "482913". Any other digit in the body would end up in the code too, and a
        // missing Body gives an empty code through optString.
        return messages.get(messages.size() - 1).optString("Body").replaceAll("\\D", "");
    }

    /** Types the code into the code screen's PIN field, as the user does. */
    private static void typeCode(AccountView view, String code) {
        // Each character goes into its own box, in order. The code must not be longer than the
        // list of digit boxes, or get(i) throws.
        PinEntryView pin = (PinEntryView) view.currentScreen.findViewWithTag("LOGIN_OTP");
        for (int i = 0; i < code.length(); i++) {
            pin.digits.get(i).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void withEmailAndPassword() throws Exception {
        // The user has a password and no phone, and the e-mail check is expected to lead to the
        // password screen.
        String userId = ServerUsers.addUser(server, "ann@example.com", null, "secret7");
        AccountView view = loginScreen();
        view.email = "ann@example.com";
        // The check runs on its own thread while the test thread polls the view's state.
        new Thread(new EmailCheckTask(view, view.email, 0)).start();
        PurchaseTest.await(() -> view.state == ScreenState.GIVE_PASSWORD);

        ((EditText) view.currentScreen.findViewWithTag("PASSWORD")).setText("secret7");
        // With the password typed, the login button sends the login. The test then waits for
        // SHOW_ACCOUNT.
        view.currentScreen.findViewWithTag("DO_LOGIN").performClick();

        PurchaseTest.await(() -> view.state == ScreenState.SHOW_ACCOUNT);
        assertTrue(CloudUploader.isLoggedIn());
        // The stored id must be the one the server returned when the user was added.
        assertEquals(userId, unnamed.Prefs.get("Cloud").getString("UserId", null));
    }

    @Test
    public void withAnEmailCode() throws Exception {
        // With no password set, the same e-mail check is expected to end on the code screen, and a
        // code is sent to the address.
        String userId = ServerUsers.addUser(server, "bob@example.com", null, null);
        AccountView view = loginScreen();
        view.email = "bob@example.com";
        new Thread(new EmailCheckTask(view, view.email, 0)).start();
        PurchaseTest.await(() -> view.state == ScreenState.GIVE_OTP);

        typeCode(view, lastCode("bob@example.com"));

        PurchaseTest.await(() -> view.state == ScreenState.SHOW_ACCOUNT);
        assertEquals(userId, unnamed.Prefs.get("Cloud").getString("UserId", null));
    }

    @Test
    public void withAPhoneCode() throws Exception {
        String userId = ServerUsers.addUser(server, null, "+12025550143", null);
        AccountView view = loginScreen();
        // The task is given a region and a national number, not the full international form the
        // user was added under.
        new Thread(new RunnableTask2(view, "US", "2025550143", 1)).start();
        PurchaseTest.await(() -> view.state == ScreenState.GIVE_OTP);

        // The code is looked up under view.phoneNumber, the number as the view holds it after the
        // task, so that must match the recipient the server recorded.
        typeCode(view, lastCode(view.phoneNumber));

        PurchaseTest.await(() -> view.state == ScreenState.SHOW_ACCOUNT);
        assertEquals(userId, unnamed.Prefs.get("Cloud").getString("UserId", null));
    }

    /** Taps the screen's Google button and answers the sign-in screen with this account, as the user does. */
    private static void signInWithGoogle(AccountView view, String mail) {
        // Taps the button, takes the intent the activity started for a result and feeds it back
        // with RESULT_OK and a sign-in answer for the given mail, so the activity's result
        // handling runs.
        view.currentScreen.findViewWithTag("LOGIN_GOOGLE").performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(view.activity).getNextStartedActivityForResult();
        shadowOf(view.activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                GoogleSignIn.answerSignIn(signIn.intent, mail, "Dee", "Lane"));
    }

    @Test
    public void withGoogle() throws Exception {
        String userId = ServerUsers.addGoogleUser(server, "dee@example.com");
        AccountView view = loginScreen();

        signInWithGoogle(view, "dee@example.com");

        // No screen state is awaited here. The test waits until the stored user id equals the
        // server's Google user.
        PurchaseTest.await(() -> userId.equals(unnamed.Prefs.get("Cloud").getString("UserId", null)));
        assertTrue(CloudUploader.isLoggedIn());
    }

    @Test
    public void aBuyerSignsUpWithGoogle() throws Exception {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://subscribe?TopCard");
        AccountView view = PurchaseTest.account(activity);
        // The plan list must have finished loading before the plan at skuIndex is read.
        PurchaseTest.await(() -> view.benefitsView.loadPending);
        PlanItem plan = (PlanItem) view.benefitsView.productDetails.get(view.benefitsView.skuIndex);
        // The store purchase for the plan is set, and its token is registered with the server for
        // that product before the purchase is made.
        server.confirmStorePurchase(StoreAccount.get(activity).setPurchase(plan.productId).getPurchaseToken(), plan.productId, 365);
        PurchaseTest.buy(activity, view);
        PurchaseTest.await(() -> view.state == ScreenState.SIGNUP);

        signInWithGoogle(view, "eve@example.com");

        PurchaseTest.await(() -> view.state == ScreenState.AFTER_SIGNUP);
        String userId = unnamed.Prefs.get("Cloud").getString("UserId", null);
        // Polls until the server record holds a non-empty GoogleIDToken, because optString gives
        // an empty string while the field is absent.
        PurchaseTest.await(() -> !ServerUsers.user(server, userId).optString("GoogleIDToken").isEmpty());
        assertEquals("eve@example.com", ServerUsers.user(server, userId).optString("GoogleMail"));
    }

    @Test
    public void aDeleteInAFilledCodeBoxClearsOnlyItsDigit() throws Exception {
        AccountView view = loginScreen();
        // A new PIN view is built by itself, without the code screen.
        PinEntryView pin = new PinEntryView(view.activity);
        for (int i = 0; i < 6; i++) {
            pin.digits.get(i).setText(String.valueOf(i + 1));
        }
        EditText last = pin.digits.get(5);
        // Puts the cursor after the single digit in the last box, so the key press has a digit to
        // delete.
        last.setSelection(1);
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

        // The boxes hold 1 to 6. DEL removes only the 6, so getCode joins the rest into 12345 and
        // leaves every other box unchanged.
        assertEquals("12345", pin.getCode());
    }

    @Test
    public void aMalformedEmailIsRefused() {
        AccountView view = loginScreen();
        // Called directly with an address that has no top-level domain. idle runs the pending
        // main-thread work so that the alert is shown before it is checked.
        AccountView.loginWithEmail(view.activity, null, null, "ann@example", "COUPON", false, true);
        AppLauncher.idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anEmptyLoginEmailIsRefused() {
        AccountView view = loginScreen();
        // Fires the e-mail login action with the field never filled. After the refusal the field
        // value must still be null.
        view.handleAction("LOGIN_MAIL");
        AppLauncher.idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(view.currentScreen.getFieldValue("LOGIN_MAIL"));
    }
}
