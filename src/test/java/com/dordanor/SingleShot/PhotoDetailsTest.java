/*
 * Tests the photo details of the single-photo screen under Robolectric. Each test first launches
 * the program against the server that AppLauncher started for the class. It then waits for the
 * start-up backup and the album load, taps the album's one photo, and builds the screen from the
 * intent that tap recorded. The tests edit the title, date, place, people or voice caption through
 * the screen's views and dialogs, then read the photo's quads file back through saved() to check
 * what was written. waitFor advances the paused main looper and sleeps so background threads can
 * finish, and close() tears the screen and process down after every test.
 */
package com.dordanor.SingleShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.dd.plist.NSDictionary;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.ColorizeSinglePhotoActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.PlacesService;
import unnamed.CloudUploader;
import unnamed.DatePickerFragment;
import unnamed.MainFragment;
import unnamed.PlaceSearchFragment;
import unnamed.QuadRecord;

/**
 * The details of one photo, opened from the album of the launched program: title, date, place,
 * people and voice caption, each read back from the photo's quads file.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailsTest {
    /**
     * Shared by every test of the class; started once in server() and read by backedUp() on each
     * poll.
     */
    private static CloudServer server;
    /**
     * The one photo added in setup; saved() reads its quads file, not the screen's state.
     */
    private QuadRecord photo;
    private ActivityController<ColorizeSinglePhotoActivity> controller;
    /**
     * The same object as controller.get(), held through its SinglePhotoActivity type for the
     * fields the tests read and set.
     */
    private SinglePhotoActivity activity;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    @Before
    public void openPhoto() throws Exception {
        File album = TestPhotos.newAlbum();
        AppLauncher.finishOnboarding();
        // A peek count of 3 keeps the details hint from covering the photo; commit() writes the
        // count before the app launches and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SinglePhoto", 0).edit().putInt("single_photo.peek", 3).commit();
        // A photo with a face, so face detection has something to find: faceDetectionDone in setup
        // and the single entry foundFace asserts.
        photo = TestPhotos.addPhotoWithFace(album, Color.GRAY, 320, 240);

        ColorizeMainActivity main = AppLauncher.launch(null);
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        // The start-up backup uploads the album (and may fetch its files again while the grid loads).
        CloudUploader uploader = CloudUploader.instance;
        // album.list() is re-read on each poll, so the wait ends only once the server holds at
        // least as many album files as exist locally, no sync runs and no transfer of any type is
        // queued.
        waitFor(() -> backedUp(album) >= album.list().length && !uploader.syncInProgress
                && uploader.transferUtility.getTransfersWithType(TransferType.ANY).isEmpty());
        // photos stays null until the first load, and currentLoader is null once no load is
        // running.
        waitFor(() -> home.photos != null && home.currentLoader == null);
        if (home.photos.isEmpty()) {
            // Loaded while the backup was replacing the files: load the album again.
            home.loadAlbum();
            waitFor(() -> !home.photos.isEmpty() && home.currentLoader == null);
        }
        // The grid item for photo 0 sits at position 1, one past the photo's index.
        home.albumView.getGridView().obtainItemView(1).performClick();
        // 600 ms of looper time lets the click start the screen; Robolectric records the intent
        // instead of launching it, and the next line takes it.
        idle(600);
        Intent started = shadowOf(main).getNextStartedActivity();
        // setup() drives the new activity through create, start and resume with that intent, as
        // the system would.
        controller = Robolectric.buildActivity(ColorizeSinglePhotoActivity.class, started).setup();
        activity = controller.get();
        // A drag upwards opens the details in the full app; a mini app (this build's R.bool.isMiniApp) offers "Arrange photos & add details" instead.
        activity.isMiniApp = false;
        // Loaded, and the face in it found.
        waitFor(() -> activity.loadStage == 1 && activity.currentBitmap != null && activity.faceDetectionDone);
    }

    /** The number of the album's files on the server stand-in. */
    private static int backedUp(File album) {
        // listFiles() returns null when the bucket folder does not exist yet, which the loop
        // treats as no users.
        File[] users = server.bucketFolder(CloudServer.USER_BUCKET).listFiles();
        int count = 0;
        // Sums the files under each user's folder named after the album; for example, users
        // holding 3 and 0 files give 3.
        for (File user : users == null ? new File[0] : users) {
            String[] files = new File(user, album.getName()).list();
            count += files == null ? 0 : files.length;
        }
        return count;
    }

    @After
    public void close() {
        // controller is null if setup failed before the screen was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppLauncher.endProcess();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms looper time plus 10 ms real sleep: about 20 s of simulated
        // time and 4 s of sleep before the assert below fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The one face found in the photo, from its saved info. */
    private static NSDictionary foundFace(NSDictionary info) {
        NSDictionary faces = (NSDictionary) info.get("FacesDic");
        // Exactly one face must be saved, so the first key of FacesDic is that face.
        assertEquals(1, faces.count());
        return (NSDictionary) faces.get(faces.allKeys()[0]);
    }

    private NSDictionary saved() {
        ArrayList<QuadRecord> quads = new ArrayList<>();
        // Reads the file afresh on every call, so each assert sees the latest write; quad 0 is the
        // photo itself.
        QuadRecord.readQuads(photo.getQuadsFile(), quads);
        return quads.get(0).getInfo();
    }

    /** A drag upwards on the photo opens the details panel. */
    private void openDetails() {
        View view = activity.photoView;
        // The drag starts at the centre of the photo view.
        float x = view.getWidth() / 2F, y = view.getHeight() / 2F;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 ms and 30 px apart, end 150 px above the start within 120 ms: a short,
        // fast upward drag.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y - 150, 0));
        // 400 ms lets the panel open before the mode is checked.
        idle(400);
        assertEquals(SinglePhotoActivity.ViewMode.DETAILS, activity.viewMode);
    }

    private void startEditingTitle() {
        // Calls the focus listener directly, as a tap on the title would. It brings up the bottom
        // bar whose right button saves the title and whose left button opens the voice dialog.
        activity.descriptionInput.getOnFocusChangeListener().onFocusChange(activity.descriptionInput, true);
    }

    private Fragment topFragment() {
        // getFragments() lists fragments in the order they were added, so the last is the newest,
        // such as a confirmation dialog.
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void titleIsSaved() {
        startEditingTitle();
        activity.descriptionInput.setText("Wedding day, 1962");
        activity.bottomBar.findViewById(R.id.right).performClick();
        assertEquals("Wedding day, 1962", MetadataUtils.getTitle(saved()));
    }

    @Test
    public void dateIsSaved() {
        openDetails();
        RecyclerView tags = activity.frameRecycler.findViewById(R.id.tags_list);
        // In the tags list, position 0 opens the date picker and position 1 the place search.
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_FRAGMENT");
        picker.fromYear.setText("1962");
        picker.fromMonth.setText("6");
        picker.fromDay.setText("23");
        picker.requireView().findViewById(R.id.done).performClick();
        NSDictionary info = saved();
        assertEquals(1962, MetadataUtils.getYear(info));
        assertEquals(6, MetadataUtils.getMonth(info));
        assertEquals(23, MetadataUtils.getDay(info));

        // A year of two digits, month 13 and day 40 are refused: the saved date stays.
        idle(100);
        // The picker is opened afresh, so the fields below replace no earlier text.
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_FRAGMENT");
        picker.fromYear.setText("58");
        picker.fromMonth.setText("13");
        picker.fromDay.setText("40");
        picker.requireView().findViewById(R.id.done).performClick();
        info = saved();
        assertEquals(1962, MetadataUtils.getYear(info));
        assertEquals(6, MetadataUtils.getMonth(info));
        assertEquals(23, MetadataUtils.getDay(info));
    }

    @Test
    public void placeIsSearchedAndSet() throws Exception {
        // Two places are served locally; "eiffel" matches only the first, hence the single result
        // asserted below.
        PlacesService places = PlacesService.startLocal();
        places.addPlace("Eiffel Tower", "Paris, France", 48.858, 2.294);
        places.addPlace("Tower Bridge", "London, United Kingdom", 51.505, -0.075);
        openDetails();
        RecyclerView tags = activity.frameRecycler.findViewById(R.id.tags_list);
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        PlaceSearchFragment search = (PlaceSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("PLACE_FRAGMENT");
        search.inputText.setText("eiffel");
        // Predictions arrive asynchronously after the text changes, so the list is polled rather
        // than read at once.
        waitFor(() -> search.locationAdapter.getItemCount() > 0);
        idle(100);
        RecyclerView list = search.requireView().findViewById(R.id.locations_list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chosen place is written to the quads file asynchronously.
        waitFor(() -> MetadataUtils.getPlaceName(saved()) != null);
        assertEquals("Eiffel Tower", MetadataUtils.getPlaceName(saved()));
        places.stop();
    }

    @Test
    public void anUnreachablePlaceServiceIsReported() throws Exception {
        // The setting names the service, but nothing answers there any more.
        PlacesService.startLocal().stop();
        openDetails();
        RecyclerView tags = activity.frameRecycler.findViewById(R.id.tags_list);
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        PlaceSearchFragment search = (PlaceSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("PLACE_FRAGMENT");
        search.inputText.setText("eiffel");
        // Each getLatestDialog() result is checked for null and for a message view before its text
        // is compared, so the poll never throws while the dialog is still missing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                        .equals("Error fetching predictions, please try again"));
        // The failed search leaves the list empty and no place saved.
        assertEquals(0, search.locationAdapter.getItemCount());
        assertEquals(null, MetadataUtils.getPlaceName(saved()));
    }

    @Test
    public void faceAndPersonWithoutFaceAreTaggedByName() {
        openDetails();
        RecyclerView faces = activity.frameRecycler.facesList;
        // Position 0 is the found face. The item at tags.size(), just past the tagged entries,
        // names a person without a face, who is saved under the people list rather than on a face.
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
        nameInSheet("Aunt Rose");
        faces.findViewHolderForAdapterPosition(activity.frameRecycler.tags.size()).itemView.performClick();
        nameInSheet("Uncle Tom");

        NSDictionary info = saved();
        NSDictionary face = foundFace(info);
        // A face's name is kept under "tag" in its own entry, which also writes the faces file
        // checked next.
        assertEquals("Aunt Rose", face.get("tag").toString());
        assertTrue(MetadataUtils.getFacesFile().exists());
        assertEquals(Collections.singletonList("Uncle Tom"), MetadataUtils.getPeople(info));
    }

    @Test
    public void aHiddenFaceAndARemovedPersonLeaveThePhoto() {
        openDetails();
        RecyclerView faces = activity.frameRecycler.facesList;
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        // An unnamed face offers "Hide this face".
        ShadowDialog.getLatestDialog().findViewById(R.id.footer_text).performClick();
        idle(100);
        NSDictionary face = foundFace(saved());
        assertTrue(((com.dd.plist.NSNumber) face.get("Hidden")).boolValue());

        faces.findViewHolderForAdapterPosition(activity.frameRecycler.tags.size()).itemView.performClick();
        nameInSheet("Uncle Tom");
        // With the face hidden, position 0 is now the person just named.
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        // A named person offers "Remove person", after a confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.footer_text).performClick();
        idle(100);
        // The removal waits for the confirmation dialog's OK; without it the person stays.
        topFragment().requireView().findViewById(R.id.okBtn).performClick();
        idle(100);
        assertTrue(MetadataUtils.getPeople(saved()).isEmpty());
        // The list no longer counts the removed person.
        assertEquals(0, activity.frameRecycler.tags.size());
    }

    private void nameInSheet(String name) {
        idle(100);
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.input);
        input.setText(name);
        // IME_ACTION_DONE submits the name as the keyboard's Done key would; typing alone saves
        // nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
    }

    @Test
    public void withoutTheMicrophoneNothingIsRecorded() {
        startEditingTitle();
        // The left button of the title bar opens the voice dialog.
        activity.bottomBar.findViewById(R.id.left).performClick();
        idle(100);
        VoiceRecordingView voice = ((SinglePhotoVoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("VOICE_FRAGMENT")).voiceView;
        // The round button asks for the microphone; the answer is fed by hand with the request
        // code 1 that the screen uses.
        voice.getChildAt(0).performClick();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(VoiceRecordingView.RecordingState.Off, voice.state);
        // Denial leaves a dialog showing and no audio saved.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MetadataUtils.hasAudio(saved()));
    }

    @Test
    public void voiceCaptionIsRecordedPlayedAndDeleted() throws Exception {
        // Granted up front, so the screen's permission check passes before the fed answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startEditingTitle();
        activity.bottomBar.findViewById(R.id.left).performClick();
        idle(100);
        SinglePhotoVoiceDialog dialog = (SinglePhotoVoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("VOICE_FRAGMENT");
        VoiceRecordingView voice = dialog.voiceView;
        View roundButton = voice.getChildAt(0);
        roundButton.performClick();
        // The system answers the screen's request at once: the microphone was allowed before.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VoiceRecordingView.RecordingState.Recording, voice.state);
        // The second tap stops recording and saves the file name under "AudioFile".
        roundButton.performClick();
        String audioFile = MetadataUtils.getString(saved(), "AudioFile");
        assertTrue(audioFile.startsWith("audio_"));

        // The recorder of the test device writes nothing: the caption is given a length to play.
        File audio = new File(voice.audioDirectory, audioFile);
        assertTrue(audio.createNewFile());
        // A 2000 ms duration with no preparation delay lets the empty file be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Third tap plays the caption; the fourth stops it before deletion.
        roundButton.performClick();
        assertEquals(VoiceRecordingView.RecordingState.Playing, voice.state);
        roundButton.performClick();

        // A tap on the indicator offers to delete the caption; the okBtn of the top fragment
        // confirms it, removing both the saved entry and the file.
        voice.recordingIndicatorView.performClick();
        idle(100);
        topFragment().requireView().findViewById(R.id.okBtn).performClick();
        assertFalse(MetadataUtils.hasAudio(saved()));
        assertFalse(audio.exists());
    }
}
