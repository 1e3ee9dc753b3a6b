package com.dordanor.SingleShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import java.time.Duration;

import standin.PlacesService;
import unnamed.FileListHolder;
import unnamed.PlaceSearchFragment;
import unnamed.QuadRecord;

/** Jobs 15, 17, 18 and 19 on one photo: title, place, people and voice caption, read back from its quads file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDetailsTest {
    private static final String FACE = "{{40, 30}, {50, 50}}";
    private QuadRecord photo;
    private SinglePhotoActivity activity;

    @Before
    public void openPhoto() throws Exception {
        File album = TestPhotos.newAlbum();
        NSDictionary info = new NSDictionary();
        NSDictionary faces = new NSDictionary();
        faces.put(FACE, new NSDictionary());
        info.put("FacesDic", faces);
        photo = TestPhotos.addPhoto(album, Color.GRAY, 160, 120, info);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SinglePhotoActivity.class)
                .putExtra("com.dordanor.fileListHolder", new FileListHolder(0, 0, false, Collections.singletonList(photo.getShotPath())))
                .putExtra("com.dordanor.AlbumFile", album);
        activity = Robolectric.buildActivity(SinglePhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private QuadRecord saved() {
        ArrayList<QuadRecord> quads = new ArrayList<>();
        QuadRecord.readQuads(photo.getQuadsFile(), quads);
        return quads.get(0);
    }

    private void startEditingTitle() {
        activity.descriptionInput.getOnFocusChangeListener().onFocusChange(activity.descriptionInput, true);
    }

    @Test
    public void titleIsSaved() {
        startEditingTitle();
        activity.descriptionInput.setText("Wedding day, 1962");
        activity.bottomBar.findViewById(R.id.right).performClick();
        assertEquals("Wedding day, 1962", MetadataUtils.getTitle(saved().getInfo()));
    }

    @Test
    public void faceAndPersonWithoutFaceAreTaggedByName() {
        activity.enterDetails();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView faces = activity.frameRecycler.facesList;
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
        nameInSheet("Aunt Rose");
        faces.findViewHolderForAdapterPosition(activity.frameRecycler.tags.size()).itemView.performClick();
        nameInSheet("Uncle Tom");

        NSDictionary info = saved().getInfo();
        NSDictionary face = (NSDictionary) ((NSDictionary) info.get("FacesDic")).get(FACE);
        assertEquals("Aunt Rose", face.get("tag").toString());
        assertTrue(MetadataUtils.getFacesFile().exists());
        assertEquals(Collections.singletonList("Uncle Tom"), MetadataUtils.getPeople(info));
    }

    private void nameInSheet(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.input);
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placeIsSearchedAndSet() throws Exception {
        PlacesService places = PlacesService.startLocal();
        places.addPlace("Eiffel Tower", "Paris, France", 48.858, 2.294);
        places.addPlace("Tower Bridge", "London, United Kingdom", 51.505, -0.075);
        activity.enterDetails();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tags = activity.frameRecycler.findViewById(R.id.tags_list);
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlaceSearchFragment search = (PlaceSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("PLACE_FRAGMENT");
        search.inputText.setText("eiffel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < 100 && search.locationAdapter.getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = search.requireView().findViewById(R.id.locations_list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int i = 0; i < 100 && MetadataUtils.getPlaceName(saved().getInfo()) == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Eiffel Tower", MetadataUtils.getPlaceName(saved().getInfo()));
        places.stop();
    }

    @Test
    public void voiceCaptionIsRecordedAndDeleted() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startEditingTitle();
        activity.bottomBar.findViewById(R.id.left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SinglePhotoVoiceDialog dialog = (SinglePhotoVoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("VOICE_FRAGMENT");
        VoiceRecordingView voice = dialog.voiceView;
        View recordButton = voice.getChildAt(0);
        recordButton.performClick();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VoiceRecordingView.RecordingState.Recording, voice.state);
        recordButton.performClick();
        String audioFile = MetadataUtils.getString(saved().getInfo(), "AudioFile");
        assertTrue(audioFile.startsWith("audio_"));

        voice.recordingIndicatorView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<androidx.fragment.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
        shown.get(shown.size() - 1).requireView().findViewById(R.id.okBtn).performClick();
        assertFalse(MetadataUtils.hasAudio(saved().getInfo()));
    }
}
