/*
 * Tests saving selected photos to Google Photos from ShareSelectionActivity. A class-wide
 * CloudServer records albums and media items for each account, and GooglePhotos.signOut runs
 * before each test. Each test invokes the share screen's first action, answers the sign-in request
 * with an account, invokes the action again and waits until the server holds the uploads. The
 * second test first deletes a photo's local file once its backup copy exists on the server.
 */
package com.dordanor.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.TestPhotos;
import com.dordanor.share.ShareSelectionActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import unnamed.ActionItem;
import unnamed.CloudUploader;
import unnamed.FileListHolder;
import unnamed.GooglePhotos;

/** Selected photos are saved to Google Photos from the share screen, after signing in to it. */
@RunWith(RobolectricTestRunner.class)
public class GooglePhotosExportTest {
    private static CloudServer server;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    /** Each test is a fresh device: the sign-in stand-in keeps its account in a static. */
    @Before
    public void nobodySignedIn() {
        GooglePhotos.signOut();
    }

    private static ShareSelectionActivity shareScreen(File album, ArrayList<String> paths) {
        // The same paths serve as both the file list and the selection, and the album folder goes
        // in as a File extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSelectionActivity.class)
                .putExtra("com.dordanor.fileListHolder", new FileListHolder(0, 0, false, paths))
                .putExtra("com.dordanor.AlbumFile", album)
                .putStringArrayListExtra("com.dordanor.selectedList", paths);
        return Robolectric.buildActivity(ShareSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void theSelectedPhotosAreSavedInTheAppsAlbum() throws Exception {
        File album = TestPhotos.newAlbum();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(TestPhotos.addPhoto(album, Color.RED, 64, 48, null).getShotPath());
        paths.add(TestPhotos.addPhoto(album, Color.BLUE, 64, 48, null).getShotPath());
        ShareSelectionActivity activity = shareScreen(album, paths);
        // The share screen's first action.
        ActionItem save = activity.actionItemsView.actionItems.get(0);
        assertEquals("Save to Google Photos", save.gridTitle);

        // Not connected: the sign-in screen opens; the user picks an account and grants access.
        save.callback.onItemsReady(activity.getSelectedItems());
        // While not connected, the first invocation must start the sign-in activity for a result,
        // and the connection stays false until that result is delivered.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        assertFalse(GooglePhotos.isConnectedToPhotos());
        // answerSignIn builds the result data for the chosen account, and delivering it with
        // RESULT_OK is what connects. Idling lets the result's handling finish first.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                GoogleSignIn.answerSignIn(signIn.intent, "ruth.photos@example.com", "Ruth", "Levy"));
        AppLauncher.idle();
        assertTrue(GooglePhotos.isConnectedToPhotos());

        // The same action is invoked again after sign-in, and the test waits until both photos are
        // on the server for that account.
        save.callback.onItemsReady(activity.getSelectedItems());
        DesktopAccessTest.await(() -> server.photos.mediaItems("ruth.photos@example.com").size() == 2);
        // Exactly one album, titled Colorize, must exist, and every saved item must carry its id,
        // so the two photos are not spread over separate albums.
        List<JSONObject> albums = server.photos.albums("ruth.photos@example.com");
        assertEquals(1, albums.size());
        assertEquals("Colorize", albums.get(0).getString("title"));
        for (JSONObject item : server.photos.mediaItems("ruth.photos@example.com")) {
            assertEquals(albums.get(0).getString("id"), item.getString("albumId"));
        }
        // The loading dialog goes and the result popup says how many were saved.
        DesktopAccessTest.await(() -> activity.getSupportFragmentManager().findFragmentByTag("POPUP") != null);
    }

    /** A selected photo whose file is only in the cloud backup is downloaded first, then saved. */
    @Test
    public void aPhotoOnlyInTheBackupIsFetchedFirst() throws Exception {
        File album = TestPhotos.newAlbum();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(TestPhotos.addPhoto(album, Color.GREEN, 64, 48, null).getShotPath());
        File photo = new File(paths.get(0));
        // The backup path includes the cloud user id, so the test waits for that id first. It then
        // waits for the copy at userId/album/file in the user bucket before deleting the local
        // file.
        DesktopAccessTest.await(() -> CloudUploader.instance.userId != null);
        File backedUp = new File(server.bucketFolder(CloudServer.USER_BUCKET),
                CloudUploader.instance.userId + "/" + album.getName() + "/" + photo.getName());
        DesktopAccessTest.await(backedUp::exists);
        photo.delete();

        ShareSelectionActivity activity = shareScreen(album, paths);
        ActionItem save = activity.actionItemsView.actionItems.get(0);
        save.callback.onItemsReady(activity.getSelectedItems());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                GoogleSignIn.answerSignIn(signIn.intent, "rita.photos@example.com", "Rita", "Levy"));
        AppLauncher.idle();
        save.callback.onItemsReady(activity.getSelectedItems());
        DesktopAccessTest.await(() -> server.photos.mediaItems("rita.photos@example.com").size() == 1);
        // The local file must exist again after the save, which shows it was fetched from the
        // backup.
        assertTrue(photo.exists());
    }
}
