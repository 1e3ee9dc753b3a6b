package com.dordanor.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.intercom.android.sdk.Intercom;
import unnamed.CloudUploader;
import unnamed.GenAiConsentFragment;
import unnamed.HelpSupportFragment;
import unnamed.LicensesFragment;
import unnamed.OnboardingDemoFragment;
import unnamed.PopupFragment;
import unnamed.Prefs;
import unnamed.PrefsSection;
import unnamed.PromptUtils;
import unnamed.SettingsFragment;
import unnamed.SharpyDemoFragment;
import unnamed.SideMenuFragment;
import unnamed.SideMenuFragment2;
import unnamed.WebViewController;

/** The side menu, its pages and prompts, and the settings, as the launched program shows them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Interrupts UploaderThread, waits up to about 5 s for app threads still at work, then resets
     * external storage, so no thread from this test writes into the next test's folder.
     */
    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }


    @BeforeClass
    public static void server() {
        AppLauncher.startServer();
    }

    /**
     * Runs the looper after the click, so a popup or page the click posts is in place when the
     * caller looks; a missing tag fails with the tag's name.
     */
    private static void tap(View root, String tag) {
        View view = root.findViewWithTag(tag);
        assertNotNull("no view tagged " + tag, view);
        view.performClick();
        AppLauncher.idle();
    }

    /**
     * The menu's current page is whatever fragment its child manager holds in fragment_container;
     * tapping an item there replaces it.
     */
    private static Fragment page(SideMenuFragment menu) {
        return menu.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The cast fails if the tag names some other fragment type, so use this only for popups.
     */
    private static PopupFragment popup(FragmentActivity activity, String tag) {
        PopupFragment popup = (PopupFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no popup " + tag, popup);
        return popup;
    }

    /** Taps OK on the popup shown under the tag. */
    private static void confirm(FragmentActivity activity, String tag) {
        popup(activity, tag).getBinding().okBtn.performClick();
        AppLauncher.idle();
    }

    private static SideMenuFragment openSideMenu() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://sidemenu");
        SideMenuFragment menu = (SideMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("SideMenu");
        assertNotNull(menu);
        return menu;
    }

    /**
     * Tests set messengerShown to false before acting, so a true value afterwards comes from that
     * action alone.
     */
    private static Intercom chat() {
        return Intercom.client();
    }

    @Test
    public void sideMenuOpensEachOfItsPages() {
        SideMenuFragment menu = openSideMenu();
        // The menu opened from the link starts on its item list, the SideMenuFragment2 page.
        assertTrue(page(menu) instanceof SideMenuFragment2);

        tap(page(menu).requireView(), "SETTINGS");
        assertTrue(page(menu) instanceof SettingsFragment);
        menu.isFullScreen();   // the back key: one page back
        AppLauncher.idle();
        tap(page(menu).requireView(), "HELP");
        assertTrue(page(menu) instanceof HelpSupportFragment);
        menu.isFullScreen();
        AppLauncher.idle();
        tap(page(menu).requireView(), "LICENSE");
        assertTrue(page(menu) instanceof LicensesFragment);
        menu.isFullScreen();
        AppLauncher.idle();
        assertTrue(page(menu) instanceof SideMenuFragment2);
        menu.isFullScreen();   // back on the first page closes the menu
        AppLauncher.idle();
        // Either state counts as closed: the removal may still be under way, or the menu may
        // already be gone.
        assertTrue(menu.isRemoving() || !menu.isAdded());
    }

    @Test
    public void sideMenuItemsOpenTheirScreensAndPrompts() {
        SideMenuFragment menu = openSideMenu();
        FragmentActivity activity = menu.requireActivity();
        View items = page(menu).requireView();
        // The items view from the first page stays in use for every tap, because each tap here
        // shows a popup over the page or starts an activity, not a new page.
        tap(items, "FEEDBACK");
        assertNotNull(popup(activity, "RATEUS"));
        tap(items, "SIGNUP");
        assertNotNull(popup(activity, "MAIL_PROMPT"));
        tap(items, "DESKTOP");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("QR_READER_PROMPT"));
        tap(items, "FB_PAGE");
        // getNextStartedActivity takes the intent off the queue, so the check at 378 sees only the
        // intent the UPGRADE tap started.
        assertEquals("https://www.facebook.com/examplepage", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNotNull(items.findViewWithTag("LOGIN"));   // not logged in
        tap(items, "UPGRADE");   // not subscribed: the offer, and the menu closes
        assertEquals("colorize://subscribe?SIDEMENU", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(menu.isAdded());
    }

    @Test
    public void sideMenuSettingsAreKeptAfterARestart() {
        SideMenuFragment menu = openSideMenu();
        FragmentActivity activity = menu.requireActivity();
        // The starting values are read rather than assumed, so the test holds whatever the
        // defaults are; each confirmed toggle flips its value.
        boolean anim = Prefs.get(null).getBoolean("FancyAnim", false);
        int noFilter = Prefs.get(null).getInt(0, "NoAutoFilter");
        tap(page(menu).requireView(), "SETTINGS");
        tap(page(menu).requireView(), "ANIM");
        confirm(activity, "POPUP");
        tap(page(menu).requireView(), "FILTER");
        confirm(activity, "POPUP");

        // A restart reads the settings back from their file; the page shows the new states.
        PrefsSection saved = new PrefsSection(Prefs.instance, null);
        // The defaults given are the old values, so a key that was never written fails the check;
        // for example, NoAutoFilter 0 must read back as 1 - 0 = 1.
        assertEquals(!anim, saved.getBoolean("FancyAnim", anim));
        assertEquals(1 - noFilter, saved.getInt(noFilter, "NoAutoFilter"));
        String content = ((SettingsFragment) page(menu)).buildContent();
        // For example, FancyAnim false at the start becomes true, and the ANIM entry's Action
        // reads "On"; NoAutoFilter 0 becomes 1, and FILTER reads "Off".
        assertTrue(content.contains("\"Action\" : \"" + (anim ? "Off" : "On") + "\", \"Tag\" : \"ANIM\""));
        assertTrue(content.contains("\"Action\" : \"" + (noFilter == 1 ? "On" : "Off") + "\", \"Tag\" : \"FILTER\""));
    }

    @Test
    public void theCellDataSettingOutlivesTheServersUserRecord() throws Exception {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://settings");
        tap(activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT").requireView(), "CELL_DATA");
        confirm(activity, "POPUP");
        // The server's user record does not hold the setting, which stays on this device.
        CloudUploader.saveUserDetails(new org.json.JSONObject().put("UserId", "u1").put("FirstName", "Ann"));
        assertFalse(new PrefsSection(Prefs.instance, "Cloud").getBoolean("BackupOnCell", true));
    }

    @Test
    public void accountSettingsAreKeptAfterARestart() {
        AppLauncher.finishOnboarding();
        // Consent is stored as false first, so the true read at the end can only come from
        // accepting on the consent screen.
        Prefs.get("Cloud").putBoolean("GenAIConsent", false);
        ColorizeMainActivity activity = AppLauncher.launch("colorize://settings");
        View form = activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT").requireView();
        // Each toggle opens a "POPUP" confirmation that must be accepted before the value is
        // stored.
        for (String setting : new String[] {"PUSH", "CELL_DATA", "SHARPY_ANIM", "ADDMETA"}) {
            tap(form, setting);
            confirm(activity, "POPUP");
        }
        tap(form, "SORT");
        // Picks the sort-by-name option inside the SORT popup's custom view.
        popup(activity, "SORT").getBinding().custom.findViewById(R.id.name).performClick();
        AppLauncher.idle();
        tap(form, "GenAIConsent");
        GenAiConsentFragment consent = (GenAiConsentFragment) activity.getSupportFragmentManager().findFragmentByTag("GenAIConsent");
        ScrollView terms = consent.requireView().findViewById(R.id.scroll_view);
        terms.scrollTo(0, terms.getChildAt(0).getHeight());   // read to the end
        consent.requireView().findViewById(R.id.accept).performClick();
        AppLauncher.idle();

        // A restart reads the settings back from their files.
        PrefsSection saved = new PrefsSection(Prefs.instance, null);
        PrefsSection cloud = new PrefsSection(Prefs.instance, "Cloud");
        assertTrue(saved.getBoolean("PushDisabled", false));
        assertFalse(cloud.getBoolean("BackupOnCell", true));
        assertEquals(1, saved.getInt(0, "SharpySmallAnim"));
        assertEquals(1, saved.getInt(0, "AlwaysSaveWithMeta"));
        // The default -1 matches no SortMode ordinal, so this passes only if a sort mode was
        // written.
        assertEquals(unnamed.SortMode.SORT_NAME.ordinal(), saved.getInt(-1, "AlbumsSort"));
        assertTrue(cloud.getBoolean("GenAIConsent", false));
    }

    @Test
    public void freeingSpaceSendsAnUnsubscribedUserToTheAccountScreen() throws InterruptedException {
        SideMenuFragment menu = openSideMenu();
        FragmentActivity activity = menu.requireActivity();
        tap(page(menu).requireView(), "SETTINGS");
        tap(page(menu).requireView(), "CLOUDONLY");
        // The saving is worked out off the main thread, then the offer shows.
        for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag("POPUP") == null; i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        confirm(activity, "POPUP");   // "Activate space saving process"
        // Confirming does not switch cloud-only on for a user without a plan; the account screen
        // is shown instead.
        assertFalse(CloudUploader.isCloudOnly());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT"));
    }

    @Test
    public void helpPageMailsChatsRedeemsAndManages() {
        SideMenuFragment menu = openSideMenu();
        FragmentActivity activity = menu.requireActivity();
        tap(page(menu).requireView(), "HELP");
        View help = page(menu).requireView();

        tap(help, "MAIL");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // A chooser wraps the mail intent in EXTRA_INTENT, so the send action is read from there.
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tap(help, "MANAGE");   // no paid plan: only the notice
        assertNotNull(popup(activity, "POPUP"));

        // No mail is stored here, so the chat asks for one first; compare the next test, where it
        // does not.
        tap(help, "CHAT");
        assertNotNull(popup(activity, "MAIL_PROMPT"));

        tap(help, "COUPON");
        Intent redeem = shadowOf(activity).getNextStartedActivity();
        assertEquals("colorize://redeem", redeem.getDataString());
    }

    @Test
    public void chatGoesStraightToTheMessengerWhenTheMailIsKnownAndWasAskedWithinAnHour() {
        Prefs.get("Cloud").putString("UserMail", "ann@example.org");
        // The prompt was last shown 60_000 ms (one minute) ago, well inside the hour that lets the
        // chat skip it.
        Prefs.get("Cloud").putLong(System.currentTimeMillis() - 60_000, "LastContactUsMailRegistrationPopup");
        SideMenuFragment menu = openSideMenu();
        chat().messengerShown = false;
        tap(page(menu).requireView(), "HELP");
        tap(page(menu).requireView(), "CHAT");
        assertNull(menu.requireActivity().getSupportFragmentManager().findFragmentByTag("MAIL_PROMPT"));
        assertTrue(chat().messengerShown);
        assertEquals("ann@example.org", chat().user.email);
    }

    @Test
    public void termsAndLicensesOpenInTheApp() {
        SideMenuFragment menu = openSideMenu();
        tap(page(menu).requireView(), "LICENSE");
        page(menu).requireView().findViewWithTag("__").performClick();
        AppLauncher.idle();
        WebViewController web = (WebViewController) menu.requireActivity().getSupportFragmentManager().findFragmentByTag("WEBVIEW");
        assertEquals("https://vendor.example/terms-of-use", web.url);
    }

    @Test
    public void aSitePageWithAQueryGetsTheInAppMarkerAsOneMoreParameter() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        // The link already has a query after '?', so the marker is added with '&' instead of a
        // second '?'.
        unnamed.Links.open(activity, "https://www.dordanor.com/help?topic=backup");
        AppLauncher.idle();
        WebViewController web = (WebViewController) activity.getSupportFragmentManager().findFragmentByTag("WEBVIEW");
        assertEquals("https://www.dordanor.com/help?topic=backup&webview=true", web.url);
    }

    @Test
    public void updatedTermsAreAcceptedOnce() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://acceptterms");
        // The terms popup cannot be cancelled, so only OK dismisses it.
        assertFalse(popup(activity, "TERMS_POPUP").isCancelable());
        confirm(activity, "TERMS_POPUP");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TERMS_POPUP"));
        assertTrue(CloudUploader.isEventEnabled("ACCEPT_TERMS_OF_USE"));

        // Once the terms are accepted, a second request shows nothing.
        activity.showTermsPopup();
        AppLauncher.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TERMS_POPUP"));
    }

    @Test
    public void rateUsYesOpensTheStoreAndWaitsAWeek() {
        AppLauncher.finishOnboarding();
        // In a fresh process the prompt is due before the launch; after "yes" it is not.
        assertTrue(PromptUtils.shouldShowRateUs());
        ColorizeMainActivity activity = AppLauncher.launch("colorize://review");
        popup(activity, "RATEUS").getBinding().custom.findViewById(R.id.yes).performClick();
        AppLauncher.idle();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(PromptUtils.shouldShowRateUs());
    }

    @Test
    public void rateUsFollowsAShareUnlessAnsweredThisWeek() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        Intent shared = new Intent("CloudUploader.SUCCESSFUL_EXPORT").putExtra("isShare", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(shared);
        // Moves the looper's clock forward 3 s, so the delayed rate-us popup that follows a share
        // has time to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        popup(activity, "RATEUS").getBinding().custom.findViewById(R.id.no).performClick();
        AppLauncher.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RATEUS"));

        // A second share in the same week, after the "no" answer, brings no popup.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(shared);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RATEUS"));
    }

    @Test
    public void rateUsNoOffersTheChat() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://review");
        chat().messengerShown = false;
        popup(activity, "RATEUS").getBinding().custom.findViewById(R.id.no).performClick();
        AppLauncher.idle();
        confirm(activity, "POPUP");   // "Chat with us"
        assertTrue(chat().messengerShown);
    }

    @Test
    public void emailPromptRegistersTheMail() throws InterruptedException {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://addmail?TopCard");
        PopupFragment prompt = popup(activity, "MAIL_PROMPT");
        ((EditText) prompt.requireView().findViewById(R.id.email)).setText("bob@example.org");
        prompt.requireView().findViewById(R.id.close_button).performClick();
        // The mail is registered off the main thread.
        for (int i = 0; i < 50 && !"bob@example.org".equals(CloudUploader.getUserMail()); i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        AppLauncher.idle();
        assertEquals("bob@example.org", CloudUploader.getUserMail());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("POPUP"));   // "Great!"
    }

    @Test
    public void demoShowsTheCameraThenTheFaceEnhancement() throws InterruptedException {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://demo");
        // The activity keeps its current demo in demoFragment; leaving the camera demo swaps in
        // the face-enhancement demo, read again at 595.
        OnboardingDemoFragment demo = (OnboardingDemoFragment) activity.demoFragment;
        assertTrue(demo.isAdded());
        demo.backButton.performClick();
        AppLauncher.idle();
        assertFalse(demo.isAdded());
        SharpyDemoFragment sharpy = (SharpyDemoFragment) activity.demoFragment;
        assertTrue(sharpy.isAdded());
        tap(sharpy.tipView, "NEXT");   // the first tip
        sharpy.requireView().findViewById(R.id.shutter).performClick();
        assertTrue(sharpy.animationStarted);
        // The shutter click starts the animation over two faces.
        assertEquals(2, sharpy.faceViews.size());
        // The faces are enhanced one after the other, then the last tip shows.
        View firstTip = sharpy.tipView;
        // Gives up to 60 rounds of 500 ms looper time (30 s) for both faces to be enhanced,
        // stopping as soon as tipView is replaced by the last tip.
        for (int i = 0; i < 60 && sharpy.tipView == firstTip; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        tap(sharpy.tipView, "NEXT");
        // NEXT on the last tip removes the face-enhancement demo.
        assertFalse(sharpy.isAdded());
    }
}
