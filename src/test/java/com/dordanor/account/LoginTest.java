package com.dordanor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.CloudServer;
import unnamed.AccountView;
import unnamed.CloudUploader;
import unnamed.EmailCheckTask;
import unnamed.PinEntryView;
import unnamed.RunnableTask2;
import unnamed.ScreenState;

/** Logging in by e-mail and password, by e-mail code and by phone code; a malformed e-mail is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static CloudServer server;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    @Before
    public void freshProcess() {
        PurchaseTest.newProcess();
    }

    private static AccountView loginScreen() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://login");
        AccountView view = PurchaseTest.account(activity);
        assertEquals(ScreenState.LOGIN, view.state);
        return view;
    }

    /** The last code the server sent to this address or number. */
    private static String lastCode(String to) {
        List<JSONObject> messages = server.messagesTo(to);
        return messages.get(messages.size() - 1).optString("Body").replaceAll("\\D", "");
    }

    /** Types the code into the code screen's PIN field, as the user does. */
    private static void typeCode(AccountView view, String code) {
        PinEntryView pin = (PinEntryView) view.currentScreen.findViewWithTag("LOGIN_OTP");
        for (int i = 0; i < code.length(); i++) {
            pin.digits.get(i).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void withEmailAndPassword() throws Exception {
        String userId = ServerUsers.addUser(server, "ann@example.com", null, "secret7");
        AccountView view = loginScreen();
        view.email = "ann@example.com";
        new Thread(new EmailCheckTask(view, view.email, 0)).start();
        PurchaseTest.await(() -> view.state == ScreenState.GIVE_PASSWORD);

        ((EditText) view.currentScreen.findViewWithTag("PASSWORD")).setText("secret7");
        view.currentScreen.findViewWithTag("DO_LOGIN").performClick();

        PurchaseTest.await(() -> view.state == ScreenState.SHOW_ACCOUNT);
        assertTrue(CloudUploader.isLoggedIn());
        assertEquals(userId, unnamed.Prefs.get("Cloud").getString("UserId", null));
    }

    @Test
    public void withAnEmailCode() throws Exception {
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
        new Thread(new RunnableTask2(view, "US", "2025550143", 1)).start();
        PurchaseTest.await(() -> view.state == ScreenState.GIVE_OTP);

        typeCode(view, lastCode(view.phoneNumber));

        PurchaseTest.await(() -> view.state == ScreenState.SHOW_ACCOUNT);
        assertEquals(userId, unnamed.Prefs.get("Cloud").getString("UserId", null));
    }

    @Test
    public void aMalformedEmailIsRefused() {
        AccountView view = loginScreen();
        AccountView.loginWithEmail(view.activity, null, null, "ann@example", "COUPON", false, true);
        AppLauncher.idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anEmptyLoginEmailIsRefused() {
        AccountView view = loginScreen();
        view.handleAction("LOGIN_MAIL");
        AppLauncher.idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(view.currentScreen.getFieldValue("LOGIN_MAIL"));
    }
}
