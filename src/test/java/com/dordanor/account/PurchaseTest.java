/*
 * Robolectric tests of the upgrade flow, driven through the launched app. Most tests finish
 * onboarding, launch the main activity with the subscribe link, wait in await until the upgrade
 * screen has its plans, then tap through buy and read the outcome from CloudUploader or Prefs. One
 * CloudServer is started for the whole class and shared by every test. Tests first tell it or the
 * store what to answer (confirmStorePurchase, setPurchase, ServerUsers) so the answer is ready
 * when the app's background check reaches it. endApp runs after each test and joins the app's
 * named background threads before the process ends, because all tests share one JVM.
 */
package com.dordanor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreAccount;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import unnamed.AccountView;
import unnamed.CloudUploader;
import unnamed.Feature;
import unnamed.PlanItem;
import unnamed.PopupFragment;
import unnamed.Prefs;
import unnamed.ScreenState;
import unnamed.SideMenuFragment;

/** The upgrade screen: the shot limit that locks saving, buying a plan, an unpaid plan and restoring one. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Tests register purchases and users on this server before the app acts, and ServerUsers reads
     * its records.
     */
    private static CloudServer server;

    @BeforeClass
    public static void server() {
        // Started once for the class. Every test's app talks to this same instance.
        server = AppLauncher.startServer();
    }

    @After
    public void endProcess() throws InterruptedException {
        endApp();
    }

    /**
     * Ends the test's app: its named server threads (purchase check, profile update) finish first, so that
     * they can't write into the next test's app (Robolectric keeps one JVM); then AppLauncher's end.
     */
    static void endApp() throws InterruptedException {
        // Thread.getAllStackTraces gives a snapshot of the live threads, so only threads already
        // running at this point are joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.equals("PurchaseVerify") || name.equals("updateUserDetails") || name.equals("RegisterGoogleToken")) {
                // Waits at most 5000 ms for each matching thread. A thread still running after
                // that is not waited for again.
                thread.join(5000L);
            }
        }
        // Comes after the joins, so a joined thread has finished before the process state it
        // writes into is ended.
        AppLauncher.endProcess();
    }

    /**
     * Returns the view of the dialog tagged "ACCOUNT", or null when no fragment has that tag.
     */
    static AccountView account(FragmentActivity activity) {
        // Idling first commits any pending fragment transaction, so a dialog that is just being
        // shown is found.
        AppLauncher.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT");
        return dialog == null ? null : (AccountView) dialog.getView();
    }

    /** Runs the main looper until the condition holds (background server calls post their results to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of idling and a 25 ms sleep, which is about 400 × 25 ms = 10 s of
        // sleeping before giving up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppLauncher.idle();
            Thread.sleep(25);
        }
        // A condition that never holds ends the wait as an assertion failure, not as a silent
        // pass.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the upgrade screen by its link and waits until its plans are loaded from the store. */
    private static AccountView benefits(ColorizeMainActivity activity) throws InterruptedException {
        AccountView view = account(activity);
        // The subscribe link must open the account dialog in the benefits state. Checking it here
        // gives a clear failure before the wait.
        assertEquals(ScreenState.SHOW_BENEFITS, view.state);
        // Polls the view's loadPending flag. Callers read productDetails and skuIndex from the
        // view right after this returns.
        await(() -> view.benefitsView.loadPending);
        return view;
    }

    /** Taps the upgrade screen's button, then "Continue" in the plan dialog; returns the plan bought. */
    static String buy(ColorizeMainActivity activity, AccountView view) {
        // The chosen plan is the productDetails entry at skuIndex. It is read before the click,
        // and its productId is what subscribe registers with the store and the server.
        PlanItem plan = (PlanItem) view.benefitsView.productDetails.get(view.benefitsView.skuIndex);
        view.benefitsView.confirmButton.performClick();
        AppLauncher.idle();
        // The confirm button shows a dialog tagged "PURCHASE". The idle above commits it so it can
        // be found.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PURCHASE");
        // Continue hands the purchase to the store. Its outcome depends on what the test set in
        // StoreAccount beforehand: setPurchase, setOwnedPurchase, or nothing.
        dialog.getView().findViewById(R.id.continueBtn).performClick();
        AppLauncher.idle();
        return plan.productId;
    }

    /** Opens Help & Support, then Manage, from the side menu (by its link); returns the plan rows of the popup. */
    private static LinearLayout managePlans(ColorizeMainActivity activity) {
        // The deep link opens the side menu, and the idle commits its fragment.
        activity.handleDeepLink("colorize://sidemenu");
        AppLauncher.idle();
        SideMenuFragment menu = (SideMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("SideMenu");
        // HELP must be clicked first. MANAGE is looked up in the container only after the idle has
        // committed the page that HELP opens.
        for (String item : new String[] {"HELP", "MANAGE"}) {
            menu.getChildFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewWithTag(item).performClick();
            AppLauncher.idle();
        }
        // The popup's mediaView holds the plan rows, one child per plan.
        return (LinearLayout) ((PopupFragment) activity.getSupportFragmentManager().findFragmentByTag("MANAGE_SUBSCRIPTION")).mediaView;
    }

    @Test
    public void savingLocksOnlyFromTheShotLimitOn() {
        AppLauncher.finishOnboarding();
        // A null link launches to the home screen with no screen opened.
        AppLauncher.launch(null);
        // With 9 shots saving is still free. At 10 it locks, so the limit starts at the tenth
        // shot.
        Prefs.get(null).putInt(9, "ShotsCount");
        assertFalse(AccountView.isFeatureLocked(Feature.SAVE));
        Prefs.get(null).putInt(10, "ShotsCount");
        assertTrue(AccountView.isFeatureLocked(Feature.SAVE));
    }

    /** Buys the upgrade screen's plan, paid in the store (the test's own call) and confirmed by the server. */
    private static ColorizeMainActivity subscribe() throws Exception {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://subscribe?TopCard");
        AccountView view = benefits(activity);
        PlanItem plan = (PlanItem) view.benefitsView.productDetails.get(view.benefitsView.skuIndex);
        // The store purchase is set before buy, so the store has a paid purchase and token for
        // this productId when Continue is tapped.
        Purchase paid = StoreAccount.get(activity).setPurchase(plan.productId);
        // The server learns this token and plan before the app asks, for 365 days. The manage test
        // derives its renewal date from that 365.
        server.confirmStorePurchase(paid.getPurchaseToken(), plan.productId, 365);

        buy(activity, view);

        // isSubscribed turns true only after the app's background check with the server. await
        // keeps the main looper running meanwhile.
        await(CloudUploader::isSubscribed);
        return activity;
    }

    @Test
    public void aPaidPlanUpgradesTheUser() throws Exception {
        subscribe();
        assertFalse(AccountView.isFeatureLocked(Feature.SAVE));
    }

    @Test
    public void theUpgradeScreensBulletsShowAHeadlineOverADetailLine() throws Exception {
        AppLauncher.finishOnboarding();
        AccountView view = benefits(AppLauncher.launch("colorize://subscribe?TopCard"));
        TextView bullet = view.benefitsView.findViewById(R.id.bullet_panel).findViewById(R.id.text);
        // The headline and the detail line are one text, split by a newline.
        assertEquals("Unlimited colorization and sharing\nto your device and computer", bullet.getText().toString());
    }

    @Test
    public void theUpgradeScreensButtonIsAFilledShapeThatGreysOutWhenDisabled() throws Exception {
        AppLauncher.finishOnboarding();
        TextView button = benefits(AppLauncher.launch("colorize://subscribe?TopCard")).benefitsView.confirmButton;
        // The colour of the shape the button shows in its current, enabled state.
        int fill = fill(button);
        // The text colour must differ from the fill.
        assertNotEquals(fill, button.getCurrentTextColor());
        button.setEnabled(false);
        // After disabling, getCurrent picks the disabled state's shape, whose colour must differ.
        assertNotEquals(fill, fill(button));
    }

    private static int fill(TextView button) {
        // getCurrent returns the drawable for the button's current state, so the result follows
        // setEnabled.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void theUpgradeScreensBillingNoteIsSmallerThanItsBullets() throws Exception {
        AppLauncher.finishOnboarding();
        LinearLayout panel = benefits(AppLauncher.launch("colorize://subscribe?TopCard")).benefitsView.findViewById(R.id.bullet_panel);
        // The billing note is the panel's first child, and the bullet text is found by its id.
        TextView note = (TextView) panel.getChildAt(0);
        assertTrue(note.getText().toString().startsWith("Recurring billing"));
        assertTrue(textSize(note) < textSize(panel.findViewById(R.id.text)));
    }

    /** The size the text's own style spans give it. */
    private static float textSize(TextView text) {
        TextPaint paint = new TextPaint();
        // Only spans over the first character count, starting from a new TextPaint's default size.
        // A size set on the TextView itself is not read.
        for (MetricAffectingSpan span : ((Spanned) text.getText()).getSpans(0, 1, MetricAffectingSpan.class)) {
            span.updateMeasureState(paint);
        }
        return paint.getTextSize();
    }

    @Test
    public void anUnpaidPlanLeavesTheUserFree() throws Exception {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://subscribe?TopCard");
        AccountView view = benefits(activity);

        // No purchase was set in the store, so Continue ends without a paid purchase.
        buy(activity, view);
        // There is no state change to wait for here, so a fixed pause plus an idle gives the
        // background check time before the check below.
        Thread.sleep(200);
        AppLauncher.idle();

        assertFalse(CloudUploader.isSubscribed());
    }

    @Test
    public void anEarlierPurchaseIsRestored() throws Exception {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://subscribe?TopCard");
        AccountView view = benefits(activity);
        PlanItem plan = (PlanItem) view.benefitsView.productDetails.get(view.benefitsView.skuIndex);
        // The store now reports the plan as already owned rather than newly bought. The server
        // confirms its token the same way as in subscribe.
        Purchase owned = StoreAccount.get(activity).setOwnedPurchase(plan.productId);
        server.confirmStorePurchase(owned.getPurchaseToken(), plan.productId, 365);

        buy(activity, view);

        await(CloudUploader::isSubscribed);
    }

    @Test
    public void aStoreSubscriberSeesThePlanUnderManageAndCancelsItInTheStore() throws Exception {
        ColorizeMainActivity activity = subscribe();
        // managePlans is opened only after BackupActivePlansInfo in the "Cloud" preferences is no
        // longer empty.
        await(() -> !Prefs.get("Cloud").getString("BackupActivePlansInfo", "").isEmpty());

        LinearLayout plans = managePlans(activity);

        // The store subscription is the only plan row.
        assertEquals(1, plans.getChildCount());
        String row = ((TextView) plans.getChildAt(0)).getText().toString();
        // The expected date is now plus 365 × 86,400,000 ms, that is 365 days, matching the
        // server's confirmation. It is formatted with the default locale's date format.
        assertTrue(row, row.contains("Google Play") && row.contains("renew on " + DateFormat.getDateInstance().format(new Date(System.currentTimeMillis() + 365 * 86400000L))));
        plans.getChildAt(0).performClick();
        // The click starts an activity. The shadow records its intent instead of opening it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.dordanor.colorize", store.getDataString());
    }

    @Test
    public void anOnlineMembershipIsCancelledUnderManage() throws Exception {
        // The user is made on the server as another device would make it, with a mail and password
        // and no phone.
        String userId = ServerUsers.addUser(server, "dee@example.com", null, "secret7");
        // The web membership is registered for that user, for 365 days, before the app logs in.
        server.confirmWebPurchase(userId, "paddle_colorize_yearly", 365);
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        // login runs on its own thread while await keeps the main looper running, so anything
        // login posts to the main thread can run.
        Thread login = new Thread(() -> {
            try {
                CloudUploader.instance.login("dee@example.com", "secret7", null, null, null, null, null);
            } catch (Exception e) {
                // A checked exception ends the login thread. The wait then ends, and isRenewable
                // decides the test.
                throw new IllegalStateException(e);
            }
        });
        login.start();
        await(() -> !login.isAlive());
        // Before cancelling, the membership renews.
        assertTrue(CloudUploader.isRenewable());

        LinearLayout plans = managePlans(activity);
        assertTrue(((TextView) plans.getChildAt(0)).getText().toString().contains("Cancel it here"));
        // The web membership's row cancels the plan itself rather than opening the store.
        plans.getChildAt(0).performClick();

        // Waits for the popup tagged "POPUP", which shows after the cancellation.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("POPUP") != null);   // "Done"
        // Cancelling stops renewal but leaves the user subscribed. The server's record marks that
        // plan as Cancelled.
        assertFalse(CloudUploader.isRenewable());
        assertTrue(CloudUploader.isSubscribed());
        assertTrue(ServerUsers.user(server, userId).getJSONObject("BackupPlansHeld").getJSONObject("paddle_colorize_yearly").getBoolean("Cancelled"));
    }
}
