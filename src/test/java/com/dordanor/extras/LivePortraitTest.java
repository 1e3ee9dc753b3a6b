/*
 * Robolectric tests of the Live Portrait screen. photo() draws an 800x600 JPEG, with or without a
 * simple face, saves it in an album folder of the library and copies it into the user's folder of
 * the server's user bucket. open() then starts LivePortraitActivity on that path. Each test
 * finishes onboarding, launches the app and waits for the uploader's login before photo(), since
 * photo() reads the user id from the Cloud prefs. One test waits for an .mp4 in the activity's
 * cache and checks playback and the bottom panel; the other expects the NO_FACES fragment and no
 * video.
 */
package com.dordanor.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.dordanor.LivePortraitActivity;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.CloudServer;
import unnamed.CloudUploader;
import unnamed.Prefs;

/** A Live Portrait is made of the face in a backed-up photo and played. */
@RunWith(RobolectricTestRunner.class)
public class LivePortraitTest {
    /**
     * Ends the app process after every test, so each test launches the app again itself.
     */
    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /**
     * Started once for the whole class; photo() writes each backed-up copy into one of its bucket
     * folders.
     */
    private static CloudServer server;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    /** A photo of the library (and its backed-up copy): a face (light oval, two dark eyes) or just a background. */
    private static File photo(String album, boolean withFace) throws Exception {
        // A slate background; with a face, a 300x400 oval at (250,100) and two 40px eyes at height
        // 230 inside it.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x607080));
        g.fillRect(0, 0, 800, 600);
        if (withFace) {
            g.setColor(new Color(0xE8C8A8));
            g.fillOval(250, 100, 300, 400);
            g.setColor(new Color(0x202020));
            g.fillOval(320, 230, 40, 40);
            g.fillOval(440, 230, 40, 40);
        }
        g.dispose();
        // The file name is fixed, so each test uses its own album (album_lp1, album_lp2) to keep
        // its photo and cache folder apart.
        File file = new File(new File(Prefs.instance.getDirectory(), album), "Photo1001_extracted.jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        // A null user id would make the File constructor below throw NullPointerException, so
        // login must be awaited before this runs.
        String userId = Prefs.get("Cloud").getString("UserId", null);
        File backedUp = new File(new File(server.bucketFolder(CloudServer.USER_BUCKET), userId), album + "/" + file.getName());
        backedUp.getParentFile().mkdirs();
        // Files.copy without options throws FileAlreadyExistsException if the copy already exists,
        // so an album name works once per bucket folder.
        Files.copy(file.toPath(), backedUp.toPath());
        return file;
    }

    private static LivePortraitActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePortraitActivity.class).putExtra("imagePath", photo.getPath());
        // setup() takes the activity through create, start and resume before the idle call.
        LivePortraitActivity activity = Robolectric.buildActivity(LivePortraitActivity.class, intent).setup().get();
        AppLauncher.idle();
        return activity;
    }

    @Test
    public void theFaceIsAnimatedAndPlayed() throws Exception {
        AppLauncher.finishOnboarding();
        AppLauncher.launch(null);
        DesktopAccessTest.await(CloudUploader::isLoggedIn);
        LivePortraitActivity activity = open(photo("album_lp1", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_layout).getVisibility());

        // The server crops the face, animates it; the video lands in the screen's cache.
        File cache = new File(activity.getExternalCacheDir(), "live-portrait/album_lp1");
        File[] videos = null;
        // Polls up to 400 times with 25 ms sleeps, about 10 s. listFiles gives null while the
        // folder doesn't exist, and the loop treats that like an empty folder.
        for (int i = 0; i < 400 && (videos == null || videos.length == 0); i++) {
            Thread.sleep(25);
            videos = cache.listFiles((dir, name) -> name.endsWith(".mp4"));
        }
        assertEquals(1, videos.length);
        String path = videos[0].getPath();
        // Up to 100 rounds of idling plus 10 ms, about 1 s; the loop stops as soon as the video
        // view is visible.
        for (int i = 0; i < 100 && activity.findViewById(R.id.video_view).getVisibility() != View.VISIBLE; i++) {
            AppLauncher.idle();
            Thread.sleep(10);
        }
        // The video view plays that file; once its player is ready the panel slides in.
        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals(path, shadowOf(video).getVideoPath());
        // Robolectric's ShadowMediaPlayer must know a data source before prepare(): here a 1500 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The test prepares its own player on the same path and hands it to the view's
        // OnPreparedListener; isPlaying() below shows that the listener started it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // Each round moves the main looper clock 100 ms ahead, up to 10 s, so delayed posts such
        // as the panel's slide-in run.
        for (int i = 0; i < 100 && activity.findViewById(R.id.bottom_panel).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_panel).getVisibility());
        // Bytes 4 to 7 of an MP4 file hold the ftyp box type, so this checks the container and not
        // just the .mp4 name.
        assertTrue(new String(Files.readAllBytes(videos[0].toPath()), 4, 4, "US-ASCII").equals("ftyp"));
    }

    @Test
    public void aPhotoWithoutAFaceIsRefused() throws Exception {
        AppLauncher.finishOnboarding();
        AppLauncher.launch(null);
        DesktopAccessTest.await(CloudUploader::isLoggedIn);
        LivePortraitActivity activity = open(photo("album_lp2", false));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("NO_FACES") != null);
        File cache = new File(activity.getExternalCacheDir(), "live-portrait/album_lp2");
        // No video may be made: the cache folder is either absent or empty.
        assertTrue(!cache.exists() || cache.list().length == 0);
    }
}
