/*
 * Robolectric tests for the screen that edits several photos at once. It is started with the
 * photos' shot paths in extractedList, and results are checked by reading each photo's quads file
 * back. The tests cover writing the story and date to every photo, closing when a quads file is
 * missing, and scrolling the photo grid when there are seven photos.
 */
package com.dordanor.Metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.R;
import com.dordanor.colorize.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import unnamed.DatePickerFragment;
import unnamed.QuadRecord;

/** The details of several photos edited at once, read back from their quads files. */
@RunWith(RobolectricTestRunner.class)
public class MultiPhotoDetailsActivityTest {

    @Test
    public void storyAndDateGoToEverySelectedPhoto() throws Exception {
        File album = TestPhotos.newAlbum();
        ArrayList<QuadRecord> photos = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Two photos, one red and one blue, are added to the same album. Their shot paths go to
        // the screen, and their records are kept for reading back later.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            QuadRecord photo = TestPhotos.addPhoto(album, color, 120, 80, null);
            photos.add(photo);
            paths.add(photo.getShotPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoDetailsActivity.class)
                .putStringArrayListExtra("extractedList", paths);
        MultiPhotoDetailsActivity activity = Robolectric.buildActivity(MultiPhotoDetailsActivity.class, intent).setup().get();

        activity.storyInput.setText("Grandma's garden");
        // The date label opens a DatePickerFragment tagged DATE_FRAGMENT, which only appears after
        // the looper idles.
        activity.dateLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_FRAGMENT");
        // Only the year and month are set. The day is left blank.
        picker.fromYear.setText("1968");
        picker.fromMonth.setText("7");
        picker.requireView().findViewById(R.id.done).performClick();
        // The files are read right after the done click with no looper idle, so the save has
        // finished inside the click.
        activity.viewHolder.doneBtn.performClick();

        // The first record read from each quads file must hold the same title, year 1968 and month
        // 7.
        for (QuadRecord photo : photos) {
            ArrayList<QuadRecord> saved = new ArrayList<>();
            QuadRecord.readQuads(photo.getQuadsFile(), saved);
            assertEquals("Grandma's garden", MetadataUtils.getTitle(saved.get(0).getInfo()));
            assertEquals(1968, MetadataUtils.getYear(saved.get(0).getInfo()));
            assertEquals(7, MetadataUtils.getMonth(saved.get(0).getInfo()));
        }
    }

    @Test
    public void aPhotoWithoutItsQuadsFileClosesTheScreen() throws Exception {
        // The quads file is deleted before the screen starts. create() alone is enough for the
        // screen to finish itself.
        QuadRecord photo = TestPhotos.addPhoto(TestPhotos.newAlbum(), Color.RED, 120, 80, null);
        assertTrue(photo.getQuadsFile().delete());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getShotPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoDetailsActivity.class)
                .putStringArrayListExtra("extractedList", paths);
        assertTrue(Robolectric.buildActivity(MultiPhotoDetailsActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void sevenPhotosScrollToTheirLastRow() throws Exception {
        File album = TestPhotos.newAlbum();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Seven photos are added to the grid.
            paths.add(TestPhotos.addPhoto(album, Color.RED, 120, 80, null).getShotPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoDetailsActivity.class)
                .putStringArrayListExtra("extractedList", paths);
        MultiPhotoDetailsActivity activity = Robolectric.buildActivity(MultiPhotoDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = (RecyclerView) activity.viewHolder.photosList;
        // Scrolling by the grid's own height moves it only if the seven photos are taller than the
        // grid, so a positive offset shows there was more to scroll.
        grid.scrollBy(0, grid.getHeight());
        assertTrue(grid.computeVerticalScrollOffset() > 0);
    }
}
