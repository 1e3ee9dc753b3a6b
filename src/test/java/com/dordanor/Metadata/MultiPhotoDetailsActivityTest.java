package com.dordanor.Metadata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import unnamed.DatePickerFragment;
import unnamed.Prefs;
import unnamed.QuadRecord;

/** Job 30: the details of several photos edited at once, read back from their quads file. */
@RunWith(RobolectricTestRunner.class)
public class MultiPhotoDetailsActivityTest {

    @Test
    public void storyAndDateGoToEverySelectedPhoto() {
        File album = new File(Prefs.instance.getDirectory(), "album_1");
        album.mkdirs();
        File quadsFile = new File(album, "Photo1_quads.txt");
        ArrayList<QuadRecord> quads = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            QuadRecord quad = new QuadRecord();
            quad.imageFile = new File(album, "Photo1.jpg");
            quad.index = i;
            quad.x2 = quad.x3 = 100 + i;
            quad.y3 = quad.y4 = 80;
            quads.add(quad);
            paths.add(quad.getShotPath());
        }
        QuadRecord.writeQuads(quadsFile, quads);

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MultiPhotoDetailsActivity.class)
                .putStringArrayListExtra("extractedList", paths);
        MultiPhotoDetailsActivity activity = Robolectric.buildActivity(MultiPhotoDetailsActivity.class, intent).setup().get();

        activity.storyInput.setText("Grandma's garden");
        activity.dateLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_FRAGMENT");
        picker.fromYear.setText("1968");
        picker.fromMonth.setText("7");
        picker.requireView().findViewById(R.id.done).performClick();
        activity.viewHolder.doneBtn.performClick();

        ArrayList<QuadRecord> saved = new ArrayList<>();
        QuadRecord.readQuads(quadsFile, saved);
        for (QuadRecord quad : saved) {
            assertEquals("Grandma's garden", MetadataUtils.getTitle(quad.getInfo()));
            assertEquals(1968, MetadataUtils.getYear(quad.getInfo()));
            assertEquals(7, MetadataUtils.getMonth(quad.getInfo()));
        }
        assertEquals(2, saved.size());
    }
}
