/*
 * Routes the multi-photo details buttons by kind: the done button edits the info map of each
 * selected QuadRecord in place and then writes the grouped records back to their files, while the
 * date and place buttons open pickers that report back to the activity.
 */
package unnamed;

import android.view.View;

import com.dordanor.Metadata.MultiPhotoDetailsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Buttons of MultiPhotoDetailsActivity: 0 done (writes the story, the picked date and place into
 * every photo and closes), 1 date, 2 place.
 */
public final class DetailsClickListener implements View.OnClickListener {
    public final MultiPhotoDetailsActivity activity;
    public final int kind;

    public DetailsClickListener(MultiPhotoDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        MultiPhotoDetailsActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // An empty story box keeps each photo's own story; a picked date or place replaces
                // the one of every photo.
                String story = activity.storyInput.getText().toString();
                // A date counts as picked when any of year, month or day is nonzero, so year 1990
                // with month and day 0 is still written, with Month 0 and Day 0.
                boolean dateSet = activity.fetchedYear != 0 || activity.fetchedMonth != 0 || activity.fetchedDay != 0;
                for (QuadRecord quad : activity.selectedQuads) {
                    if (!story.isEmpty()) {
                        quad.getInfo().put("Title", story);
                    }
                    if (dateSet) {
                        quad.getInfo().put("Year", activity.fetchedYear);
                        quad.getInfo().put("Month", activity.fetchedMonth);
                        quad.getInfo().put("Day", activity.fetchedDay);
                    }
                    // An empty place, with a count of 0, leaves each photo's place as it was.
                    if (activity.place.count() > 0) {
                        quad.getInfo().put("Place", activity.place);
                    }
                }
                // The files are written only after every record is edited, so the writes carry the
                // edits only where the quadsByPath lists hold the same QuadRecord objects as
                // selectedQuads.
                for (Map.Entry<String, ArrayList<QuadRecord>> entry : activity.quadsByPath.entrySet()) {
                    QuadRecord.writeQuads(new File(entry.getKey()), entry.getValue());
                }
                activity.setResult(android.app.Activity.RESULT_OK);
                activity.finish();
                return;
            }
            case 1: {
                DatePickerFragment picker = new DatePickerFragment();
                picker.isCompact = true;
                // The picked date goes back to the activity through this callback; it opens on
                // dateYear, dateMonth and dateDay, not the fetched fields.
                picker.callback = activity;
                picker.defaultYear = activity.dateYear;
                picker.defaultMonth = activity.dateMonth;
                picker.defaultDay = activity.dateDay;
                picker.show(activity.getSupportFragmentManager(), "DATE_FRAGMENT");
                return;
            }
            // Kind 2 and any other unknown kind open the place search.
            default: {
                PlaceSearchFragment picker = new PlaceSearchFragment(activity, null);
                picker.show(activity.getSupportFragmentManager(), "PLACE_FRAGMENT");
                return;
            }
        }
    }
}
