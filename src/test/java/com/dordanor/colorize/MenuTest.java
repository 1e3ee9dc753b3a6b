package com.dordanor.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GenAiConsentFragment;
import unnamed.HelpSupportFragment;
import unnamed.LicensesFragment;
import unnamed.PopupFragment;
import unnamed.Prefs;
import unnamed.Prefs2;
import unnamed.SettingsFragment;
import unnamed.SideMenuFragment;
import unnamed.SideMenuFragment2;
import unnamed.WebViewController;

/** The side menu, its pages and prompts, and the settings, as the launched program shows them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void server() {
        AppLauncher.startServer();
    }

    private static void tap(View root, String tag) {
        View view = root.findViewWithTag(tag);
        assertNotNull("no view tagged " + tag, view);
        view.performClick();
        AppLauncher.idle();
    }

    private static Fragment page(SideMenuFragment menu) {
        return menu.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps OK on the popup shown under the tag. */
    private static void confirm(FragmentActivity activity, String tag) {
        PopupFragment popup = (PopupFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no popup " + tag, popup);
        popup.getBinding().okBtn.performClick();
        AppLauncher.idle();
    }

    private static SideMenuFragment openSideMenu(ColorizeMainActivity activity) {
        SideMenuFragment menu = (SideMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("SideMenu");
        assertNotNull(menu);
        return menu;
    }

    @Test
    public void sideMenuOpensEachOfItsPages() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://sidemenu");
        SideMenuFragment menu = openSideMenu(activity);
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
        assertTrue(menu.isRemoving() || !menu.isAdded());
    }

    @Test
    public void settingsAreKeptAfterARestart() {
        AppLauncher.finishOnboarding();
        Prefs.get("Cloud").putBoolean("GenAIConsent", false);
        ColorizeMainActivity activity = AppLauncher.launch("colorize://settings");
        View form = activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT").requireView();
        for (String setting : new String[] {"PUSH", "CELL_DATA", "ANIM", "SHARPY_ANIM", "FILTER", "ADDMETA"}) {
            tap(form, setting);
            confirm(activity, "POPUP");
        }
        tap(form, "SORT");
        PopupFragment sort = (PopupFragment) activity.getSupportFragmentManager().findFragmentByTag("SORT");
        sort.getBinding().custom.findViewById(R.id.name).performClick();
        AppLauncher.idle();
        tap(form, "GenAIConsent");
        GenAiConsentFragment consent = (GenAiConsentFragment) activity.getSupportFragmentManager().findFragmentByTag("GenAIConsent");
        consent.requireView().findViewById(R.id.accept).performClick();
        AppLauncher.idle();

        // A restart reads the settings back from their files.
        Prefs2 saved = new Prefs2(Prefs.instance, null);
        Prefs2 cloud = new Prefs2(Prefs.instance, "Cloud");
        assertTrue(saved.getBoolean("PushDisabled", false));
        assertFalse(cloud.getBoolean("BackupOnCell", true));
        assertTrue(saved.getBoolean("FancyAnim", false));
        assertEquals(1, saved.getInt(0, "SharpySmallAnim"));
        assertEquals(1, saved.getInt(0, "NoAutoFilter"));
        assertEquals(1, saved.getInt(0, "AlwaysSaveWithMeta"));
        assertEquals(unnamed.SortMode.SORT_NAME.ordinal(), saved.getInt(-1, "AlbumsSort"));
        assertTrue(cloud.getBoolean("GenAIConsent", false));
    }

    @Test
    public void helpPageMailsChatsAndRedeems() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://sidemenu");
        SideMenuFragment menu = openSideMenu(activity);
        tap(page(menu).requireView(), "HELP");
        View help = page(menu).requireView();

        tap(help, "MAIL");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tap(help, "CHAT");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MAIL_PROMPT"));

        tap(help, "COUPON");
        Intent redeem = shadowOf(activity).getNextStartedActivity();
        assertEquals("colorize://redeem", redeem.getDataString());
    }

    @Test
    public void termsAndLicensesOpenInTheApp() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://sidemenu");
        SideMenuFragment menu = openSideMenu(activity);
        tap(page(menu).requireView(), "LICENSE");
        View terms = page(menu).requireView().findViewWithTag("__");
        terms.performClick();
        AppLauncher.idle();
        WebViewController web = (WebViewController) activity.getSupportFragmentManager().findFragmentByTag("WEBVIEW");
        assertEquals("https://vendor.example/terms-of-use", web.url);
    }
}
