package com.dordanor.SingleShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.plist.NSDictionary;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeImageCompareDialogFragment;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.ColorizeSinglePhotoActivity;
import com.dordanor.colorize.TestPhotos;
import com.dordanor.share.ShareSinglePhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.AlbumProcessor;
import unnamed.BottomMenuFragment;
import unnamed.BottomMenuItem;
import unnamed.MainFragment;
import unnamed.QuadEditorView;
import unnamed.QuadRecord;
import unnamed.SinglePhotoMenuListener;

/** The single photo screen, opened from the album of the launched program. */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoTest {
    private static standin.CloudServer server;
    private File album;
    private ActivityController<ColorizeSinglePhotoActivity> controller;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    @Before
    public void library() throws Exception {
        // Nothing is locked for a user who scanned little (and never reached the limit in this JVM).
        unnamed.Prefs.get(null).putInt(0, "ShotsCount");
        synchronized (unnamed.EventLogger.events) {
            unnamed.EventLogger.events.clear();
        }
        album = TestPhotos.newAlbum();
        AppLauncher.finishOnboarding();
        // The details peek hint (shown 3 s after opening, at most 3 times) would cover the photo.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("SinglePhoto", 0)
                .edit().putInt("single_photo.peek", 3).commit();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppLauncher.endProcess();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Launches the program, taps the album's photo at index and opens the screen it starts. */
    private ColorizeSinglePhotoActivity open(int index) throws Exception {
        ColorizeMainActivity main = AppLauncher.launch(null);
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        // The start-up backup uploads the album (and may fetch its files again while the grid loads).
        unnamed.CloudUploader uploader = unnamed.CloudUploader.instance;
        waitFor(() -> backedUp() >= album.list().length && !uploader.syncInProgress
                && uploader.transferUtility.getTransfersWithType(com.amazonaws.mobileconnectors.s3.transferutility.TransferType.ANY).isEmpty());
        waitFor(() -> home.photos != null && home.currentLoader == null);
        if (home.photos.size() <= index) {
            // Loaded while the backup was replacing the files: load the album again.
            home.loadAlbum();
            waitFor(() -> home.photos.size() > index && home.currentLoader == null);
        }
        home.albumView.getGridView().obtainItemView(index + 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        controller = Robolectric.buildActivity(ColorizeSinglePhotoActivity.class, started).setup();
        ColorizeSinglePhotoActivity activity = controller.get();
        // Loaded past the thumbnail, black-and-white state known.
        waitFor(() -> activity.sharpyState == 2 && activity.loadStage == 1 && activity.bwState != -1 && activity.currentBitmap != null);
        // The loader thread decides bwState; the UI thread's checkBlackAndWhite, polling every 100 ms, then sets the icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** The number of the album's files on the server stand-in. */
    private int backedUp() {
        File[] users = server.bucketFolder(standin.CloudServer.USER_BUCKET).listFiles();
        int count = 0;
        for (File user : users == null ? new File[0] : users) {
            String[] files = new File(user, album.getName()).list();
            count += files == null ? 0 : files.length;
        }
        return count;
    }

    private static int pixel(String path, float x, float y) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    private static int chroma(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    private static void edit(SinglePhotoActivity activity) {
        activity.editLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The edit toolbar's icon of SinglePhotoMenuListener kind (flip 2, crop 3, rotate 4). */
    private static View editIcon(SinglePhotoActivity activity, int kind) {
        for (int i = 0; i < activity.frameGroup.getChildCount(); i++) {
            View icon = activity.frameGroup.getChildAt(i);
            if (shadowOf(icon).getOnClickListener() instanceof SinglePhotoMenuListener
                    && ((SinglePhotoMenuListener) shadowOf(icon).getOnClickListener()).actionId == kind) {
                return icon;
            }
        }
        throw new AssertionError("no edit icon " + kind);
    }

    private static void swipe(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static BottomMenuItem menuItem(SinglePhotoActivity activity, String title) {
        new SinglePhotoMenuListener(activity, 11).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        BottomMenuFragment menu = (BottomMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("BOTTOM_MENU");
        for (BottomMenuItem item : menu.items) {
            if (item.title.equals(title)) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void opensPhotoFromTheAlbumAndSwipesToTheNext() throws Exception {
        QuadRecord first = TestPhotos.addPhoto(album, Color.RED, 400, 300, null);
        QuadRecord second = TestPhotos.addPhoto(album, Color.BLUE, 400, 300, null);
        // A new user of the full app: the details peek hint comes 3 s after the photo opens (a mini app has none).
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("SinglePhoto", 0)
                .edit().remove("single_photo.peek").commit();
        SinglePhotoActivity activity = open(0);
        activity.isMiniApp = false;
        assertEquals(first, activity.currentQuad);

        swipe(activity.photoView, 250, 30, 200);
        waitFor(() -> activity.currentIndex == 1 && activity.isInteractive);
        // A second swipe as soon as the slide ends, while the photo reloads, leaves it in place.
        swipe(activity.photoView, 30, 250, 200);
        waitFor(() -> activity.isInteractive && activity.currentBitmap != null);
        assertEquals(second, activity.currentQuad);

        // Back on the first photo while it loads again, the hint's time comes.
        swipe(activity.photoView, 30, 250, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> activity.currentIndex == 0 && activity.isInteractive && activity.currentBitmap != null);
        assertEquals(first, activity.currentQuad);
    }

    @Test
    public void rotateAndFlipAreSavedIntoThePhoto() throws Exception {
        QuadRecord photo = TestPhotos.addPhoto(album, Color.RED, 400, 200, null);
        SinglePhotoActivity activity = open(0);
        edit(activity);
        editIcon(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        editIcon(activity, 4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.pendingFlip);
        activity.doneLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getShotPath(), size);
        // A quarter turn: 400 x 200 became 200 x 400, and the photo's quad keeps the turn.
        assertEquals(200, size.outWidth);
        assertEquals(400, size.outHeight);
        ArrayList<QuadRecord> saved = new ArrayList<>();
        QuadRecord.readQuads(photo.getQuadsFile(), saved);
        assertEquals(90, saved.get(0).getRotation());
        assertTrue(!activity.pendingFlip);
    }

    @Test
    public void blackAndWhiteFilterTurnsThePhotoGray() throws Exception {
        QuadRecord photo = TestPhotos.addPhoto(album, Color.rgb(200, 60, 40), 300, 200, null);
        SinglePhotoActivity activity = open(0);
        edit(activity);
        new SinglePhotoMenuListener(activity, 1).onClick(null);
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.editOverlay).getChildAt(0)).getChildAt(0);
        waitFor(() -> row.getChildCount() == 9);
        // The last preset is "B & W".
        row.getChildAt(8).performClick();
        activity.doneLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chroma(pixel(photo.getShotPath(), 0.5F, 0.5F)) < 8);
    }

    @Test
    public void blackAndWhitePhotoIsColorizedIntoACopy() throws Exception {
        QuadRecord gray = TestPhotos.addPhoto(album, Color.rgb(120, 120, 120), 300, 200, null);
        ColorizeSinglePhotoActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.colorizeIcon.getVisibility());

        activity.colorizeIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("COLORIZE_POPUP");
        popup.requireView().findViewById(com.dordanor.colorize.R.id.okBtn).performClick();
        waitFor(() -> activity.resultReady);

        QuadRecord copy = activity.currentQuad;
        assertTrue(!copy.equals(gray));
        assertTrue(new File(copy.getShotPath().replace(".jpg", "_bw.jpg")).exists());
        assertTrue(chroma(pixel(copy.getShotPath(), 0.5F, 0.5F)) > 8);
        assertEquals(2, activity.photoPaths.size());
    }

    @Test
    public void blackAndWhitePhotoIsColorizedOnTheDevice() throws Exception {
        // The colorize network delivered as an asset pack (ColorizeCNN wants >= 100 MB and 512 MB of memory).
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        File network = new File(context.getFilesDir(), "assetpacks/colorize_network/assets/colorize_small.bin");
        network.getParentFile().mkdirs();
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(network, "rw")) {
            file.write(1);
            file.setLength(com.dordanor.Core.ColorizeCNN.MIN_NETWORK_SIZE + 1);
        }
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 2L << 30;
        shadowOf((android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertTrue(unnamed.AssetUtils.loadColorizationAsset());

        TestPhotos.addPhoto(album, Color.rgb(120, 120, 120), 300, 200, null);
        ColorizeSinglePhotoActivity activity = open(0);
        activity.colorizeController.colorize(activity.currentQuad);
        waitFor(() -> activity.resultReady);
        assertTrue(chroma(pixel(activity.currentQuad.getShotPath(), 0.5F, 0.5F)) > 8);
    }

    @Test
    public void colourPhotoIsNotOfferedForColorizing() throws Exception {
        TestPhotos.addPhoto(album, Color.rgb(30, 140, 220), 300, 200, null);
        ColorizeSinglePhotoActivity activity = open(0);
        assertEquals(View.GONE, activity.colorizeIcon.getVisibility());
        activity.showColorizePopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("COLORIZE_POPUP"));
    }

    @Test
    public void beforeAndAfterOfAColorizedPhoto() throws Exception {
        TestPhotos.addPhoto(album, Color.rgb(90, 90, 90), 300, 300, null);
        ColorizeSinglePhotoActivity activity = open(0);
        activity.colorizeController.colorize(activity.currentQuad);
        waitFor(() -> activity.resultReady);
        // The mini app's photo menu (R.bool.isMiniApp) offers the before and after.
        menuItem(activity, "See the Before & After").listener.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        ColorizeImageCompareDialogFragment compare = (ColorizeImageCompareDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("BEFORE_AND_AFTER_FRAGMENT");
        com.dordanor.Views.ImageCompareView view = compare.requireView().findViewById(com.dordanor.colorize.R.id.image);
        assertNotNull(view.image1.getDrawable());
        assertNotNull(view.image2.getDrawable());

        // Share: the two with the "colorized by" watermark, in the share screen.
        compare.requireView().findViewById(com.dordanor.colorize.R.id.share).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareSinglePhotoActivity.class.getName(), shared.getComponent().getClassName());
        assertTrue(new File(shared.getStringExtra("com.dordanor.photo_filename")).exists());
        // Each photo whole: the layout CollageTask takes for two (the fullest that fits) is two lines of one
        // cell, side by side for this square pair (as for a portrait one), on the canvas the dialog made for it
        // (two photos wide, one high). The suite's legacy graphics draw no pixels into the collage, so its size
        // is checked and its layout read as CollageTask reads it.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shared.getStringExtra("com.dordanor.photo_filename"), bounds);
        assertEquals(600, bounds.outWidth);
        for (Object layout : new com.dordanor.CollageController(activity).counters) {
            if (((unnamed.CollageLayout) layout).countCells() <= 2) {
                assertEquals("[{\"size\":50,\"cells\":[100]},{\"size\":50,\"cells\":[100]}]",
                        ((unnamed.CollageLayout) layout).json.getJSONArray("lines").toString());
                break;
            }
        }
    }

    @Test
    public void beforeAndAfterStaysOpenWhenTheScreenIsRecreated() throws Exception {
        TestPhotos.addPhoto(album, Color.rgb(90, 90, 90), 300, 300, null);
        ColorizeSinglePhotoActivity activity = open(0);
        activity.colorizeController.colorize(activity.currentQuad);
        waitFor(() -> activity.resultReady);
        BottomMenuItem item = menuItem(activity, "See the Before & After");
        // A tap on the row closes the menu, then runs the item.
        ((BottomMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("BOTTOM_MENU")).dismissAllowingStateLoss();
        item.listener.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        // The device is turned: the system re-creates the screen and the dialog on it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ColorizeImageCompareDialogFragment compare = (ColorizeImageCompareDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("BEFORE_AND_AFTER_FRAGMENT");
        com.dordanor.Views.ImageCompareView view = compare.requireView().findViewById(com.dordanor.colorize.R.id.image);
        assertNotNull(view.image1.getDrawable());
        assertNotNull(view.image2.getDrawable());
    }

    @Test
    public void facesAreEnhancedAndSaved() throws Exception {
        QuadRecord photo = TestPhotos.addPhotoWithFace(album, Color.rgb(96, 112, 128), 640, 480);
        SinglePhotoActivity activity = open(0);
        // The face found in the photo: the screen offers to enhance it.
        waitFor(() -> activity.sharpyHint != null);
        // It sits above the hint that shows first, while faces are looked for, not over it.
        assertTrue(activity.sharpyHint.getBottom() <= activity.hintRoot.getTop());
        activity.sharpyHint.performClick();
        waitFor(() -> unnamed.EventLogger.events.contains("SHARPY_SAVED"));
        // Closed as soon as the enhancement ends: the enhanced photo and its flag are kept.
        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> {
            Bitmap enhanced = BitmapFactory.decodeFile(photo.getShotPath());
            return enhanced != null && enhanced.getWidth() == 1280;
        });
        ArrayList<QuadRecord> saved = new ArrayList<>();
        QuadRecord.readQuads(photo.getQuadsFile(), saved);
        assertEquals(1, saved.get(0).sharpy);
        assertEquals(100, saved.get(0).sharpyLevel);
    }

    @Test
    public void deviceTurnedDuringTheEnhancementTurnsThePhotoAfterIt() throws Exception {
        TestPhotos.addPhotoWithFace(album, Color.rgb(96, 112, 128), 640, 480);
        SinglePhotoActivity activity = open(0);
        android.provider.Settings.System.putInt(activity.getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        waitFor(() -> activity.sharpyHint != null);
        activity.sharpyHint.performClick();
        // Turned while the faces are enhanced: the photo stays as it is.
        activity.touchLock.onOrientationChanged(90);
        assertEquals(0.0F, activity.photoView.getRotation(), 0.0F);
        waitFor(() -> unnamed.EventLogger.events.contains("SHARPY_SAVED") && activity.isInteractive);
        // Still turned once it is done: the photo turns with the device.
        activity.touchLock.onOrientationChanged(90);
        assertEquals(270.0F, activity.photoView.getRotation(), 0.0F);
    }

    @Test
    public void cropOpensTheShownPhotoForEditing() throws Exception {
        TestPhotos.addPhoto(album, Color.rgb(60, 60, 60), 300, 200, null);
        SinglePhotoActivity activity = open(0);
        edit(activity);
        editIcon(activity, 3).performClick();
        waitFor(() -> activity.sharpyEditor != null);
        QuadEditorView editor = activity.sharpyEditor;
        Canvas screen = new Canvas(Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888));
        // The first frame shows the photo's outline; the next opens it, with its Save, Cancel and Delete.
        editor.draw(screen);
        editor.draw(screen);
        assertEquals(0, editor.editingIndex);
        assertTrue(editor.findViewById(com.dordanor.colorize.R.id.save).isShown());
    }

    @Test
    public void manualCropAddsAPhotoFoundInTheOriginalShot() throws Exception {
        // A shot of a red and a blue rectangle side by side.
        QuadRecord photo = TestPhotos.addPaintedPhoto(album, Color.RED, 900, 600, null, shot -> {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(shot.imageFile);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.BLUE);
            g.fillRect(450, 0, 450, 600);
            g.dispose();
            javax.imageio.ImageIO.write(image, "jpg", shot.imageFile);
        });
        SinglePhotoActivity activity = open(0);
        edit(activity);
        editIcon(activity, 3).performClick();
        waitFor(() -> activity.sharpyEditor != null);
        QuadEditorView editor = activity.sharpyEditor;
        Canvas screen = new Canvas(Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888));
        editor.draw(screen);
        // A tap on the blue rectangle, where the editor draws it (the shot's thumb is 1000 x 667), adds a photo
        // there (a lone photo covering the whole shot is not hit).
        float[] tap = {750.0F, 333.0F};
        editor.viewMatrix.mapPoints(tap);
        long now = SystemClock.uptimeMillis();
        editor.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, tap[0], tap[1], 0));
        Thread.sleep(400);
        editor.draw(screen);
        editor.findViewById(com.dordanor.colorize.R.id.save).performClick();
        Thread.sleep(400);
        editor.draw(screen);
        editor.findViewById(com.dordanor.colorize.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<QuadRecord> quads = new ArrayList<>();
        QuadRecord.readQuads(photo.getQuadsFile(), quads);
        assertEquals(2, quads.size());
        // The photo added where the blue rectangle was tapped.
        int centre = pixel(quads.get(1).getShotPath(), 0.5F, 0.5F);
        assertTrue(Color.blue(centre) > 180 && Color.red(centre) < 80);
        assertEquals(2, activity.photoPaths.size());
    }

    @Test
    public void bottomMenuSetsCoverDuplicatesAndDeletes() throws Exception {
        QuadRecord photo = TestPhotos.addPhoto(album, Color.rgb(60, 60, 60), 300, 200, null);
        SinglePhotoActivity activity = open(0);
        // The full app's menu; a mini app (this build's R.bool.isMiniApp) offers arrange, before and after, show off and delete.
        activity.isMiniApp = false;

        menuItem(activity, "Set as album cover").listener.onClick(null);
        assertEquals(photo.getQuadKey(), AlbumProcessor.readMetadata(album.getPath()).get("CoverPhoto").toString());

        menuItem(activity, "Duplicate photo").listener.onClick(null);
        waitFor(() -> activity.photoPaths.size() == 2);

        menuItem(activity, "Delete this photo").listener.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = activity.getSupportFragmentManager().findFragmentByTag("DELETE_PHOTO");
        confirm.requireView().findViewById(com.dordanor.colorize.R.id.okBtn).performClick();
        waitFor(() -> activity.photoPaths.size() == 1);
        assertTrue(!new File(photo.getShotPath()).exists());
    }

    @Test
    public void arrangePhotosCopiesToTheSisterAppOrOpensItsStorePage() throws Exception {
        QuadRecord photo = TestPhotos.addPhoto(album, Color.rgb(60, 60, 60), 300, 200, null);
        SinglePhotoActivity activity = open(0);
        // The photo's hint leads there (the mini app's screen has no swipe up to the details).
        waitFor(() -> activity.hintRoot.getChildCount() > 0);
        assertEquals("Choose \"Arrange photos & add details\" in the menu to tag the people in this photo",
                ((TextView) activity.hintRoot.getChildAt(0)).getText().toString());
        menuItem(activity, "Arrange photos & add details").listener.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        View popup = activity.getSupportFragmentManager().findFragmentByTag("ArrangePhotosTag").requireView();
        popup.findViewById(com.dordanor.colorize.R.id.okBtn).performClick();
        // The copy screen of the album's "Copy to Dordanor", with this photo.
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.dordanor.share.ShareSelectionToDordanorActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals(java.util.Collections.singletonList(photo.getShotPath()),
                ((unnamed.FileListHolder) copy.getParcelableExtra("com.dordanor.fileListHolder")).paths);
        // Ticked there, so its Done copies it at once.
        com.dordanor.share.ShareSelectionToDordanorActivity copyScreen = Robolectric.buildActivity(
                com.dordanor.share.ShareSelectionToDordanorActivity.class, copy).setup().get();
        assertEquals(1, copyScreen.getSelectedItems().size());
        assertTrue(copyScreen.selectionView.confirmLabel.isClickable());

        shadowOf(Looper.getMainLooper()).idle();
        menuItem(activity, "Arrange photos & add details").listener.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        popup = activity.getSupportFragmentManager().findFragmentByTag("ArrangePhotosTag").requireView();
        popup.findViewById(com.dordanor.colorize.R.id.close).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void privatePhotoIsShownOff() throws Exception {
        QuadRecord photo = TestPhotos.addPhoto(album, Color.rgb(60, 60, 60), 300, 200, null);
        SinglePhotoActivity activity = open(0);
        menuItem(activity, "Show off your photo").listener.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment consent = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHOW_OFF");
        consent.requireView().findViewById(com.dordanor.colorize.R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // "One last step...": the photo's story and the name and email to credit.
        View form = activity.getSupportFragmentManager().findFragmentByTag("publish_fragment_tag").requireView();
        ((TextView) form.findViewById(com.dordanor.colorize.R.id.story)).setText("Grandma in 1950");
        ((TextView) form.findViewById(com.dordanor.colorize.R.id.email)).setText("ann.lee@example.com");
        ((TextView) form.findViewById(com.dordanor.colorize.R.id.first_name)).setText("Ann");
        ((TextView) form.findViewById(com.dordanor.colorize.R.id.last_name)).setText("Lee");
        form.findViewById(com.dordanor.colorize.R.id.okBtn).performClick();
        waitFor(() -> MetadataUtils.getDiscovery(activity.currentQuad));

        ArrayList<QuadRecord> saved = new ArrayList<>();
        QuadRecord.readQuads(photo.getQuadsFile(), saved);
        assertTrue(MetadataUtils.getDiscovery(saved.get(0)));
        assertEquals("Grandma in 1950", MetadataUtils.getTitle(saved.get(0).getInfo()));
    }

    @Test
    public void publicPhotoIsMadePrivate() throws Exception {
        NSDictionary info = new NSDictionary();
        info.put("Discovery", true);
        QuadRecord photo = TestPhotos.addPhoto(album, Color.rgb(60, 60, 60), 300, 200, info);
        SinglePhotoActivity activity = open(0);
        menuItem(activity, "Make photo private").listener.onClick(null);
        ArrayList<QuadRecord> saved = new ArrayList<>();
        QuadRecord.readQuads(photo.getQuadsFile(), saved);
        assertTrue(!MetadataUtils.getDiscovery(saved.get(0)));
    }

    @Test
    public void heartMarksThePhotoAFavourite() throws Exception {
        QuadRecord photo = TestPhotos.addPhoto(album, Color.rgb(60, 60, 60), 300, 200, null);
        SinglePhotoActivity activity = open(0);
        activity.likeIcon.performClick();
        ArrayList<QuadRecord> saved = new ArrayList<>();
        QuadRecord.readQuads(photo.getQuadsFile(), saved);
        assertEquals(true, ((com.dd.plist.NSNumber) saved.get(0).getInfo().get("Heart")).boolValue());
    }

    @Test
    public void heartIconShowsWhetherThePhotoIsAFavourite() throws Exception {
        NSDictionary info = new NSDictionary();
        info.put("Heart", true);
        TestPhotos.addPhoto(album, Color.rgb(60, 60, 60), 300, 200, info);
        SinglePhotoActivity activity = open(0);
        Bitmap liked = ((android.graphics.drawable.BitmapDrawable) activity.likeIcon.getDrawable()).getBitmap();
        activity.likeIcon.performClick();
        Bitmap unliked = ((android.graphics.drawable.BitmapDrawable) activity.likeIcon.getDrawable()).getBitmap();
        assertTrue(liked.getPixel(liked.getWidth() / 2, liked.getHeight() / 2) != unliked.getPixel(unliked.getWidth() / 2, unliked.getHeight() / 2));
    }

    @Test
    public void swipePastTheLastPhotoStaysOnIt() throws Exception {
        QuadRecord only = TestPhotos.addPhoto(album, Color.RED, 400, 300, null);
        SinglePhotoActivity activity = open(0);
        swipe(activity.photoView, 250, 30, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> activity.isInteractive);
        assertEquals(0, activity.currentIndex);
        assertEquals(only, activity.currentQuad);
    }

    @Test
    public void colorizeIsLockedForFreeUsersPastTheShotLimit() throws Exception {
        ColorizeSinglePhotoActivity activity = colorizeAsAFreeUserPastTheShotLimit();
        // The account screen (upgrade) instead of a colorized copy.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT"));
        assertTrue(!activity.resultReady);
        assertEquals(1, activity.photoPaths.size());
    }

    @Test
    public void theUpgradeScreenClosesWhenThePhotoScreenIsRecreated() throws Exception {
        colorizeAsAFreeUserPastTheShotLimit();

        // The device is turned while the account screen is up: the photo screen comes back without it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ACCOUNT"));
        assertEquals(1, controller.get().photoPaths.size());
    }

    /** A free user past the shot limit taps colorize and confirms the popup. */
    private ColorizeSinglePhotoActivity colorizeAsAFreeUserPastTheShotLimit() throws Exception {
        unnamed.Prefs.get(null).putInt(10, "ShotsCount");
        TestPhotos.addPhoto(album, Color.rgb(120, 120, 120), 300, 200, null);
        ColorizeSinglePhotoActivity activity = open(0);
        activity.colorizeIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("COLORIZE_POPUP");
        popup.requireView().findViewById(com.dordanor.colorize.R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }
}
