/*
 * Bottom panel for a single photo that shows date and caption metadata in a horizontal tag list
 * and the photo's faces in a horizontal grid. Date and place callbacks edit the record's info
 * dictionary, refresh the derived text and write the activity's quads list to the record's quads
 * file. Faces are reloaded in bind only while bitmapChanged is set, which the constructor and
 * setImageBitmap do; face preparation then runs on a single-thread executor. The tags list is
 * shared by the face adapter, updateTag and updateSpanCount.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.Label;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PhotoTagPanel extends ConstraintLayout implements MetadataChangeListener, PhotoPanelCallback {

    public final SinglePhotoActivity photoActivity;
    public final SinglePhotoActivity activity;
    public final FragmentManager fragmentManager;
    public final PanelAdapter tagAdapter;
    public final PanelAdapter faceAdapter;
    public final GridLayoutManager facesLayoutManager;
    public final RecyclerView facesList;
    public final View frameView;
    public final ExecutorService executor;
    public Bitmap imageBitmap;
    /**
     * FaceItem entries for the current photo; refreshMetadata(true) and bind both replace a null
     * result with an empty list.
     */
    public ArrayList tags;
    public QuadRecord photoData;
    public final Label addPersonTopLabel;
    public final Label addPersonBottomLabel;
    public long timestamp;
    public String summaryText;
    public String captionText;
    public boolean isDateUncertain;

    /**
     * Gate for bind: when false, bind leaves the record and face list untouched.
     */
    public boolean bitmapChanged;
    public boolean expanded = true;
    public boolean touchEnabled;


    public PhotoTagPanel(SinglePhotoActivity activity, QuadRecord photoData, Bitmap bitmap, SinglePhotoActivity photoActivity) {
        super(activity);

        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        this.photoData = photoData;
        this.imageBitmap = bitmap;
        bitmapChanged = true;
        this.photoActivity = photoActivity;
        LayoutInflater.from(activity).inflate(R.layout.bottom_panel_view, this, true);
        frameView = findViewById(R.id.separator1);
        // Runs before the adapters and layout managers exist because it only fills tags and the
        // text fields, which updateSpanCount below reads.
        refreshMetadata(true);
        RecyclerView tagsList = findViewById(R.id.tags_list);
        tagsList.setItemAnimator(null);
        tagAdapter = new PanelAdapter(this, 1);
        tagsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        tagsList.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.space_small), 1));
        tagsList.setAdapter(tagAdapter);
        facesList = findViewById(R.id.faces_list);
        faceAdapter = new PanelAdapter(this, 0);
        facesLayoutManager = new GridLayoutManager(activity, 1, LinearLayoutManager.HORIZONTAL, false);
        // Must follow the assignment of facesLayoutManager, which it configures from the tags
        // loaded above.
        updateSpanCount();
        facesList.addItemDecoration(new SpaceItemDecoration((int) activity.getResources().getDimension(R.dimen.space_small), 2));
        facesList.setLayoutManager(facesLayoutManager);
        facesList.setAdapter(faceAdapter);
        executor = Executors.newSingleThreadExecutor();
        addPersonTopLabel = findViewById(R.id.add_another_person_top);
        addPersonBottomLabel = findViewById(R.id.add_another_person_bottom);
        String addPersonText = Strings.localize("Add a person");
        addPersonBottomLabel.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_SECONDARY, addPersonText, "u"));
        // One handler instance serves both "add a person" labels, so either label triggers the
        // same action.
        ClickHandler clickHandler = new ClickHandler(6, this);
        addPersonBottomLabel.setOnClickListener(clickHandler);
        addPersonTopLabel.setOnClickListener(clickHandler);
        this.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.space_default));

    }
    @Override
    public final void onDateSet(DateSelection dateSelection) {
        NSDictionary info = photoData.getInfo();
        int storedYear = MetadataUtils.getInt(info, "Year");
        int storedMonth = MetadataUtils.getInt(info, "Month");
        int storedDay = MetadataUtils.getInt(info, "Day");
        int year = dateSelection.year;
        int day = dateSelection.day;
        int month = dateSelection.month;

        // The record is written only when at least one part differs, e.g. stored 1990/5/0 against
        // a selection of 1990/5/12 changes Day and saves, while reselecting the same date does
        // nothing.
        if (storedYear != year || storedMonth != month || storedDay != day) {
            EventLogger.logEvent("METADATA_PHOTO_TAG_DATE");
            photoData.getInfo().put("Year", Integer.valueOf(year));
            photoData.getInfo().put("Month", Integer.valueOf(month));
            photoData.getInfo().put("Day", Integer.valueOf(day));
            // Passing false recomputes the summary and caption but keeps the current face list.
            refreshMetadata(false);
            tagAdapter.notifyDataSetChanged();

            QuadRecord quadRecord = photoData;
            photoActivity.currentQuad = quadRecord;
            // Writes the activity's whole quads list, not only this record, to the record's quads
            // file.
            QuadRecord.writeQuads(quadRecord.getQuadsFile(), photoActivity.quads);
        }
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public final void updateTag(FaceItem faceItem) {
        // Faces are matched by id when the incoming item has one, otherwise by name; only the
        // first match is updated, and its index in tags is used as the adapter position.
        if (faceItem.id != null) {
            for (int i = 0; i < tags.size(); i++) {
                FaceItem tag = (FaceItem) tags.get(i);
                if (faceItem.id.equals(tag.id)) {
                    tag.setName(faceItem.name);
                    faceAdapter.notifyItemChanged(i);
                    return;
                }
            }
        } else {
            for (int j = 0; j < tags.size(); j++) {
                FaceItem tag = (FaceItem) tags.get(j);
                if (faceItem.name.equals(tag.name)) {
                    tag.setName(faceItem.name);
                    faceAdapter.notifyItemChanged(j);
                    return;
                }
            }
        }
    }

    @Override
    public final void onPlaceSet(NSDictionary nsDictionary) {

        // A null dictionary clears the place; unlike onDateSet, every call is persisted without
        // comparing against the stored value.
        if (nsDictionary == null) {
            photoData.getInfo().remove("Place");
        } else {
            EventLogger.logEvent("METADATA_PHOTO_TAG_PLACE");
            photoData.getInfo().put("Place", nsDictionary);
        }

        // The view refresh is posted to the UI thread, while the file write below runs on the
        // calling thread.
        activity.runOnUiThread(new UiRunnable(this, 0));

        QuadRecord quadRecord = photoData;
        photoActivity.currentQuad = quadRecord;
        QuadRecord.writeQuads(quadRecord.getQuadsFile(), photoActivity.quads);
    }

    public final void bind(QuadRecord quadRecord) {

        if (bitmapChanged) {
            bitmapChanged = false;
            photoData = quadRecord;
            this.tags = MetadataUtils.getFaces(quadRecord, false);
            // Runs before the null check below, which it tolerates by falling back to one span.
            updateSpanCount();
            // 8 and 0 are View.GONE and View.VISIBLE: the top label shows only when there are no
            // faces and the bottom one only when there are, so exactly one is visible.
            addPersonTopLabel.setVisibility(this.tags != null && !this.tags.isEmpty() ? 8 : 0);
            addPersonBottomLabel.setVisibility(this.tags == null || this.tags.isEmpty() ? 8 : 0);
            if (this.tags == null) {
                this.tags = new ArrayList();
            }
            faceAdapter.notifyDataSetChanged();
            if (!this.tags.isEmpty()) {
                // Face data is prepared off the UI thread
                Bitmap bitmap = imageBitmap;
                // Tasks are queued on one worker thread, so repeated binds run their face jobs in
                // order rather than concurrently.
                executor.execute(new TaskRunnable2(this, quadRecord, bitmap, 4));
            }
        }
    }

    public final void refreshMetadata(boolean initialize) {
        NSDictionary info = photoData.getInfo();
        isDateUncertain = MetadataUtils.isDateUncertain(photoData.getInfo());
        summaryText = Formatter.formatDateRangeAndReturnNullIfEmpty(info);
        captionText = MetadataUtils.getTitle(info);
        // Only the initial load replaces tags; later refreshes keep the list the face adapter is
        // already showing.
        if (initialize) {
            ArrayList tags = MetadataUtils.getFaces(photoData, false);
            this.tags = tags;
            if (tags == null) {
                this.tags = new ArrayList(0);
            }
        }
    }

    public void setBitmapChanged(boolean changed) {
        bitmapChanged = changed;
    }

    public void setFrameMode(boolean isFrame) {
        // 4 is View.INVISIBLE, which hides the separator but keeps its space in the layout.
        frameView.setVisibility(isFrame ? 4 : 0);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        // Makes the next bind reload faces for the new bitmap.
        bitmapChanged = true;
    }

    public final void updateSpanCount() {
        ArrayList tags = this.tags;
        final GridLayoutManager layoutManager = facesLayoutManager;
        // With a horizontal grid the span count is the number of rows: 5 faces give two rows, 4 or
        // fewer give one.
        if (tags != null && tags.size() > 4) {
            layoutManager.setSpanCount(2);
        } else {
            layoutManager.setSpanCount(1);
        }
    }

}
