/*
 * Backs up library files through the cloud uploader to a CloudServer started once for the class,
 * then restores them on a fresh library. Most tests wait for the uploader to get an account id,
 * write files or photos into the library directory, and wait until copies appear in the server's
 * user bucket under that id. Some then give the account a mail and password with UpdateUser, wipe
 * the local copies, clear userId and log in again to check what comes back. Every wait goes
 * through CloudTesting.waitFor, which drains the main looper while polling. Network calls such as
 * login run through inBackground, so they stay off the main thread. CloudUploader.instance and the
 * static server are shared by every test in the class.
 */
package com.dordanor.cloud;

import static com.dordanor.cloud.CloudTesting.inBackground;
import static com.dordanor.cloud.CloudTesting.waitFor;
import static com.dordanor.cloud.CloudTesting.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.TestPhotos;
import com.dordanor.Utilities.MetadataUtils;
import standin.CloudServer;
import unnamed.BaseApplication;
import unnamed.CloudColorizeClient;
import unnamed.CloudUploader;
import unnamed.LoginResult;
import unnamed.MainFragment;
import unnamed.Prefs;

/** Cloud backup against the stand-in server the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    /**
     * Set once before any test, so all tests share one server and one bucket folder.
     */
    static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @After
    public void endProcess() {
        // JUnit runs this after every test, including a failing one.
        AppLauncher.endProcess();
    }

    /**
     * Maps a key under the user's folder to its file in the server's user bucket; for example, key
     * "album_1/metadata.txt" with userId u gives bucketFolder/u/album_1/metadata.txt. userId is
     * read on every call, so the result follows a login that changes it. While userId is null,
     * Java string concatenation puts the segment "null" into the path.
     */
    static File remote(String key) {
        return new File(server.bucketFolder(CloudServer.USER_BUCKET), CloudUploader.instance.userId + "/" + key);
    }

    @Test
    public void backsUpNewPhotosAndGetsThemBackOnAFreshLibrary() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        // remote() and the uploads both depend on the account id, so nothing is checked until the
        // uploader has one.
        waitFor(() -> uploader.userId != null, 20000);
        File album = new File(Prefs.instance.getDirectory(), "album_1");
        write(album, "metadata.txt", "meta");
        write(album, "shot_quads.txt", "quads");
        write(album, "shot_inner0.jpg", "PHOTO");
        // Only the photo and the metadata are awaited, since these two are what the restore below
        // checks for.
        waitFor(() -> remote("album_1/shot_inner0.jpg").exists() && remote("album_1/metadata.txt").exists(), 20000);
        // Gives the current account a mail and password so that the same account can be logged
        // into from the wiped library.
        CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User",
                new JSONObject().put("UserMail", "ann.backup@example.com").put("Password", "secret"));

        // A fresh library: no photos and no user on the device, then the user logs in.
        com.dordanor.Core.FileUtils.deleteRecursive(album);
        // Clearing the id makes the uploader look signed out, so login has to find the account by
        // its mail.
        uploader.userId = null;
        // The five trailing arguments are passed as null.
        Object login = inBackground(() -> uploader.login("ann.backup@example.com", "secret", null, null, null, null, null));
        // If login throws, inBackground returns the exception, so this assertion fails with the
        // exception shown as the actual value.
        assertEquals(LoginResult.LOGIN_OK, login);
        assertTrue(new File(album, "metadata.txt").exists());
        // Photos come when they are opened.
        assertFalse(new File(album, "shot_inner0.jpg").exists());
        // downloadBlocking fetches one photo by its local path and must return true.
        assertEquals(true, inBackground(() -> uploader.downloadBlocking(new File(album, "shot_inner0.jpg").getPath())));
        // The restored bytes must equal the text written before the upload, which proves the round
        // trip.
        assertEquals("PHOTO", new String(Files.readAllBytes(new File(album, "shot_inner0.jpg").toPath()), "UTF-8"));
    }

    @Test
    public void thePeopleBankComesBackOnAFreshLibrary() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        File bank = MetadataUtils.getFacesFile();
        write(bank.getParentFile(), bank.getName(), "[]");
        waitFor(() -> remote("metadata/faces.txt").exists(), 20000);
        CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User",
                new JSONObject().put("UserMail", "dee.people@example.com").put("Password", "secret"));

        // Deletes the whole parent folder, not only the file, so the restore must also recreate
        // the folder.
        com.dordanor.Core.FileUtils.deleteRecursive(bank.getParentFile());
        uploader.userId = null;
        assertEquals(LoginResult.LOGIN_OK, inBackground(() -> uploader.login("dee.people@example.com", "secret", null, null, null, null, null)));
        assertTrue(bank.exists());
    }

    @Test
    public void aRestoreOnAFreshLibraryShowsTheRestoredPhotosOnTheHomeScreen() throws Exception {
        // Onboarding is finished first, so the launch lands on the home screen and MAIN_FRAGMENT
        // exists.
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        MainFragment home = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        CloudUploader uploader = CloudUploader.instance;
        // Waits until the account exists, the home has loaded its photos and no loader is still
        // running, so albumFile holds the album chosen at start-up.
        waitFor(() -> uploader.userId != null && home.photos != null && home.currentLoader == null, 20000);
        File started = home.albumFile;   // the empty album a fresh library starts with
        // The account's album, backed up earlier from another device.
        File backedUp = remote("album_100");
        // Writes straight into the server bucket, so the album exists only remotely until the
        // login restores it.
        backedUp.mkdirs();
        TestPhotos.addPhoto(backedUp, 0xFF4060A0, 400, 300, null);
        TestPhotos.addPhoto(backedUp, 0xFFA06040, 300, 400, null);
        CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User",
                new JSONObject().put("UserMail", "cy.restore@example.com").put("Password", "secret"));

        // userId is not cleared here, unlike the tests above; the login switches the uploader to
        // the account that owns album_100.
        assertEquals(LoginResult.LOGIN_OK, inBackground(() -> uploader.login("cy.restore@example.com", "secret", null, null, null, null, null)));

        // Passes only once the home shows album_100 with its two photos and no load is running.
        waitFor(() -> home.albumFile.getName().equals("album_100") && home.currentLoader == null && home.photos.size() == 2, 20000);
        assertFalse(started.equals(home.albumFile));
    }

    @Test
    public void aSyncLeavesTheAlbumTheUserMadeOnTheHomeScreen() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        File album = TestPhotos.newAlbum();
        // The first photo's quads file name comes from its image name, for example "x.jpg" gives
        // "x_quads.txt"; waiting for that file shows the album has been uploaded.
        String first = TestPhotos.addPhoto(album, 0xFF4060A0, 400, 300, null).imageFile.getName().replace(".jpg", "_quads.txt");
        TestPhotos.addPhoto(album, 0xFFA06040, 300, 400, null);
        waitFor(() -> remote(album.getName() + "/" + first).exists(), 20000);
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        MainFragment home = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        // The home must first show the uploaded album with its two photos, so the switch below
        // starts from that album.
        waitFor(() -> album.equals(home.albumFile) && home.currentLoader == null && home.photos.size() == 2, 20000);
        activity.handleDeepLink("colorize://newalbum");
        // The newalbum link moves the home to a new empty album; made keeps that album for the
        // final check.
        File made = home.albumFile;
        List<String> ended = new ArrayList<>();
        // Records the Param extra of each ALBUM_SYNC_END broadcast, so the wait below knows when
        // this album's sync has ended.
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended.add(intent.getStringExtra("Param"));
            }
        }, new IntentFilter("CloudUploader.ALBUM_SYNC_END"));

        // Another phone adds photos to the album; the sync brings them.
        for (int i = 0; i < 8; i++) {
            // Eight photos are added straight into the album's server folder, so only a sync can
            // bring them to the device.
            TestPhotos.addPhoto(remote(album.getName()), 0xFF208040 + i, 300, 300, null);
        }
        uploader.startSyncAll();
        waitFor(() -> ended.contains(album.getName()), 20000);
        // Gives work that follows the end broadcast time to be posted before the looper is
        // drained.
        Thread.sleep(500);
        AppLauncher.idle();
        waitFor(() -> home.currentLoader == null, 20000);
        // Even though the sync changed the other album, the home stays on the album the user made,
        // and that album is still empty.
        assertEquals(made, home.albumFile);
        assertEquals(0, home.photos.size());
    }

    @Test
    public void photosASyncBringsShowInTheAlbumOnTheHomeScreen() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        File album = TestPhotos.newAlbum();
        String last = null;
        for (int i = 0; i < 3; i++) {
            // Only the last photo's quads name is kept; for example, with three photos its upload
            // is the one awaited, as it comes last.
            last = TestPhotos.addPhoto(album, 0xFF4060A0 + i, 400, 300, null).imageFile.getName().replace(".jpg", "_quads.txt");
        }
        String uploaded = album.getName() + "/" + last;
        waitFor(() -> remote(uploaded).exists(), 20000);
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        MainFragment home = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        waitFor(() -> album.equals(home.albumFile) && home.currentLoader == null && home.photos.size() == 3, 20000);

        // Another phone adds 10 photos to the album; the sync brings them and the home shows them.
        for (int i = 0; i < 10; i++) {
            TestPhotos.addPhoto(remote(album.getName()), 0xFF208040 + i, 300, 300, null);
        }
        uploader.startSyncAll();
        // 3 local photos plus 10 from the server gives 13, all in the album the home already
        // showed.
        waitFor(() -> album.equals(home.albumFile) && home.currentLoader == null && home.photos.size() == 13, 20000);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User",
                new JSONObject().put("UserMail", "bob.backup@example.com").put("Password", "right"));
        // The account has password "right", so logging in with "wrong" must give the bad-password
        // result rather than LOGIN_OK.
        assertEquals(LoginResult.LOGIN_ERROR_BAD_PASSWORD,
                inBackground(() -> uploader.login("bob.backup@example.com", "wrong", null, null, null, null, null)));
    }

    @Test
    public void expiredStorageCredentialsAreRenewedAndTheUploadRetried() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        // Makes the server treat this user's storage credentials as expired, so the next upload
        // first fails.
        server.expireCredentials(uploader.userId);
        // This new file is the upload that hits the expired credentials.
        write(new File(Prefs.instance.getDirectory(), "album_2"), "late_inner0.jpg", "late");
        // The upload fails, the credentials are renewed, and the uploader retries it the next time it looks
        // at the album: within 3 s of the album's change, or (on a loaded machine) at its once-a-minute pass.
        waitFor(() -> remote("album_2/late_inner0.jpg").exists(), 90000);
    }

    @Test
    public void theSyncIndicatorHearsUploadProgressThenDone() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("CloudUploader.UPLOAD_PROGRESS");
        filter.addAction("CloudUploader.UPLOAD_DONE");
        // A single receiver takes both actions and records each broadcast as "action param", in
        // the order heard.
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + " " + intent.getStringExtra("Param"));
            }
        }, filter);
        write(new File(Prefs.instance.getDirectory(), "album_3"), "p_inner0.jpg", "p");
        // The main looper is left alone until the upload's end is queued there and the next
        // status pass has run, so the pass still counts the upload.
        long end = System.currentTimeMillis() + 20000;
        // A plain sleep loop, not waitFor, since waitFor drains the main looper on every pass;
        // after 20 s it gives up without failing, and the wait below then reports the failure.
        while (!remote("album_3/p_inner0.jpg").exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Gives the next status pass time to run before the looper is drained.
        Thread.sleep(1500);
        // Passes when some progress broadcast for album_3 reported one pending upload and the last
        // broadcast heard is UPLOAD_DONE.
        waitFor(() -> heard.stream().anyMatch(s -> s.contains("\"PendingUploads\":1") && s.contains("album_3"))
                && heard.get(heard.size() - 1).startsWith("CloudUploader.UPLOAD_DONE"), 20000);
    }
}
