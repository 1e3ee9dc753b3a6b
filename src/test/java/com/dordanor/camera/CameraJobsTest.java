package com.dordanor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.impl.PictureFileCamera;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.TestPhotos;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.CameraDoneBinding;
import unnamed.QuadRecord;

/**
 * The camera's jobs, started from the launched program: shots of a picture the test makes (light
 * photos on a dark table) are found, cropped and saved into the album folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private static final int TABLE = 0xFF1E1E1E;
    private File album;

    @BeforeClass
    public static void server() {
        AppLauncher.startServer();
    }

    @Before
    public void launch() {
        AppLauncher.finishOnboarding();
        AppLauncher.launch(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        album = TestPhotos.newAlbum();
    }

    private void camera(int ground, int[]... rects) {
        File picture = ScanPipelineTest.shot(RuntimeEnvironment.getApplication().getCacheDir(), "table" + SystemClock.uptimeMillis() + ".jpg", ground, rects);
        System.setProperty(PictureFileCamera.PICTURE_PROPERTY, picture.getAbsolutePath());
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The camera screen as the album's camera button opens it, in a scan mode. */
    private CameraXActivity open(AlgoUtils.PROCESS_MODE mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraXActivity.class);
        intent.putExtra("AlbumFile", album);
        intent.putExtra("ProcessMode", mode);
        ActivityController<CameraXActivity> controller = Robolectric.buildActivity(CameraXActivity.class, intent).setup();
        CameraXActivity camera = controller.get();
        // The mode's intro popup task enables the controls after a second.
        waitFor(() -> camera.cameraFragment.shutterButton.isEnabled());
        return camera;
    }

    /** Holds the shutter until the shot is in the album, then lets go. */
    private static void shoot(CameraXActivity camera) {
        int shots = camera.totalShots;
        View shutter = camera.cameraFragment.shutterButton;
        shutter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> camera.totalShots == shots + 1);
        shutter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> !camera.shotSession.enabled && camera.captureQueue.size() == shots + 1);
    }

    /** Done: the camera closes once the album is processed. */
    private static void done(CameraXActivity camera) {
        ((ConstraintLayout) ((CameraDoneBinding) camera.toolbarViews.doneLayout).root).performClick();
        waitFor(camera::isFinishing);
    }

    private String[] photos() {
        String[] names = album.list((d, n) -> n.contains("_inner_") && n.endsWith(".jpg") && !n.contains("_thumb"));
        Arrays.sort(names);
        return names;
    }

    private void assertThumbs(String[] photos) {
        for (String photo : photos) {
            assertTrue(photo, new File(album, photo.replace(".jpg", "_thumb.jpg")).exists());
        }
    }

    @Test
    public void takePhotoInEachScanMode() {
        int[] small = {550, 150, 800, 400};
        int[] large = {100, 100, 450, 600};
        Object[][] modes = {{AlgoUtils.PROCESS_MODE.PHOTOS, 2}, {AlgoUtils.PROCESS_MODE.SCRAPBOOK, 1},
                {AlgoUtils.PROCESS_MODE.TEXT, 1}, {AlgoUtils.PROCESS_MODE.NEGATIVE, 1}, {AlgoUtils.PROCESS_MODE.SLIDE, 1}};
        for (Object[] mode : modes) {
            album = TestPhotos.newAlbum();
            camera(TABLE, small, large);
            CameraXActivity camera = open((AlgoUtils.PROCESS_MODE) mode[0]);
            shoot(camera);
            done(camera);
            String[] photos = photos();
            assertEquals(mode[0].toString(), (int) (Integer) mode[1], photos.length);
            assertThumbs(photos);
        }
        // The photos mode found both prints; the largest is the one kept in the one-photo modes.
        assertTrue(photos()[0].contains("_inner_100-100-450-100-100-600-450-600"));
    }

    @Test
    public void frameWithoutPhotosSavesTheShotOnly() {
        camera(0xFF808080);
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.PHOTOS);
        shoot(camera);
        done(camera);
        assertEquals(0, photos().length);
        assertEquals(1, album.list((d, n) -> n.endsWith("_quads.txt")).length);
    }

    @Test
    public void scanTheBackOfAPhoto() {
        camera(TABLE, new int[]{200, 150, 700, 550});
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.PHOTOS);
        shoot(camera);
        ImageView backPhoto = (ImageView) camera.toolbarViews.backPhoto;
        QuadRecord front = (QuadRecord) backPhoto.getTag();
        assertNotNull(front);
        backPhoto.performClick();
        AppLauncher.idle();
        // The popup's "Scan back" action.
        new unnamed.CameraCallback(camera, 1).run();
        assertEquals(AlgoUtils.PROCESS_MODE.BACKPHOTO, camera.processMode);
        camera(TABLE, new int[]{250, 200, 650, 500});
        shoot(camera);
        waitFor(() -> backOf(front) != null);
        assertTrue(backOf(front).exists());
        assertEquals(AlgoUtils.PROCESS_MODE.PHOTOS, camera.processMode);
    }

    private static File backOf(QuadRecord front) {
        ArrayList<QuadRecord> quads = new ArrayList<>();
        QuadRecord.readQuads(new File(front.getQuadsPath()), quads);
        QuadRecord stored = quads.get(front.index);
        stored.imageFile = front.imageFile;
        return MetadataUtils.getBackPhotoFile(stored);
    }

    /** Picks pictures in the gallery the import button opens. */
    private void importPictures(Uri... pictures) {
        camera(TABLE);
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.PHOTOS);
        camera.importButton.performClick();
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent result = new Intent();
        if (pictures.length == 1) {
            result.setData(pictures[0]);
        } else {
            ClipData clip = ClipData.newRawUri(null, pictures[0]);
            for (int i = 1; i < pictures.length; i++) {
                clip.addItem(new ClipData.Item(pictures[i]));
            }
            result.setClipData(clip);
        }
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void importOneAndSeveralPictures() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        importPictures(Uri.fromFile(ScanPipelineTest.shot(dir, "gallery1.jpg", TABLE, new int[]{100, 100, 450, 600})));
        assertEquals(1, photos().length);
        importPictures(Uri.fromFile(ScanPipelineTest.shot(dir, "gallery2.jpg", TABLE, new int[]{300, 200, 700, 500})),
                Uri.fromFile(ScanPipelineTest.shot(dir, "gallery3.jpg", TABLE, new int[]{50, 50, 300, 300}, new int[]{500, 300, 900, 700})));
        assertEquals(4, photos().length);
        assertThumbs(photos());
    }

    @Test
    public void photoShotAsNegativeIsWrongMedia() {
        camera(TABLE, new int[]{100, 100, 450, 600});
        CameraXActivity camera = open(AlgoUtils.PROCESS_MODE.NEGATIVE);
        shoot(camera);
        waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("WRONG_MEDIA") != null);
    }
}
