/*
 * End-to-end test of the family website, run against a local cloud server that is started once for
 * the class; the app process is ended after each test. await polls a condition while idling the
 * app. find searches a view tree for a tappable view by tag or text. portal reads the server's
 * portal record for the signed-in user. status fetches only an HTTP response code. The single test
 * follows the site from creation through theme, PIN and removal.
 */
package com.dordanor.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import unnamed.CloudUploader;
import unnamed.Prefs;

/** The family photo website is created, gets another theme and a PIN, and is removed. */
@RunWith(RobolectricTestRunner.class)
public class FamilyWebsiteTest {
    /**
     * The app process is ended after each test, so login and saved state do not leak into the next
     * test.
     */
    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    private static CloudServer server;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    /**
     * Up to 400 rounds of idling the app and sleeping 25 ms, about ten seconds in all, before the
     * final assertion fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppLauncher.idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The tappable view with this tag (a form's button or link), or with this text. */
    static View find(View view, String tagOrText) {
        // A tag match must be a view with a click listener that is not an EditText, so input
        // fields that share a tag are skipped. A text match must be a clickable TextView.
        boolean match = tagOrText.equals(view.getTag()) && !(view instanceof EditText) && view.hasOnClickListeners()
                || view instanceof TextView && tagOrText.contentEquals(((TextView) view).getText()) && view.isClickable();
        if (match) {
            return view;
        }
        // The search is depth-first and returns the first match. It returns null when nothing in
        // the tree matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tagOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the user id from the Cloud prefs. Checked exceptions are wrapped so portal() can be
     * called inside await lambdas.
     */
    private JSONObject portal() {
        try {
            return server.familyPortal(Prefs.get("Cloud").getString("UserId", null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void theWebsiteIsCreatedRethemedProtectedAndRemoved() throws Exception {
        // Onboarding is finished and the test waits for login, because portal() needs the stored
        // user id.
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        await(CloudUploader::isLoggedIn);
        FamilyController.createPhotosite(activity);
        AppLauncher.idle();
        FamilyView site = (FamilyView) activity.getSupportFragmentManager().findFragmentByTag("FAMILY").getView();
        await(() -> site.mCurMemo.findViewWithTag("TITLE") != null);

        // An invalid address is refused before anything is saved.
        ((EditText) site.mCurMemo.findViewWithTag("MAIL")).setText("no-at-sign");
        ((EditText) site.mCurMemo.findViewWithTag("TITLE")).setText("Our family");
        // With a mail that has no at sign, CREATE shows an alert whose message contains "isn’t
        // valid", with a curly apostrophe. Neither the mail nor a portal may be saved.
        find(site.mCurMemo, "CREATE").performClick();
        AppLauncher.idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused != null && shadowOf(refused).getMessage().toString().contains("isn’t valid"));
        refused.dismiss();
        assertTrue(!"no-at-sign".equals(CloudUploader.getUserMail()) && portal() == null);

        // Create: the mail is saved first, then the site gets its title.
        ((EditText) site.mCurMemo.findViewWithTag("MAIL")).setText("dora.family@example.com");
        ((EditText) site.mCurMemo.findViewWithTag("TITLE")).setText("Our family");
        // The mail is saved and the portal gets its title. The site then answers 200 when its own
        // PIN is passed as a query parameter.
        find(site.mCurMemo, "CREATE").performClick();
        await(() -> portal() != null && "Our family".equals(portal().optJSONObject("Portal").optString("Title")));
        assertEquals("dora.family@example.com", CloudUploader.getUserMail());
        await(() -> find(site.mCurMemo, "WEBSITE_THEME") != null);
        String url = portal().getString("URL");
        assertEquals(200, status(url + "?pin=" + portal().getJSONObject("Portal").getString("PIN")));

        // Retheme: pick the third pattern and confirm.
        find(site.mCurMemo, "WEBSITE_THEME").performClick();
        AppLauncher.idle();
        Fragment themes = activity.getSupportFragmentManager().findFragmentByTag("THEME");
        RecyclerView patterns = themes.requireView().findViewById(R.id.recycler_view);
        // The list is measured and laid out by hand, 1080 by 300, so that the view holder at
        // position 2 exists to be tapped.
        patterns.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        patterns.layout(0, 0, 1080, 300);
        patterns.findViewHolderForAdapterPosition(2).itemView.performClick();
        ViewGroup toolbar = themes.requireView().findViewById(R.id.toolbar);
        // The toolbar's confirm control is an ImageView that is not an ImageButton. Every such
        // child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageView && !(child instanceof ImageButton)) {
                child.performClick();
            }
        }
        // The third pattern is saved as the theme Slate.jpg.
        await(() -> "Slate.jpg".equals(portal().optJSONObject("Portal").optString("Theme")));

        // Protect with a PIN: each typed digit replaces the next '*'.
        await(() -> find(site.mCurMemo, "EDIT_PIN") != null);
        find(site.mCurMemo, "EDIT_PIN").performClick();
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The PIN dialog's view is the EditText itself. Digits are appended one by one, as typing
        // would.
        EditText pin = (EditText) shadowOf(pinDialog).getView();
        for (char digit : "2468".toCharArray()) {
            pin.append(String.valueOf(digit));
        }
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "2468".equals(portal().optJSONObject("Portal").optString("PIN")));
        // Once PIN 2468 is saved, the site refuses a request without it (403) and serves one with
        // it (200).
        assertEquals(403, status(url));
        assertEquals(200, status(url + "?pin=2468"));

        // Remove: the confirmation's "Remove anyway" deactivates the site.
        await(() -> find(site.mCurMemo, "DELETE_SITE") != null);
        find(site.mCurMemo, "DELETE_SITE").performClick();
        AppLauncher.idle();
        // The confirmation fragment is tagged DELETE_SITE, and its "Remove anyway" text is the
        // clickable view.
        Fragment confirm = activity.getSupportFragmentManager().findFragmentByTag("DELETE_SITE");
        find(confirm.requireView(), "Remove anyway").performClick();
        await(() -> portal().optJSONObject("Portal").optInt("Active") == 0);
        // After deactivation the site answers 404 even with the correct PIN, and the form shows
        // its TITLE field again.
        assertEquals(404, status(url + "?pin=2468"));
        await(() -> site.mCurMemo.findViewWithTag("TITLE") != null);
    }
}
