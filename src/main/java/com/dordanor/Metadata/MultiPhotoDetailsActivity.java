/*
 * Lets the user edit the story, date and location of several photos on one screen. onCreate reads
 * the photo paths passed in the intent's "extractedList" and sorts them. It loads each quads file
 * once, keeps the record matching each path, and shows the records in a three-column grid. It then
 * prefills the story, date and location from those records. When the records disagree, the first
 * usable value is shown with a "..." suffix. The date and place pickers report back through
 * onDateSet and onPlaceSet, which store the picked values in the fetched* fields and place and
 * refresh the labels.
 */
package com.dordanor.Metadata;

import unnamed.Strings;
import unnamed.ArgChecker;




import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ThrowHelpers;
import unnamed.BaseActivity;
import unnamed.DateSelection;
import unnamed.DetailsClickListener;
import unnamed.EventLogger;
import unnamed.GridSpacingItemDecoration;
import unnamed.ActivityMultiPhotoDetailsBinding;
import unnamed.MetadataChangeListener;
import unnamed.IndexedComparator;
import unnamed.PhotoAdapter;
import unnamed.PhotoPanelCallback;
import unnamed.QuadRecord;
import unnamed.TaskRunner2;
import unnamed.UiUtils;

public class MultiPhotoDetailsActivity extends BaseActivity implements MetadataChangeListener, PhotoPanelCallback {

    /**
     * Filled only in onCreate after every required view is found, so the other methods assume
     * onCreate has run.
     */
    public ActivityMultiPhotoDetailsBinding viewHolder;

    public static final int defaultValue = 0;
    /**
     * Cache keyed by quads-file path, so a file shared by several photos is read only once.
     */
    public HashMap<String, ArrayList<QuadRecord>> quadsByPath;
    /**
     * One record per path in the extras that had a match, in the sorted path order; index 0 is the
     * reference for the story, date and location.
     */
    public ArrayList<QuadRecord> selectedQuads;


    public Label dateLabel, locationLabel;
    /**
     * The date shown when the screen opened, kept so onDateSet can fall back to it when a pick
     * does not format.
     */
    public int dateYear, dateMonth, dateDay;
    /**
     * Starts empty and is replaced only by a place dictionary that has a "name" entry.
     */
    public NSDictionary place = new NSDictionary();

    public EditText storyInput;
    /**
     * Edge length in pixels of one grid cell, also reused as the story box height.
     */
    public int thumbnailSize;

    /**
     * True when any record's year differs from the first record's year; months and days are not
     * compared.
     */
    public boolean mixedYears;
    /**
     * Date from the last picker callback, reset to all zeros when that date does not format.
     */
    public int fetchedYear, fetchedMonth, fetchedDay;

    /**
     * Shows the "Add a date" prompt in the secondary colour when Formatter gives no string for the
     * date; otherwise shows the date in the accent colour, with "..." appended when the records
     * have differing years.
     */
    public void updateDateLabel(int year, int month, int day, boolean mixedDates) {
        final String dateString = Formatter.formatDate(year, month, day, true);
        if (dateString == null) {
            dateLabel.setText(Strings.getString("Add a date"));
            dateLabel.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
            return;
        }
        String finalDateString = mixedDates ? dateString + "..." : dateString;
        dateLabel.setText(finalDateString);
        dateLabel.setColor(StyleGuide.COLOR.TEXT_ACCENT);
    }
    /**
     * A null or empty location shows the "Add a location" prompt; otherwise the name is shown in
     * the accent colour, with "..." marking differing places.
     */
    public void updateLocationLabel(String location, boolean mixedLocations) {
        if (location == null || location.isEmpty()) {
            locationLabel.setText(Strings.getString("Add a location"));
            locationLabel.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
            return;
        }
        String finalLocationString = mixedLocations ? location + "..." : location;
        locationLabel.setText(finalLocationString);
        locationLabel.setColor(StyleGuide.COLOR.TEXT_ACCENT);
    }

    // Listeners
    @Override
    public void onDateSet(DateSelection selection) {
        fetchedYear = selection.year;
        fetchedMonth = selection.month;
        fetchedDay = selection.day;

        // The picked date is kept only if it formats; otherwise the label returns to the opening
        // date and its mixed flag.
        String dateString = Formatter.formatDate(fetchedYear, fetchedMonth, fetchedDay, true);
        if (dateString == null) {
            fetchedYear = fetchedMonth = fetchedDay = 0;
            updateDateLabel(dateYear, dateMonth, dateDay, mixedYears);
        } else {
            // A picked date is a single value, so no "..." suffix is shown.
            updateDateLabel(fetchedYear, fetchedMonth, fetchedDay, false);
        }
    }

    @Override
    public void onPlaceSet(NSDictionary fetchedPlace) {
        // A null dictionary, or one without a "name" entry, is logged and leaves place and the
        // label unchanged.
        if (fetchedPlace == null) {
            Log.e("gil", "placeFetched: fetchedPlace is null");
            return;
        }
        NSString placeName = (NSString)fetchedPlace.get("name");
        if (placeName == null) {
            Log.e("gil", "placeFetched: Can't find place name");
            return;
        }
        place = fetchedPlace;
        final String strPlaceName = placeName.toString();
        // The label refresh is posted to the UI thread, so this callback may arrive on another
        // thread.
        runOnUiThread(new TaskRunner2(13, this, strPlaceName, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UiUtils.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_multi_photo_details, null, false);

        // Look up the required views; report the first one that is missing
        int missingId = 0;
        // Views are looked up before any check so the ones that were found can be stored in the
        // binding afterwards.
        Label doneBtn = (Label) ViewBindings.findChildViewById(rootView, R.id.done_btn);
        EditText inputText = (EditText) ViewBindings.findChildViewById(rootView, R.id.input_text);
        RecyclerView photosList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.photos_list);
        View secondPart = ViewBindings.findChildViewById(rootView, R.id.second_part);
        View separator = ViewBindings.findChildViewById(rootView, R.id.separator);
        Label textDate = (Label) ViewBindings.findChildViewById(rootView, R.id.text_date);
        Label textLocation = (Label) ViewBindings.findChildViewById(rootView, R.id.text_location);
        // Checks run in a fixed order, and only the first missing ID is reported by its resource
        // name. footer_text, the two guidelines and tags_list are checked only for presence.
        if (doneBtn == null) {
            missingId = R.id.done_btn;
        } else if (ViewBindings.findChildViewById(rootView, R.id.footer_text) == null) {
            missingId = R.id.footer_text;
        } else if (ViewBindings.findChildViewById(rootView, R.id.guideline_end) == null) {
            missingId = R.id.guideline_end;
        } else if (ViewBindings.findChildViewById(rootView, R.id.guideline_start) == null) {
            missingId = R.id.guideline_start;
        } else if (inputText == null) {
            missingId = R.id.input_text;
        } else if (photosList == null) {
            missingId = R.id.photos_list;
        } else if (secondPart == null) {
            missingId = R.id.second_part;
        } else if (separator == null) {
            missingId = R.id.separator;
        } else if (ViewBindings.findChildViewById(rootView, R.id.tags_list) == null) {
            missingId = R.id.tags_list;
        } else if (textDate == null) {
            missingId = R.id.text_date;
        } else if (textLocation == null) {
            missingId = R.id.text_location;
        }
        if (missingId != 0) {
            ArgChecker.throwNullPointer("Missing required view with ID: " + rootView.getResources().getResourceName(missingId));
            return;
        }

        ConstraintLayout root = (ConstraintLayout) rootView;
        ActivityMultiPhotoDetailsBinding binding = new ActivityMultiPhotoDetailsBinding();
        binding.root = root;
        binding.doneBtn = doneBtn;
        binding.inputText = inputText;
        binding.photosList = photosList;
        binding.secondPart = secondPart;
        binding.separator = separator;
        binding.textDate = textDate;
        binding.textLocation = textLocation;
        viewHolder = binding;
        UiUtils.applyInsetPadding(root, 519);
        setContentView((ConstraintLayout) viewHolder.root);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // A missing or empty list closes the screen before any field is set.
        ArrayList<String> extracted = getIntent().getStringArrayListExtra("extractedList");
        if (extracted == null || extracted.isEmpty()) {
            Log.e("gil", "initData: extracted list is empty!");
            finish();
            return;
        }
        extracted.sort(new IndexedComparator(20));

        quadsByPath = new HashMap<>();
        selectedQuads = new ArrayList<>();
        for (String s:extracted) {
            // Read the shotQuad
            String quadPath = QuadRecord.quadsPathOf(s);
            // A path that yields no quads file is skipped rather than aborting the whole screen.
            if (quadPath == null) {
                Log.e("gil", "setData: Can't get the quad path from the extracted path");
                continue;
            }
            ArrayList<QuadRecord> shotQuads = new ArrayList<>();
            // A fresh list is read and stored only on the first visit to a file; later paths into
            // the same file reuse the cached list.
            if (!quadsByPath.containsKey(quadPath)) {
                QuadRecord.readQuads(new File(quadPath), shotQuads);
                quadsByPath.put(quadPath, shotQuads);
            }
            // Pick the quad that matches the extracted path
            shotQuads = quadsByPath.get(quadPath);
            if (shotQuads == null) {
                Log.e("gil", "setData: Can't get the associated quads from the shotQuads hashmap");
                continue;
            }
            // Only the first record whose shot path equals the path is taken. A path with no
            // matching record is silently dropped, so selectedQuads can be shorter than the extras
            // list.
            for (QuadRecord q:shotQuads) {
                if (q.getShotPath().equals(s)) {
                    selectedQuads.add(q);
                    break;
                }
            }
        }

        // Logs how many paths were passed in, not how many records matched.
        EventLogger.logValue(extracted.size(), "PHOTOS_METADATA");
        if (selectedQuads.isEmpty()) {
            Log.e("gil", "initData: no matching quads found!");
            finish();
            return;
        }

        // Set listeners
        Drawable bgDrawable = ContextCompat.getDrawable(this, R.drawable.colored_rounded_rectangle);
        Label doneButton = (Label) viewHolder.doneBtn;
        doneButton.setBackground(UiUtils.createRippleDrawable(bgDrawable, null, false));
        doneButton.setOnClickListener(new DetailsClickListener(this, 0));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        Point highScreenSize = new Point(displayWidth, displayHeight);

        // Doubled to cover both side margins, in pixels.
        int margin = getResources().getDimensionPixelSize(R.dimen.multi_photo_details_margin)*2; // Left + right
        int spacing = 10;
        // Integer division shares the width between three columns and two 10px gaps. For example,
        // a 1080px-wide display with a 24px margin gives (1080 - 48 - 20) / 3 = 337, and the
        // remainder pixel is dropped.
        thumbnailSize = (highScreenSize.x - margin - (spacing*2)) / 3;
        RecyclerView photoGrid = (RecyclerView) viewHolder.photosList;
        PhotoAdapter adapter = new PhotoAdapter(this, thumbnailSize);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        photoGrid.setAdapter(adapter);
        photoGrid.setLayoutManager(gridLayoutManager);
        photoGrid.addItemDecoration(new GridSpacingItemDecoration(spacing, false));

        // Cap how many rows show before scrolling kicks in
        if (selectedQuads.size() > 3) {
            // With more than three photos, the grid shows about one and two-thirds rows plus one
            // gap, so the partly visible row shows the user that the grid scrolls. A 300px cell
            // gives roughly 510px, with any fraction truncated by the cast.
            float maxVisibleRows = 1.6666666f;
            photoGrid.getLayoutParams().height = (int) (thumbnailSize * maxVisibleRows + spacing);
        } else {
            photoGrid.getLayoutParams().height = thumbnailSize;
        }
        photoGrid.setHasFixedSize(true);
        // Three or fewer photos fit in one row of exactly one cell's height, so layout and
        // scrolling are suppressed there.
        photoGrid.suppressLayout(selectedQuads.size() <= 3);

        // Story
        storyInput = (EditText) viewHolder.inputText;
        storyInput.getLayoutParams().height = thumbnailSize;
        {
            // Check "text" of the first shot
            String firstText = MetadataUtils.getTitle(selectedQuads.get(0).getInfo());
            // A null title counts as empty, so a null title and an empty title compare as equal.
            if (firstText == null) firstText = "";
            // The first title is kept only if every record has the same title; any difference
            // clears it.
            for (QuadRecord q : selectedQuads) {
                String secondText = MetadataUtils.getTitle(q.getInfo());
                if (secondText == null) secondText = "";
                if (!secondText.equals(firstText)) {
                    firstText = "";
                    break;
                }
            }
            // A shared non-empty title becomes editable text. Otherwise the differing titles are
            // shown only as a hint. For example, titles "A", null and "B" give the hint "A\nB".
            if (!firstText.isEmpty()) {
                storyInput.setText(firstText);
            } else {
                StringBuilder allText = new StringBuilder();
                boolean firstLine = true;
                for (QuadRecord q : selectedQuads) {
                    String qText = MetadataUtils.getTitle(q.getInfo());
                    if (qText != null && !qText.isEmpty()) {
                        if (firstLine) {
                            firstLine = false;
                        } else {
                            allText.append("\n");
                        }
                        allText.append(qText);
                    }
                }
                String allTextStr = allText.toString();
                // When no record has a title, a prompt is used instead, worded in the singular for
                // a single photo.
                if (allTextStr.isEmpty()) {
                    if (selectedQuads.size() == 1) {
                        allTextStr = Strings.getString("What is the story of this photo?");
                    } else {
                        allTextStr = Strings.getString("What is the story of these photos?");
                    }
                }
                storyInput.setHint(allTextStr);
            }
        }


        // Date
        dateLabel = (Label)viewHolder.textDate;
        dateLabel.setOnClickListener(new DetailsClickListener(this, 1));
        // The first record's year, month and day are the starting date.
        QuadRecord firstQuad = selectedQuads.get(0);
        int year = MetadataUtils.getInt(firstQuad.getInfo(), "Year");
        int month = MetadataUtils.getInt(firstQuad.getInfo(), "Month");
        int day = MetadataUtils.getInt(firstQuad.getInfo(), "Day");
        mixedYears = false;
        for (int i = 1; i < selectedQuads.size(); i++) {
            QuadRecord q = selectedQuads.get(i);
            int secondYear = MetadataUtils.getInt(q.getInfo(), "Year");
            if (year != secondYear) {
                mixedYears = true;
                break;
            }
        }
        // When years differ and the first record has none, the whole date of the first later
        // record with a non-zero year is used. For example, years 0, 0, 2019 and 2020 show the
        // third record's 2019 date with "...".
        if (mixedYears && year == 0) {
            // take the year of the first shot different than 0
            for (int i = 1; i < selectedQuads.size(); i++) {
                QuadRecord q = selectedQuads.get(i);
                int secondYear = MetadataUtils.getInt(q.getInfo(), "Year");
                if (secondYear != 0) {
                    year = secondYear;
                    month = MetadataUtils.getInt(q.getInfo(), "Month");
                    day = MetadataUtils.getInt(q.getInfo(), "Day");
                    break;
                }
            }
        }
        // Stored so that onDateSet can restore this date after a pick that does not format.
        dateYear = year;
        dateMonth = month;
        dateDay = day;
        updateDateLabel(dateYear, dateMonth, dateDay, mixedYears);

        // Location
        locationLabel = (Label)viewHolder.textLocation;
        locationLabel.setOnClickListener(new DetailsClickListener(this, 2));
        // A null place on the first record becomes "". A null on a later record never equals a
        // string, so it still counts as a different place.
        String location = MetadataUtils.getPlaceName(selectedQuads.get(0).getInfo());
        if (location == null) location = "";
        boolean mixedLocations = false;
        for (int i = 1; i < selectedQuads.size(); i++) {
            QuadRecord q = selectedQuads.get(i);
            String secondLocation = MetadataUtils.getPlaceName(q.getInfo());
            if (!location.equals(secondLocation)) {
                mixedLocations = true;
                break;
            }
        }
        // Only when the places differ and the first record has none is the first non-null place of
        // a later record shown.
        if (mixedLocations) {
            if (location.isEmpty()) {
                // The first shot has no place; take the place of the first other shot that has one
                for (int i = 1; i < selectedQuads.size(); i++) {
                    QuadRecord q = selectedQuads.get(i);
                    String secondLocation = MetadataUtils.getPlaceName(q.getInfo());
                    if (secondLocation != null) {
                        location = secondLocation;
                        break;
                    }
                }
            }
        }
        updateLocationLabel(location, mixedLocations);
    }
}
