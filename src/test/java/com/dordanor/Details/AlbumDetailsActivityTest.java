package com.dordanor.Details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dd.plist.NSDictionary;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.R;
import com.dordanor.colorize.TestPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import unnamed.AlbumProcessor;
import unnamed.DatePickerFragment;

/** Jobs 20, 16 and 19 on an album: its details screen, read back from the album's metadata.txt. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsActivityTest {
    private File album;
    private AlbumDetailsActivity activity;

    @Before
    public void openAlbumDetails() {
        if (album == null) {
            album = TestPhotos.newAlbum();
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AlbumDetailsActivity.class)
                .putExtra(AlbumDetailsActivity.INTENT_EXTRA_ALBUM_FILE, album)
                .putExtra(AlbumDetailsActivity.INTENT_EXTRA_METADATA_FILE, new File(album, "metadata.txt"));
        activity = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
    }

    private NSDictionary done() {
        activity.findViewById(R.id.done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AlbumProcessor.readMetadata(album.getAbsolutePath());
    }

    private void enterDate(String year, String month, String day) {
        RecyclerView tags = activity.findViewById(R.id.tags_rv);
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        picker.fromYear.setText(year);
        picker.fromMonth.setText(month);
        picker.fromDay.setText(day);
        activity.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void titleIsSavedOnDone() {
        ((EditText) activity.findViewById(R.id.input_text)).setText("Summer at the lake");
        assertEquals("Summer at the lake", MetadataUtils.getTitle(done()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullDateThenYearOnlyAndAnInvalidYearIsRefused() {
        enterDate("1975", "8", "15");
        enterDate("1980", "", "");
        enterDate("99", "", "");
        NSDictionary metadata = done();
        assertEquals(1980, MetadataUtils.getYear(metadata));
        assertEquals(0, MetadataUtils.getMonth(metadata));
        assertEquals(0, MetadataUtils.getDay(metadata));
    }

    @Test
    public void voiceCaptionIsRecordedPlayedAndDeleted() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceRecordingView voice = (VoiceRecordingView) ((android.view.ViewGroup) activity.findViewById(R.id.voice_recording_frame)).getChildAt(0);
        android.view.View recordButton = voice.getChildAt(0);
        recordButton.performClick();
        assertEquals(VoiceRecordingView.RecordingState.Recording, voice.state);
        recordButton.performClick();
        assertTrue(voice.hasRecording());
        assertEquals("soundtrack.m4a", MetadataUtils.getString(done(), "AudioFile"));

        openAlbumDetails();
        voice = (VoiceRecordingView) ((android.view.ViewGroup) activity.findViewById(R.id.voice_recording_frame)).getChildAt(0);
        File audio = new File(album, "soundtrack.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        try {
            audio.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        voice.getChildAt(0).performClick();
        assertEquals(VoiceRecordingView.RecordingState.Playing, voice.state);
        voice.stopRecording();

        voice.recordingIndicatorView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<androidx.fragment.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
        shown.get(shown.size() - 1).requireView().findViewById(R.id.okBtn).performClick();
        assertFalse(voice.hasRecording());
        assertFalse(done().containsKey("AudioFile"));
        assertFalse(audio.exists());
    }
}
