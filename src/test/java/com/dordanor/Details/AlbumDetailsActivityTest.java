/*
 * Robolectric tests that drive the album details screen through its views and check what ends up
 * on disk. Each test gets a fresh album folder. open starts the activity with that folder and its
 * metadata.txt as extras. The helpers tap tags, fill the date picker and press done; done idles
 * the main looper and reads metadata.txt back, so assertions check what was saved rather than what
 * the views show. The tests cover the cover photo and title, date entry and refusal, recreation,
 * reading a date and place out of a title against a local places service, and the voice caption.
 */
package com.dordanor.Details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.R;
import com.dordanor.colorize.TestPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlacesService;
import unnamed.AlbumProcessor;
import unnamed.DatePickerFragment;
import unnamed.PlaceSearchFragment;
import unnamed.PopupFragment;
import unnamed.QuadRecord;

/**
 * The album details screen (title, date, place, voice), each change read back from the
 * album's metadata.txt. The present program has no button that opens it, so it is started as its
 * caller would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsActivityTest {
    /**
     * A new folder is made before each test, so no metadata carries over between tests.
     */
    private File album;
    private AlbumDetailsActivity activity;

    @Before
    public void newAlbum() throws Exception {
        album = TestPhotos.newAlbum();
    }

    /**
     * setup() runs create, start and resume, so the views exist when open returns. Calling it
     * again replaces activity, which the voice test relies on when it reopens the screen.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class)
                .putExtra(AlbumDetailsActivity.INTENT_EXTRA_ALBUM_FILE, album)
                .putExtra(AlbumDetailsActivity.INTENT_EXTRA_METADATA_FILE, new File(album, "metadata.txt"));
        activity = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
    }

    /**
     * The main looper is paused under Robolectric, so work that clicks post only runs here.
     * Without it, saves and fragment changes would not have happened when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The file is read back from disk only after idling, so the save posted by the click has
     * already run.
     */
    private NSDictionary done() {
        activity.findViewById(R.id.done_btn).performClick();
        idle();
        return AlbumProcessor.readMetadata(album.getAbsolutePath());
    }

    private void tapTag(int position) {
        RecyclerView tags = activity.findViewById(R.id.tags_rv);
        tags.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * enterDate expects the tag at position 0 to open a DatePickerFragment in fragment_container.
     * Passing empty strings leaves the month and day blank, which is how a year-only date is
     * entered.
     */
    private void enterDate(String year, String month, String day) {
        tapTag(0);
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        picker.fromYear.setText(year);
        picker.fromMonth.setText(month);
        picker.fromDay.setText(day);
        activity.findViewById(R.id.save_btn).performClick();
        idle();
    }

    /**
     * The recording view is the first child of its frame. It is looked up again after each open
     * because a new activity has new views.
     */
    private VoiceRecordingView voiceView() {
        return (VoiceRecordingView) ((ViewGroup) activity.findViewById(R.id.voice_recording_frame)).getChildAt(0);
    }

    @Test
    public void titleIsSavedUnderTheChosenCover() throws Exception {
        // The red, wide photo is added first but is not chosen. A blue centre pixel (blue above
        // 200, red below 50) proves the cover came from CoverPhoto and not from the first photo.
        QuadRecord wide = TestPhotos.addPhoto(album, Color.RED, 200, 100, null);
        QuadRecord chosen = TestPhotos.addPhoto(album, Color.BLUE, 100, 100, null);
        // metadata.txt is written before open, so the screen reads CoverPhoto when it starts.
        NSDictionary metadata = new NSDictionary();
        metadata.put("CoverPhoto", chosen.getQuadKey());
        PropertyListParser.saveAsXML(metadata, new File(album, "metadata.txt"));
        open();

        Bitmap cover = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.album_cover_iv)).getDrawable()).getBitmap();
        int pixel = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        ((EditText) activity.findViewById(R.id.input_text)).setText("Summer at the lake");
        NSDictionary saved = done();
        assertEquals("Summer at the lake", MetadataUtils.getTitle(saved));
        assertEquals(chosen.getQuadKey(), saved.get("CoverPhoto").toString());
        // Pressing done also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullDateThenYearOnlyAndAnInvalidYearIsRefused() {
        open();
        // Right after a full date is saved in the picker, the view model already holds day 15,
        // before done writes anything.
        enterDate("1975", "8", "15");
        NSDictionary metadata = new ViewModelProvider(activity).get(AlbumDetailsViewModel.class).getMetadata();
        assertEquals(15, MetadataUtils.getDay(metadata));
        // 1980 with blank month and day resets both to 0. The next entry, "99", is refused, so the
        // saved result stays 1980-0-0 rather than year 99.
        enterDate("1980", "", "");
        enterDate("99", "", "");
        NSDictionary saved = done();
        assertEquals(1980, MetadataUtils.getYear(saved));
        assertEquals(0, MetadataUtils.getMonth(saved));
        assertEquals(0, MetadataUtils.getDay(saved));
    }

    @Test
    public void aDateEnteredBeforeTheScreenTurnsIsKept() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class)
                .putExtra(AlbumDetailsActivity.INTENT_EXTRA_ALBUM_FILE, album)
                .putExtra(AlbumDetailsActivity.INTENT_EXTRA_METADATA_FILE, new File(album, "metadata.txt"));
        // The controller is kept so that recreate() can rebuild the activity the way a rotation
        // would.
        ActivityController<AlbumDetailsActivity> screen = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup();
        activity = screen.get();
        enterDate("1975", "8", "15");
        // recreate() returns a new activity instance. The date entered before it must survive, and
        // the saved year is 1975.
        activity = screen.recreate().get();
        idle();
        assertEquals(1975, MetadataUtils.getYear(done()));
    }

    @Test
    public void aYearWrittenAsQuoteAndTwoDigitsIsFound() {
        // The quote-and-two-digit form "'85" is read as 1985.
        TitleAnalyzer.getInstance().parseTitle("Summer '85");
        assertEquals(1985, TitleAnalyzer.getInstance().getmYear());
    }

    @Test
    public void aTitleNamingADateAndAPlaceFillsTheirTags() throws Exception {
        // The local service holds two places named Paris, so the place search later lists exactly
        // two results.
        PlacesService places = PlacesService.startLocal();
        places.addPlace("Paris", "Ile-de-France, France", 48.857, 2.352);
        places.addPlace("Paris", "Texas, United States", 33.661, -95.556);
        open();
        AlbumDetailsViewModel model = new ViewModelProvider(activity).get(AlbumDetailsViewModel.class);
        // The title is read when the keyboard closes after typing.
        model.setIsKeyboardShown(true);
        ((EditText) activity.findViewById(R.id.input_text)).setText("Christmas 1962 in Paris");
        // The place names load in the background when the screen first opens.
        waitFor(() -> {
            // The lambda keeps parsing "Paris" until the analyzer reports the place "paris", which
            // means the place names have finished loading.
            TitleAnalyzer.getInstance().parseTitle("Paris");
            return "paris".equals(TitleAnalyzer.getInstance().getPlace());
        });
        // Hiding the keyboard makes the screen read the title. It then offers the found tags in a
        // popup tagged POPUP, and its OK button accepts the offer.
        model.setIsKeyboardShown(false);
        idle();
        PopupFragment offer = (PopupFragment) activity.getSupportFragmentManager().findFragmentByTag("POPUP");
        offer.requireView().findViewById(R.id.okBtn).performClick();
        idle();

        // Accepting the offer opens the place search in fragment_container. The test waits for
        // both Paris results and for the list to lay out a row before tapping the first one.
        PlaceSearchFragment search = (PlaceSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> search.locationAdapter.getItemCount() == 2);
        RecyclerView list = search.requireView().findViewById(R.id.locations_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chosen place reaches the view model asynchronously, so the test waits before saving.
        waitFor(() -> MetadataUtils.getPlaceName(model.getMetadata()) != null);
        NSDictionary saved = done();
        // "Christmas 1962" yields the full date 1962-12-25, and the place name comes from the
        // tapped result.
        assertEquals(1962, MetadataUtils.getYear(saved));
        assertEquals(12, MetadataUtils.getMonth(saved));
        assertEquals(25, MetadataUtils.getDay(saved));
        assertEquals("Paris", MetadataUtils.getPlaceName(saved));
        places.stop();
    }

    /**
     * Up to 200 rounds. Each round advances the main looper clock by 50 ms and sleeps 10 ms of
     * real time, so background threads can post results. The final assertion fails the test if the
     * condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void voiceCaptionIsRecordedPlayedAndDeleted() throws Exception {
        // The record-audio permission is granted so that the round button starts recording instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        VoiceRecordingView voice = voiceView();
        View roundButton = voice.getChildAt(0);
        // The first tap starts recording and the second stops it. done then saves the caption
        // under AudioFile as soundtrack.m4a.
        roundButton.performClick();
        assertEquals(VoiceRecordingView.RecordingState.Recording, voice.state);
        roundButton.performClick();
        assertTrue(voice.hasRecording());
        assertEquals("soundtrack.m4a", MetadataUtils.getString(done(), "AudioFile"));

        // Opened again; the recorder of the test device writes nothing, so the caption gets a length.
        open();
        // The test creates an empty file and registers a 2000 ms duration with no preparation
        // delay for the shadow player. With that, tapping the round button plays the caption, and
        // a second tap stops it.
        voice = voiceView();
        File audio = new File(album, "soundtrack.m4a");
        assertTrue(audio.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        voice.getChildAt(0).performClick();
        assertEquals(VoiceRecordingView.RecordingState.Playing, voice.state);
        voice.getChildAt(0).performClick();

        // Tapping the indicator asks whether to delete the caption. The confirmation is the last
        // fragment added, and its OK removes the recording, the AudioFile key and the file itself.
        voice.recordingIndicatorView.performClick();
        idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        shown.get(shown.size() - 1).requireView().findViewById(R.id.okBtn).performClick();
        assertFalse(voice.hasRecording());
        assertFalse(done().containsKey("AudioFile"));
        assertFalse(audio.exists());
    }
}
