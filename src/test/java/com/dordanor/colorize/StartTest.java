/*
 * Exercises the app's start through ColorizeMainActivity under Robolectric: onboarding on first
 * launch, the album screen on later launches, launch counters and dates in Prefs, repair of a
 * stored device id, the rooted-device warning and the upgrade query. One server is started for the
 * whole class, and AppLauncher.endProcess runs after every test. Most tests call
 * AppLauncher.finishOnboarding before launching. The shows helper tells which screen is up by
 * checking the activity's top-level fragments for an instance of a type.
 */
package com.dordanor.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ReferenceDateClock;
import unnamed.CloudUploader;
import unnamed.MainFragment;
import unnamed.OnBoardFragment;
import unnamed.OnboardingFragment;
import unnamed.Prefs;

/** The start: first and later launches, the launch date kept, the root and upgrade checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        AppLauncher.startServer();
    }

    @After
    public void end() {
        AppLauncher.endProcess();
    }

    private static boolean shows(ColorizeMainActivity activity, Class<?> type) {
        // Only fragments added to the activity's own manager are checked, so a fragment of the
        // type nested as a child is not found.
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance);
    }

    @Test
    public void firstLaunchShowsOnboardingThenTheAlbums() {
        // FirstLaunchDate must already be positive before any activity is built; if the key were
        // missing, the 0.0 default would fail the check.
        assertTrue(Prefs.get(null).getDouble(0.0, "FirstLaunchDate") > 0.0);
        ColorizeMainActivity activity = AppLauncher.launch(null);
        assertTrue(shows(activity, OnBoardFragment.class));
        assertFalse(shows(activity, MainFragment.class));

        // The intro page's terms are accepted.
        OnBoardFragment onboarding = activity.onboardingFragment;
        // The intro page is a child of the onboarding fragment, so it is looked up in the child
        // manager; get() throws and fails the test if no OnboardingFragment is there.
        View intro = onboarding.getChildFragmentManager().getFragments().stream()
                .filter(OnboardingFragment.class::isInstance).findFirst().get().requireView();
        intro.findViewById(R.id.accept).performClick();
        assertTrue(CloudUploader.isEventEnabled("ACCEPT_TERMS_OF_USE"));

        // The intro's skip leads to the benefits page, whose skip closes the onboarding.
        intro.findViewById(R.id.skip).performClick();
        AppLauncher.idle();
        assertEquals(onboarding.benefitsPageIndex, onboarding.viewPager.getCurrentItem());
        // The benefits page's skip is found by its view tag, not by an id.
        onboarding.requireView().findViewWithTag("DO_ONBOARD_SKIP").performClick();
        AppLauncher.idle();

        assertFalse(shows(activity, OnBoardFragment.class));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT"));
        assertTrue(Prefs.get(null).getBoolean("FinishedOnBoarding", false));
    }

    @Test
    public void laterLaunchOpensTheAlbumsAtOnce() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        assertFalse(shows(activity, OnBoardFragment.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT") instanceof MainFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // a clean device gets no root warning
    }

    @Test
    public void threeIdleDaysWithoutAlbumsBringTheOnboardingBack() {
        AppLauncher.finishOnboarding();
        // Dates are in seconds (86400 per day), so this puts the last launch four days back, past
        // the three days in the test name. With onboarding finished and no album made, the launch
        // must show onboarding again.
        Prefs.get(null).putDouble(ReferenceDateClock.now() - 4 * 86400.0, "LastLaunchDate");
        assertTrue(shows(AppLauncher.launch(null), OnBoardFragment.class));
    }

    @Test
    public void sessionEndKeepsTheLaunchDate() {
        AppLauncher.finishOnboarding();
        // The activity is built, paused and stopped directly rather than through AppLauncher, so
        // the session end runs. After that one launch is counted, and the stored date must be
        // within 60 seconds of now.
        Robolectric.buildActivity(ColorizeMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop();
        assertEquals(1, Prefs.get(null).getInt(0, "LaunchCount"));
        assertEquals(ReferenceDateClock.now(), Prefs.get(null).getDouble(0.0, "LastLaunchDate"), 60.0);
    }

    @Test
    public void truncatedDeviceIdIsReplacedAtLaunch() {
        AppLauncher.finishOnboarding();
        // A device id cut short, not a full UUID, is written into the .DeviceId file in the prefs
        // directory before launch. After launch the id in use must parse as a version-4 UUID and
        // be written back to the same file.
        java.io.File stored = new java.io.File(Prefs.instance.getDirectory(), ".DeviceId");
        com.dordanor.Core.FileUtils.storeString("0d3e8f2a-6b1c-4a5e", stored);
        AppLauncher.launch(null);
        assertEquals(4, java.util.UUID.fromString(unnamed.EventLogger.deviceId).version());
        assertEquals(unnamed.EventLogger.deviceId, com.dordanor.Core.FileUtils.loadString(stored));
    }

    @Test
    public void theAppShipsNoSocialAppSecret() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when no resource of that name and type exists, so the string
        // must be absent from the built resources.
        assertEquals(0, app.getResources().getIdentifier("fb_app_secret", "string", app.getPackageName()));
    }

    @Test
    public void rootedDeviceGetsTheWarningThatCloses() {
        PackageInfo rootManager = new PackageInfo();
        rootManager.packageName = "com.topjohnwu.magisk";
        // Installing a package under this name in the shadow package manager is what makes the
        // launch see a rooted device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rootManager);
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Clicking the warning's positive button must finish the activity. The test idles first so
        // the click's work has run before isFinishing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeCheckAsksTheOtherAppAndKeepsItsAnswer() {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);

        // The launch must have sent an explicit broadcast to the class
        // com.dordanor.CheckUpgradeReceiver carrying a pendingIntent extra. The null check skips
        // implicit broadcasts, which have no component.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && "com.dordanor.CheckUpgradeReceiver".equals(i.getComponent().getClassName()))
                .findFirst().orElse(null);
        assertNotNull(ask);
        assertTrue(ask.hasExtra("pendingIntent"));

        assertFalse(CloudUploader.isUpgraded());
        // The answer comes back as an activity result with request code 1288 and the Upgraded
        // extra. It must set isUpgraded and be stored as 1 in the "Cloud" prefs.
        activity.onActivityResult(1288, Activity.RESULT_OK, new Intent().putExtra("Upgraded", true));
        assertTrue(CloudUploader.isUpgraded());
        assertEquals(1, Prefs.get("Cloud").getInt(0, "Upgraded"));
    }
}
