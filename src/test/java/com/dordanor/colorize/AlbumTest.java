/*
 * Drives the home screen's MainFragment and checks its album, deep links, photo selection and the
 * actions that run on selected photos. Before each test, a fresh album with three 400x300 photos
 * is created, the scan count is reset, logged events are cleared and onboarding is finished. Each
 * test then launches ColorizeMainActivity and waits until the home has loaded. Tests act through
 * grid cells, the toolbar menu, the action grid's callbacks and popup callbacks. They check the
 * results through Robolectric shadows of started activities and content-resolver inserts, or
 * through files in the album. A static server is started once before the class, and the app
 * process is ended after each test.
 */
package com.dordanor.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.dordanor.share.ShareSelectionToDordanorActivity;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ActionItem;
import unnamed.AccountView;
import unnamed.BaseImageView;
import unnamed.EventLogger;
import unnamed.FileListHolder;
import unnamed.MainFragment;
import unnamed.PhotoGridAdapter;
import unnamed.Prefs;
import unnamed.QuadRecord;
import unnamed.ReorderDialog;

/** The home screen's album: its photos, a new album, selection and the actions on selected photos. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    @After
    public void endProcess() {
        // JUnit runs this after every test, including a failing one.
        AppLauncher.endProcess();
    }

    /**
     * The album created for the current test; the home is expected to show it after launch.
     */
    private File album;

    @BeforeClass
    public static void server() {
        AppLauncher.startServer();
    }

    @Before
    public void library() throws Exception {
        // Nothing is locked for a user who scanned little (and never reached the limit in this JVM).
        Prefs.get(null).putInt(0, "ShotsCount");
        // The clear runs while holding the list's monitor, so it does not interleave with code
        // that synchronizes on the same list.
        synchronized (EventLogger.events) {
            EventLogger.events.clear();
        }
        // A new album with three photos, 400x300 each.
        album = TestPhotos.newAlbum();
        for (int color : new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF}) {
            TestPhotos.addPhoto(album, color, 400, 300, null);
        }
        AppLauncher.finishOnboarding();
    }

    /**
     * Tries up to 250 times, draining the looper and sleeping 20 ms each time, for about 5 s in
     * all. After the loop it drains the looper once more and asserts the condition, so a timeout
     * shows up as an assertion failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            AppLauncher.idle();
            Thread.sleep(20);
        }
        AppLauncher.idle();
        assertTrue(condition.getAsBoolean());
    }

    private static MainFragment home(ColorizeMainActivity activity) throws InterruptedException {
        // Found by its tag, then awaited until photos are loaded and no loader is running, so
        // callers see a settled album.
        MainFragment home = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        waitFor(() -> home.photos != null && home.currentLoader == null);
        return home;
    }

    /** Long-presses the photo at index (the grid's cell index + 1, after the scan cell). */
    private static void longPress(MainFragment home, int index) {
        // Draining the looper afterwards lets the work posted by the long-click run before the
        // caller checks the selection.
        BaseImageView cell = home.albumView.getGridView().obtainItemView(index + 1);
        cell.performLongClick();
        AppLauncher.idle();
    }

    /** Taps the photo at index; in selection mode that selects it. */
    private static void tap(MainFragment home, int index) {
        home.albumView.getGridView().obtainItemView(index + 1).performClick();
        AppLauncher.idle();
    }

    private static ActionItem action(MainFragment home, String gridTitle) {
        // Matched by the action grid's title; if no item matches, AssertionError names the missing
        // title.
        for (ActionItem item : home.albumView.getActionGridView().actionItems) {
            if (item.gridTitle.equals(gridTitle)) {
                return item;
            }
        }
        throw new AssertionError("no action " + gridTitle);
    }

    @Test
    public void homeScreenShowsTheLibrarysPhotos() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        assertEquals(album, home.albumFile);
        assertEquals(3, home.photos.size());
        // The scan cell comes first, then one cell a photo.
        assertEquals(4, home.adapter.getCount(home.albumView.getGridView()));
        assertEquals(View.GONE, home.emptyAlbumView.getVisibility());
    }

    @Test
    public void tapOpensThePhotoOnTheSinglePhotoScreen() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        // Outside selection mode, a tap on the second photo opens it.
        tap(home, 1);
        Intent open = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(ColorizeSinglePhotoActivity.class.getName(), open.getComponent().getClassName());
        FileListHolder list = open.getParcelableExtra("com.dordanor.fileListHolder");
        assertEquals(1, list.index);
        // The holder lists shot paths in the home's order, and its index points at the tapped
        // photo.
        assertEquals(((QuadRecord) home.photos.get(1)).getShotPath(), list.paths.get(1));
        assertEquals(album, open.getSerializableExtra("com.dordanor.AlbumFile"));
    }

    @Test
    public void photoLinkOpensThatPhoto() throws Exception {
        ColorizeMainActivity activity = AppLauncher.launch(null);
        MainFragment home = home(activity);
        // The link names the album folder and the photo (its thumb's name less "_thumb.jpg").
        String thumb = new File(((QuadRecord) home.photos.get(2)).getThumbPath()).getName();
        activity.handleDeepLink("colorize://openphoto?" + album.getName() + "^" + thumb.replace("_thumb.jpg", ""));
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorizeSinglePhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, ((FileListHolder) open.getParcelableExtra("com.dordanor.fileListHolder")).index);
    }

    @Test
    public void newAlbumLinkStartsAnEmptyAlbum() throws Exception {
        ColorizeMainActivity activity = AppLauncher.launch(null);
        MainFragment home = home(activity);
        activity.handleDeepLink("colorize://newalbum");
        // The home must leave the start album and finish loading before the new album is checked.
        waitFor(() -> !album.equals(home.albumFile) && home.currentLoader == null);
        assertTrue(home.albumFile.isDirectory());
        assertEquals(0, home.photos.size());
        // An empty album shows the empty-album view.
        assertEquals(View.VISIBLE, home.emptyAlbumView.getVisibility());
    }

    @Test
    public void aStartFromTheNewAlbumLinkShowsTheNewAlbum() throws Exception {
        // Here the link arrives with the launch itself, not after it.
        ColorizeMainActivity activity = AppLauncher.launch("colorize://newalbum");
        Thread.sleep(500);   // the start-up's album pick has ended
        MainFragment home = home(activity);
        assertTrue(home.albumFile.isDirectory() && !album.equals(home.albumFile));
        assertEquals(0, home.photos.size());
    }

    @Test
    public void longPressSelectsAPhotoAndSelectAllTheRest() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        longPress(home, 1);
        assertEquals(1, home.getSelectedItems().size());
        assertEquals("1 photo selected", home.toolbar.getTitle().toString());

        MenuItem selectAll = home.toolbar.getMenu().findItem(R.id.select_all);
        // performIdentifierAction returns true when the menu item was handled.
        assertTrue(home.toolbar.getMenu().performIdentifierAction(selectAll.getItemId(), 0));
        assertEquals(3, home.getSelectedItems().size());
        assertEquals("3 photos selected", home.toolbar.getTitle().toString());
    }

    @Test
    public void shareSendsTheSelectedPhotosThroughTheChooser() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        longPress(home, 0);
        // The long press on photo 0 starts selection mode, and the tap adds photo 2, so two photos
        // are selected.
        tap(home, 2);
        action(home, "Share").callback.onItemsReady(home.getSelectedItems());
        waitFor(() -> shadowOf(home.requireActivity()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The chooser wraps a SEND_MULTIPLE intent with one stream for each of the two selected
        // photos.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void copyToDordanorOpensTheCopyScreenWithTheSelection() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        longPress(home, 2);
        action(home, "Dordanor").callback.onItemsReady(home.getSelectedItems());
        Intent copy = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(ShareSelectionToDordanorActivity.class.getName(), copy.getComponent().getClassName());
        FileListHolder list = copy.getParcelableExtra("com.dordanor.fileListHolder");
        // Only the long-pressed third photo is passed on, as its shot path, together with its
        // album.
        assertEquals(java.util.Collections.singletonList(((QuadRecord) home.photos.get(2)).getShotPath()), list.paths);
        assertEquals(album, copy.getSerializableExtra("com.dordanor.AlbumFile"));
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedPhoto() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        // Kept before the delete so its file can be checked afterwards.
        QuadRecord doomed = (QuadRecord) home.photos.get(0);
        longPress(home, 0);
        action(home, "Delete").callback.onItemsReady(home.getSelectedItems());
        AppLauncher.idle();
        // The confirmation popup's delete button runs the deletion.
        unnamed.PopupFragment popup = (unnamed.PopupFragment) home.requireActivity()
                .getSupportFragmentManager().findFragmentByTag("DELETE_PHOTO");
        assertNotNull(popup);
        // Invokes the popup's primary callback, as the delete button would.
        popup.primaryCallback.invoke();
        waitFor(() -> home.photos.size() == 2 && home.currentLoader == null);
        // The deletion removes the photo's file as well as its grid entry.
        assertTrue(!new File(doomed.getShotPath()).exists());
    }

    @Test
    public void reorderSavesTheNewOrder() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        QuadRecord last = (QuadRecord) home.photos.get(2);
        longPress(home, 2);
        action(home, "Reorder").callback.onItemsReady(home.getSelectedItems());
        AppLauncher.idle();
        ReorderDialog dialog = (ReorderDialog) home.requireActivity().getSupportFragmentManager().findFragmentByTag("REORDER");
        // The dragged photo is dropped first; "Save" is then the bar's action.
        ((PhotoGridAdapter) dialog.adapter).moveItems(0, java.util.Collections.singletonList(2));
        // The changes flag is set by hand, since the move above bypasses the drag handling.
        dialog.hasChanges = true;
        dialog.bottomBar.updateState(1);
        dialog.bottomBar.confirmLabel.performClick();
        // The reload has run once the home's first photo is the one that was last.
        waitFor(() -> home.currentLoader == null && home.photos.get(0).equals(last));
        NSArray order = (NSArray) PropertyListParser.parse(new File(album, "reorder.txt"));
        // reorder.txt is a property list whose first entry is the moved photo's quad key.
        assertEquals(last.getQuadKey(), order.objectAtIndex(0).toString());
    }

    @Test
    public void photosLeftOutOfTheOrderKeepTheirOrderBeforeTheirShotsListedPhoto() throws Exception {
        // One shot with three photos; reorder.txt lists only the last of them.
        File folder = java.nio.file.Files.createTempDirectory("order").toFile();
        java.util.ArrayList<QuadRecord> quads = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            QuadRecord quad = new QuadRecord();
            // All three records share one image, so they are three photos of the same shot.
            quad.imageFile = new File(folder, "Photo1.jpg");
            quad.index = i;
            quad.x1 = 100 * i;   // each photo at its own place in the shot
            quads.add(quad);
        }
        QuadRecord.writeQuads(new File(folder, "Photo1_quads.txt"), quads);
        // reorder.txt lists only "Photo1_2", the shot's photo with index 2.
        PropertyListParser.saveAsXML(new NSArray(new com.dd.plist.NSString("Photo1_2")), new File(folder, "reorder.txt"));
        // Lists the cropped photos of the folder's files, with reorder.txt applied.
        List photos = unnamed.FileDeleter.listCropped(folder, unnamed.FileDeleter.listFiles(folder, false));
        assertEquals(3, photos.size());
        for (int i = 0; i < 3; i++) {
            // The unlisted photos 0 and 1 keep their order and come before photo 2.
            assertEquals(i, ((QuadRecord) photos.get(i)).index);
        }
    }

    @Test
    public void collageOfThreePhotosOpensTheShareScreen() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        longPress(home, 0);
        // After the long press, select-all brings the selection to all three photos.
        home.toolbar.getMenu().performIdentifierAction(R.id.select_all, 0);
        action(home, "Collage").callback.onItemsReady(home.getSelectedItems());
        waitFor(() -> shadowOf(home.requireActivity()).peekNextStartedActivity() != null);
        Intent share = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(ShareSinglePhotoActivity.class.getName(), share.getComponent().getClassName());
        // The collage has been written to a non-empty file whose path goes to the share screen.
        assertTrue(new File(share.getStringExtra("com.dordanor.photo_filename")).length() > 0);
    }

    @Test
    public void collageOfOnePhotoOnlyExplainsTheRange() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        longPress(home, 0);
        action(home, "Collage").callback.onItemsReady(home.getSelectedItems());
        AppLauncher.idle();
        // A single photo gives only the POPUP and starts no activity.
        assertNotNull(home.requireActivity().getSupportFragmentManager().findFragmentByTag("POPUP"));
        assertEquals(null, shadowOf(home.requireActivity()).peekNextStartedActivity());
    }

    @Test
    public void saveWritesTheSelectedPhotosToThePictures() throws Exception {
        MainFragment home = home(AppLauncher.launch(null));
        // The footer's share button is clicked before the tap, so tapping photo 0 gives the
        // selection that Save receives.
        home.albumView.footer.findViewById(R.id.action_share).performClick();
        AppLauncher.idle();
        tap(home, 0);
        List selected = home.getSelectedItems();
        action(home, "Save").callback.onItemsReady(selected);
        waitFor(() -> shadowOf(home.requireContext().getContentResolver()).getInsertStatements().size() == 1);
        // Exactly one image row is inserted, with relative_path "Pictures/Colorize Scans".
        assertEquals("Pictures/Colorize Scans", shadowOf(home.requireContext().getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString("relative_path"));
    }

    @Test
    public void photoWithDetailsAsksHowToSaveAndCanPrintThem() throws Exception {
        com.dd.plist.NSDictionary info = new com.dd.plist.NSDictionary();
        info.put("Title", "Picnic at Lake Tahoe");
        info.put("Year", 1962);
        // A photo with details, a title and a year, is added in another new album.
        TestPhotos.addPhoto(TestPhotos.newAlbum(), 0xFF808080, 400, 300, info);
        MainFragment home = home(AppLauncher.launch(null));
        home.albumView.footer.findViewById(R.id.action_share).performClick();
        AppLauncher.idle();
        tap(home, 0);
        action(home, "Save").callback.onItemsReady(home.getSelectedItems());
        AppLauncher.idle();
        unnamed.PopupFragment popup = (unnamed.PopupFragment) home.requireActivity()
                .getSupportFragmentManager().findFragmentByTag("ADD_METADATA");
        assertNotNull(popup);
        // Nothing is saved until a choice is made in the ADD_METADATA popup.
        assertEquals(0, shadowOf(home.requireContext().getContentResolver()).getInsertStatements().size());
        // Choosing "with" saves one image whose display name ends in "_with_meta.jpg".
        popup.mediaView.findViewById(R.id.with).performClick();
        waitFor(() -> shadowOf(home.requireContext().getContentResolver()).getInsertStatements().size() == 1);
        assertTrue(shadowOf(home.requireContext().getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("_display_name").endsWith("_with_meta.jpg"));
    }

    @Test
    public void lockedSaveOpensTheUpgradeScreen() throws Exception {
        // Ten scans without an upgrade lock saving.
        Prefs.get(null).putInt(10, "ShotsCount");
        MainFragment home = home(AppLauncher.launch(null));
        home.albumView.footer.findViewById(R.id.action_share).performClick();
        AppLauncher.idle();
        tap(home, 0);
        action(home, "Save").callback.onItemsReady(home.getSelectedItems());
        AppLauncher.idle();
        Fragment account = home.requireActivity().getSupportFragmentManager().findFragmentByTag("ACCOUNT");
        // The account screen opens with origin CAMERAROLL, and nothing is inserted.
        assertEquals("CAMERAROLL", ((AccountView) account.getView()).origin);
        assertEquals(0, shadowOf(home.requireContext().getContentResolver()).getInsertStatements().size());
    }
}
