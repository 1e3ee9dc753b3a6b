/*
 * Robolectric tests of the camera as opened from the home screen's scan button. camera writes a
 * made-up JPEG and points PictureFileCamera's system property at it, so the frames captured next
 * show that picture. open builds CameraXActivity from the scan intent with a ProcessMode extra and
 * clears the intro popup. shoot presses and releases the shutter, polling with waitFor. done
 * closes the camera, and photos lists the crops saved in the album. scanButton makes a new album
 * and its intent is kept in cameraIntent, so every open in one test saves into the same album.
 */
package com.dordanor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.impl.PictureFileCamera;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.colorize.TestPhotos;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import unnamed.CameraDoneBinding;
import unnamed.CameraTipsFragment;
import unnamed.MainFragment;
import unnamed.ModeIntroPopupTask;
import unnamed.PopupFragment;
import unnamed.Prefs;
import unnamed.QuadRecord;

/**
 * The camera's jobs, opened from the launched program's home screen: shots of a picture the test
 * makes (light photos on a dark table) are found, cropped and saved into the album folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * The opaque dark table colour. The prints drawn by shot are a light colour on it.
     */
    private static final int TABLE = 0xFF1E1E1E;
    /**
     * Set by scanButton, and read by photos and by the file checks.
     */
    private File album;
    /**
     * JUnit makes a new instance for each test, so each test starts without an intent and gets its
     * own album on its first open.
     */
    private Intent cameraIntent;

    @BeforeClass
    public static void server() {
        // Started for the app's server calls. The tests here do not use its return value.
        AppLauncher.startServer();
    }

    @Before
    public void launch() {
        AppLauncher.finishOnboarding();
        // Granted before every test. cameraPermissionRefusedShowsTheMemo denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** A 1000x750 shot: dark ground, light rectangles {left, top, right, bottom}. */
    static File shot(File dir, String name, int ground, int[]... rects) {
        // Rectangles are pixel coordinates in this 1000x750 frame, with right and bottom
        // exclusive. For example, {100, 100, 450, 600} fills 350 × 500 pixels.
        int w = 1000, h = 750;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = ground;
                // Every rectangle uses the same light colour, so overlapping rectangles give the
                // same result in any order.
                for (int[] r : rects) {
                    if (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]) {
                        c = 0xFFDCC8B4;
                    }
                }
                px[y * w + x] = c;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        File file = new File(dir, name);
        // Encodes at quality 90. The test fails if encoding fails.
        assertTrue(TurboJpeg.encodeFile(bitmap, file.getAbsolutePath(), 90));
        return file;
    }

    /** The camera stand-in's next frames: a table (ground) with light prints {left, top, right, bottom}. */
    private void camera(int ground, int[]... rects) {
        // The uptime in the name makes a new file for a later call rather than overwriting a
        // picture the camera may still read.
        File picture = shot(RuntimeEnvironment.getApplication().getCacheDir(), "table" + SystemClock.uptimeMillis() + ".jpg", ground, rects);
        // The camera reads this property for its next frames, so it must be set before open or
        // shoot.
        System.setProperty(PictureFileCamera.PICTURE_PROPERTY, picture.getAbsolutePath());
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds. Each round advances the main looper's clock by 50 ms and sleeps 10
        // ms of real time, so up to 50 s of looper time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition that never holds fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** The intent of the home screen's scan button, pressed on a new (empty) album. */
    private Intent scanButton() throws Exception {
        // Each call makes a new, empty album, so the home screen shows its empty-album view.
        album = TestPhotos.newAlbum();
        ColorizeMainActivity main = AppLauncher.launch(null);
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        // Waits until the photos are loaded and no loader is left running, before the empty view's
        // button is used.
        waitFor(() -> home.photos != null && home.currentLoader == null);
        // The confirm button of the empty-album view is the scan button.
        home.emptyAlbumView.findViewById(R.id.confirm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraXActivity.class.getName(), intent.getComponent().getClassName());
        // The camera intent carries the album folder that the crops are saved into.
        assertEquals(album, intent.getSerializableExtra("AlbumFile"));
        return intent;
    }

    /** Opens the camera as the home screen does, in a scan mode; closes the mode's intro popup if one shows. */
    private CameraXActivity open(AlgoUtils.PROCESS_MODE mode) throws Exception {
        // Only the first open in a test presses the scan button. Later opens reuse its intent and
        // album.
        if (cameraIntent == null) {
            cameraIntent = scanButton();
        }
        // A copy, so the mode extra is not written into the kept intent.
        Intent intent = new Intent(cameraIntent).putExtra("ProcessMode", mode);
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class, intent).setup().get();
        // Either the camera is ready, or the intro popup is showing while the shutter stays
        // disabled.
        waitFor(() -> camera.cameraFragment.shutterButton.isEnabled() || intro(camera) != null);
        if (intro(camera) != null) {
            intro(camera).dismiss();
            waitFor(() -> camera.cameraFragment.shutterButton.isEnabled() && intro(camera) == null);
        }
        return camera;
    }

    private static PopupFragment intro(CameraXActivity camera) {
        return (PopupFragment) camera.getSupportFragmentManager().findFragmentByTag("CameraTutorialIntro");
    }

    /** Holds the shutter until the shot is taken, lets go, and waits until the shot is processed and the camera runs again. */
    private static void shoot(CameraXActivity camera) {
        // The count before the press. The waits below compare against it.
        int shots = camera.totalShots;
        View shutter = camera.cameraFragment.shutterButton;
        // The shutter is held down until a new shot is counted.
        shutter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> camera.totalShots == shots + 1);
        shutter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // After release, the shot session must end and the capture queue must reach shots + 1
        // entries.
        waitFor(() -> !camera.shotSession.enabled && camera.captureQueue.size() == shots + 1);
        // The cropping animation lets the camera go during the shot; at its end the camera is bound
        // again, or (a photo found) the screen closes once the first photo is processed.
        waitFor(() -> camera.isFinishing() || camera.cameraProvider.isBound(camera.imageCapture));
    }

    /** Done: the camera closes once the album is processed. */
    private static void done(CameraXActivity camera) {
        ((ConstraintLayout) ((CameraDoneBinding) camera.toolbarViews.doneLayout).root).performClick();
        // The click alone does not close the screen. It closes once the album has been processed.
        waitFor(camera::isFinishing);
    }

    /** The photos cropped out of the album's shots (or of one shot), sorted. */
    private String[] photos(String shot) {
        // Crops carry their shot's name, "_inner_" and ".jpg". Thumbnails are left out, and an
        // empty shot prefix matches every shot.
        String[] names = album.list((d, n) -> n.startsWith(shot) && n.contains("_inner_") && n.endsWith(".jpg") && !n.contains("_thumb"));
        Arrays.sort(names);
        for (String photo : names) {
            // Every crop must have its "_thumb" file beside it.
            assertTrue(photo, new File(album, photo.replace(".jpg", "_thumb.jpg")).exists());
        }
        return names;
    }

    private static String lastShot(CameraXActivity camera) {
        // The last file in shotFiles, without ".jpg", is the prefix its crops are named with.
        return ((File) camera.shotFiles.get(camera.shotFiles.size() - 1)).getName().replace(".jpg", "");
    }

    @Test
    public void takePhotoInEachScanMode() throws Exception {
        // Two prints are on the table: 250 × 250 and 350 × 500.
        camera(TABLE, new int[]{550, 150, 800, 400}, new int[]{100, 100, 450, 600});
        Object[][] modes = {{AlgoUtils.PROCESS_MODE.PHOTOS, 2}, {AlgoUtils.PROCESS_MODE.SCRAPBOOK, 1},
                {AlgoUtils.PROCESS_MODE.TEXT, 1}, {AlgoUtils.PROCESS_MODE.NEGATIVE, 1}, {AlgoUtils.PROCESS_MODE.SLIDE, 1}};
        for (Object[] mode : modes) {
            CameraXActivity camera = open((AlgoUtils.PROCESS_MODE) mode[0]);
            shoot(camera);
            String shot = lastShot(camera);
            done(camera);
            String[] photos = photos(shot);
            // PHOTOS keeps both prints. The other modes keep one crop. SCRAPBOOK's crop name lists
            // the frame's four corners (0,0), (1000,0), (0,750), (1000,750). The other modes list
            // the larger print's corners (100,100), (450,100), (100,600), (450,600).
            assertEquals(mode[0].toString(), (int) (Integer) mode[1], photos.length);
            // The one-photo modes keep the largest print.
            assertTrue(photos[0], photos[0].endsWith(mode[0] == AlgoUtils.PROCESS_MODE.SCRAPBOOK ? "_inner_0-0-1000-0-0-750-1000-750.jpg" : "_inner_100-100-450-100-100-600-450-600.jpg"));
            if (mode[0] == AlgoUtils.PROCESS_MODE.TEXT) {
                // Straightened to the print's size.
                Bitmap crop = TurboJpeg.decodeFile(new File(album, photos[0]));
                // The TEXT crop's width is 450 - 100 = 350 and its height is 600 - 100 = 500.
                assertEquals(350, crop.getWidth());
                assertEquals(500, crop.getHeight());
            }
        }
    }

    @Test
    public void frameWithoutPhotosSavesTheShotOnly() throws Exception {
        // A plain grey frame has no prints to find.
        camera(0xFF808080);
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.PHOTOS);
        shoot(camera);
        done(camera);
        // No crops are saved, but the shot still gets one "_quads.txt" file in the album.
        assertEquals(0, photos("").length);
        assertEquals(1, album.list((d, n) -> n.endsWith("_quads.txt")).length);
    }

    @Test
    public void cameraWithoutAFrameSavesNothingAndShootsAgain() throws Exception {
        // Points the camera at a file that this test never writes, so the capture fails.
        System.setProperty(PictureFileCamera.PICTURE_PROPERTY, new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getAbsolutePath());
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.PHOTOS);
        View shutter = camera.cameraFragment.shutterButton;
        shutter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Pressing sets the capture time. The capture error clears it again.
        assertTrue(camera.lastCaptureTime != 0);
        // The capture error ends the capture.
        waitFor(() -> !camera.cameraFragment.isCapturing && camera.lastCaptureTime == 0);
        shutter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The failed capture counted no shot.
        assertEquals(0, camera.totalShots);
        // With a real picture, the next shot works, so the camera recovered from the error.
        camera(TABLE, new int[]{200, 150, 700, 550});
        shoot(camera);
        assertEquals(1, camera.totalShots);
    }

    @Test
    public void scanTheBackOfAPhoto() throws Exception {
        // The settings' "Live-action cropping animation" off: the camera stays open after a shot.
        Prefs.get(null).putBoolean("FancyAnim", false);
        // One 500 × 400 print is the front.
        camera(TABLE, new int[]{200, 150, 700, 550});
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.PHOTOS);
        shoot(camera);
        ImageView backPhoto = (ImageView) camera.toolbarViews.backPhoto;
        // The back-photo button's tag holds the record of the front print found in the last shot.
        QuadRecord front = (QuadRecord) backPhoto.getTag();
        assertNotNull(front);
        backPhoto.performClick();
        AppLauncher.idle();
        PopupFragment popup = (PopupFragment) camera.getSupportFragmentManager().findFragmentByTag("SCAN_THE_BACK");
        assertEquals("Scan back", popup.getBinding().okBtn.getText().toString());
        popup.getBinding().okBtn.performClick();
        // Confirming the popup switches the camera into the back-photo mode.
        assertEquals(AlgoUtils.PROCESS_MODE.BACKPHOTO, camera.processMode);
        // A smaller print is used as the back.
        camera(TABLE, new int[]{250, 200, 650, 500});
        shoot(camera);
        // The back's file is written in the background, so this polls until it is found.
        waitFor(() -> backOf(front) != null);
        assertTrue(backOf(front).exists());
        // After the back is taken, the mode returns to PHOTOS.
        assertEquals(AlgoUtils.PROCESS_MODE.PHOTOS, camera.processMode);
    }

    private static File backOf(QuadRecord front) {
        ArrayList<QuadRecord> quads = new ArrayList<>();
        // Reads all records saved for the front's shot and picks the front's own by its index.
        QuadRecord.readQuads(new File(front.getQuadsPath()), quads);
        QuadRecord stored = quads.get(front.index);
        // The stored record gets the front's imageFile before MetadataUtils derives the back's
        // file from it. The result may be null, which scanTheBackOfAPhoto polls past.
        stored.imageFile = front.imageFile;
        return MetadataUtils.getBackPhotoFile(stored);
    }

    /** Picks pictures in the gallery the import button opens. */
    private void importPictures(Uri... pictures) throws Exception {
        // An empty table, so the camera finds nothing while the gallery is open.
        camera(TABLE);
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.PHOTOS);
        camera.importButton.performClick();
        // The import button asks the gallery for content, expecting a result.
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent result = new Intent();
        // One picture comes back as the result's data. Several come back as ClipData whose first
        // item is the first picture.
        if (pictures.length == 1) {
            result.setData(pictures[0]);
        } else {
            ClipData clip = ClipData.newRawUri(null, pictures[0]);
            for (int i = 1; i < pictures.length; i++) {
                clip.addItem(new ClipData.Item(pictures[i]));
            }
            result.setClipData(clip);
        }
        // Delivering the result makes the camera import the pictures and finish with RESULT_OK.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void importOneAndSeveralPictures() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // One print, so one crop.
        importPictures(Uri.fromFile(shot(dir, "gallery1.jpg", TABLE, new int[]{100, 100, 450, 600})));
        assertEquals(1, photos("").length);
        // The same album gets 1 crop from gallery2 and 2 from gallery3, so 1 + 1 + 2 = 4 in total.
        importPictures(Uri.fromFile(shot(dir, "gallery2.jpg", TABLE, new int[]{300, 200, 700, 500})),
                Uri.fromFile(shot(dir, "gallery3.jpg", TABLE, new int[]{50, 50, 300, 300}, new int[]{500, 300, 900, 700})));
        assertEquals(4, photos("").length);
    }

    @Test
    public void photoShotAsNegativeIsWrongMedia() throws Exception {
        // A light print shot as a negative must show the "WRONG_MEDIA" popup.
        camera(TABLE, new int[]{100, 100, 450, 600});
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.NEGATIVE);
        shoot(camera);
        waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("WRONG_MEDIA") != null);
    }

    @Test
    public void cameraPermissionRefusedShowsTheMemo() throws Exception {
        // Withdraws the grant made before each test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Built straight from the scan intent with no mode extra. Its setup requests the camera
        // permission.
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class, scanButton()).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so the request is refused.
        camera.onRequestPermissionsResult(1662, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AppLauncher.idle();
        assertNotNull(camera.findViewById(CameraXActivity.noPermissionViewId));
        // With no permission, the shutter stays disabled.
        assertFalse(camera.cameraFragment.shutterButton.isEnabled());
    }

    @Test
    public void modeIntroPopupLeadsToTheTips() throws Exception {
        cameraIntent = scanButton();
        // Built directly rather than through open, so the intro popup is left showing.
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class,
                new Intent(cameraIntent).putExtra("ProcessMode", AlgoUtils.PROCESS_MODE.PHOTOS)).setup().get();
        waitFor(() -> intro(camera) != null);
        // The intro popup keeps the shutter disabled.
        assertFalse(camera.cameraFragment.shutterButton.isEnabled());
        intro(camera).getBinding().okBtn.performClick();
        AppLauncher.idle();
        CameraTipsFragment tips = (CameraTipsFragment) camera.getSupportFragmentManager().findFragmentByTag("CameraTutorial");
        assertEquals("Photos 1/3", tips.stepText.getText().toString());
        // Two clicks move the tips from step 1/3 to step 3/3, where the begin button shows.
        tips.nextButton.performClick();
        tips.nextButton.performClick();
        assertEquals("Photos 3/3", tips.stepText.getText().toString());
        assertEquals(View.VISIBLE, tips.beginButton.getVisibility());
        tips.beginButton.performClick();
        // Beginning closes the tips, and only then does the shutter enable.
        waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("CameraTutorial") == null);
        waitFor(() -> camera.cameraFragment.shutterButton.isEnabled());
    }

    @Test
    public void tipsShownWhenTheCameraIsRecreatedComeBack() throws Exception {
        cameraIntent = scanButton();
        ActivityController<CameraXActivity> controller = Robolectric.buildActivity(CameraXActivity.class,
                new Intent(cameraIntent).putExtra("ProcessMode", AlgoUtils.PROCESS_MODE.SLIDE)).setup();
        // Shown by the test with SLIDE, so the fragment carries a mode that the recreated activity
        // must keep.
        new CameraTipsFragment(AlgoUtils.PROCESS_MODE.SLIDE).show(controller.get().getSupportFragmentManager(), "CameraTutorial");
        AppLauncher.idle();
        // The recreated activity restores the fragment. Its mode must come back as SLIDE.
        controller.recreate();
        AppLauncher.idle();
        assertEquals(AlgoUtils.PROCESS_MODE.SLIDE, ((CameraTipsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("CameraTutorial")).mode);
    }

    @Test
    public void introPopupOffersToStopFromTheThirdTime() throws Exception {
        cameraIntent = scanButton();
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.SLIDE);
        // Shown twice before: the third popup has "Don't show this again", which stops it.
        camera.getPreferences(0).edit().putInt("PopupCount_Intro_SLIDE", 2).apply();
        // The count of 2 was saved in the activity's own preferences before this run, so this
        // popup counts as the third showing.
        new ModeIntroPopupTask(camera, AlgoUtils.PROCESS_MODE.SLIDE).run();
        AppLauncher.idle();
        // The third popup's close button offers to stop showing it.
        assertEquals("Don't show this again", intro(camera).getBinding().close.getText().toString());
        intro(camera).getBinding().close.performClick();
        waitFor(() -> intro(camera) == null);
        // Run again after the stop, no popup is shown and the shutter stays enabled.
        new ModeIntroPopupTask(camera, AlgoUtils.PROCESS_MODE.SLIDE).run();
        AppLauncher.idle();
        assertNull(intro(camera));
        assertTrue(camera.cameraFragment.shutterButton.isEnabled());
    }
}
