/*
 * Tests the share paths on photos written into the library: a single photo through the system
 * share and by mail, several photos by mail, and many photos as a server link. photos() writes
 * small JPEGs into a named album, and selection() wraps their paths in the intent
 * ShareSelectionActivity reads. Each test calls a share callback with the activity's selected
 * items and reads the next started intent through nextStarted, which unwraps a chooser. Before
 * each test the FileProvider folder cache is cleared, since every test writes into its own
 * folders. The link test needs an account id before it can share.
 */
package com.dordanor.cloud;

import static com.dordanor.cloud.CloudTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.share.ShareSelectionActivity;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;
import unnamed.CloudUploader;
import unnamed.EmailShareHandler;
import unnamed.FileListHolder;
import unnamed.Prefs;
import unnamed.SharePhotosHelper;

/** Share: one photo through the system share, several by e-mail, many as a link. */
@RunWith(RobolectricTestRunner.class)
public class CloudShareTest {
    /**
     * Set once before any test and read by the link test for its base URL.
     */
    static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    /** FileProvider keeps each authority's folders in a static map; every test has folders of its own. */
    @Before
    public void forgetProviderFolders() throws Exception {
        // Reads the private static field by name; if FileProvider has no field with this name,
        // getDeclaredField throws and the setup fails.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes count 32x24 bitmaps as JPEGs at quality 90, named shot<i>_inner0.jpg, and returns
     * their paths in order. Each red component is 40*i, so i = 5 gives 200 and every photo
     * differs.
     */
    static ArrayList<String> photos(String album, int count) throws Exception {
        File folder = new File(Prefs.instance.getDirectory(), album);
        folder.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 90, 120));
            File file = new File(folder, "shot" + i + "_inner0.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    static Intent selection(ArrayList<String> paths) {
        // paths must hold at least one entry, since the album folder is taken from the first path;
        // all paths are both listed and selected.
        return new Intent(RuntimeEnvironment.getApplication(), ShareSelectionActivity.class)
                .putExtra("com.dordanor.fileListHolder", new FileListHolder(0, 0, false, paths))
                .putExtra("com.dordanor.AlbumFile", new File(paths.get(0)).getParentFile())
                .putStringArrayListExtra("com.dordanor.selectedList", paths);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the intent is kept in an
     * AtomicReference the lambda can write. Polls for up to 30 s, draining the looper between
     * tries.
     */
    static Intent nextStarted(android.app.Activity activity) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            started.set(shadowOf(activity).getNextStartedActivity());
            return started.get() != null;
        }, 30000);
        Intent intent = started.get();
        // A chooser is unwrapped to the intent it carries, so callers check the real send intent
        // either way.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void sharesOnePhotoThroughTheSystemShare() throws Exception {
        String path = photos("album_s1", 1).get(0);
        ShareSinglePhotoActivity activity = Robolectric.buildActivity(ShareSinglePhotoActivity.class,
                new Intent().putExtra("com.dordanor.photo_filename", path)).setup().get();
        // Calls the share option's callback directly with the activity's selected items, instead
        // of going through the share screen's buttons.
        SharePhotosHelper.createShareOption(activity, null, activity, true).callback.onItemsReady(activity.getSelectedItems());
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream must be a content URI of the app's FileProvider authority, not a file path.
        assertEquals("com.dordanor.colorize.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void sendsOnePhotoByMail() throws Exception {
        ShareSinglePhotoActivity activity = Robolectric.buildActivity(ShareSinglePhotoActivity.class,
                new Intent().putExtra("com.dordanor.photo_filename", photos("album_s4", 1).get(0))).setup().get();
        new EmailShareHandler(activity, activity, false).onItemsReady(activity.getSelectedItems());
        // The single photo goes out as an e-mail intent, with type message/rfc822.
        assertEquals("message/rfc822", nextStarted(activity).getType());
    }

    @Test
    public void sendsSeveralPhotosByMail() throws Exception {
        ShareSelectionActivity activity = Robolectric.buildActivity(ShareSelectionActivity.class, selection(photos("album_s2", 3))).setup().get();
        new EmailShareHandler(null, activity, true).onItemsReady(activity.getSelectedItems());
        Intent mail = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // One stream for each of the three photos.
        assertEquals(3, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void sharesManyPhotosAsALink() throws Exception {
        // A link share needs an account, so the test waits for the uploader to have an id.
        waitFor(() -> CloudUploader.instance.userId != null, 20000);
        ShareSelectionActivity activity = Robolectric.buildActivity(ShareSelectionActivity.class, selection(photos("album_s3", 6))).setup().get();
        SharePhotosHelper.createShareOption(activity, null, null, false).callback.onItemsReady(activity.getSelectedItems());
        Intent share = nextStarted(activity);
        // The shared text must hold a link under the server's base URL with the "s/" path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl + "s/"));
    }
}
