/*
 * Edits shared details for several photos at once by reusing the single-photo details screen.
 * mData carries a Models array of per-photo dictionaries and a Thumbs array of image paths. Each
 * value getter first takes any value stored on mData itself. Only when that is null does it walk
 * the models, collect distinct non-empty values in first-seen order and note whether any model
 * lacks one; formatMultiLine then turns this into bulleted text. Clearing blanks the field on
 * mData and strips it from every model, and the cover becomes a three-column thumbnail grid.
 */
package com.dordanor.Metadata.Controllers;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dordanor.Utilities.BitmapRef;
import com.dordanor.Utilities.LocalBitmapLoader;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.UIUtils;
import com.dordanor.base.R;

import java.util.LinkedList;
import java.util.List;

public class MultiPhotoDetailsController extends PhotoDetailsController {

    /**
     * Key in mData for the array of per-photo dictionaries that the getters aggregate over and
     * clearField strips.
     */
    public static final String KEY_MODELS = "Models";
    public static final String KEY_THUMBS = "Thumbs";

    public MultiPhotoDetailsController() {
        super();
    }

    @Override
    protected void addCoverToMemo(NataliTaliMemo memo) {
        // Without a Thumbs array no cover is added at all.
        NSArray thumbs = (NSArray) mData.get(KEY_THUMBS);
        if (thumbs != null) {
            int displayHeight = getLifecycleActivity().getResources().getDisplayMetrics().heightPixels;

            RecyclerView recyclerView = new RecyclerView(getLifecycleActivity());
            GridLayoutManager layoutManager = new GridLayoutManager(getLifecycleActivity(), 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new Adapter(thumbs));
            // A frozen layout stops scrolling and further layout passes of the grid, and fixed
            // size lets RecyclerView skip resizing itself when the adapter changes.
            recyclerView.setLayoutFrozen(true);
            recyclerView.setHasFixedSize(true);

            // Each cell gets half the grid padding on every side, so neighbouring cells end up a
            // full grid_padding apart; for example, 16 px padding gives 8 px per side and 16 px
            // between cells.
            final int itemOffset = (int) getLifecycleActivity().getResources().getDimension(R.dimen.grid_padding) / 2;
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
                }
            });
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The grid is handed to the memo with a height value of a quarter of the screen
            // height, for example 500 px on a 2000 px tall display.
            memo.addCustomView(recyclerView, true, true, displayHeight / 4, false);
        }
    }

    @Override
    protected void clearField(String field) {
        // Writing an empty string instead of removing the key keeps the field present on mData.
        // For Title, the base lookup in getDescription then returns that empty string instead of
        // null, so no aggregation over the models happens.
        mData.put(field, "");

        NSArray models = (NSArray) mData.get(KEY_MODELS);
        if (models == null) {
            return;
        }

        // Each model loses the field as well, so the per-photo values are cleared along with the
        // shared one.
        for (int i = 0; i < models.count(); i++) {
            NSDictionary model = (NSDictionary) models.objectAtIndex(i);
            model.remove(field);
        }
    }

    @Override
    protected String getDate() {
        // A date stored directly on mData wins over the per-photo dates.
        String date = super.getDate();
        if (date != null) {
            return date;
        }

        boolean haveUnset = false;
        List<String> list = new LinkedList<>();

        NSArray models = (NSArray) mData.get(KEY_MODELS);
        if (models == null) {
            // With no models this returns an empty string, while getDescription returns null in
            // the same case.
            return "";
        }
        for (int i = 0; i < models.count(); i++) {
            NSDictionary object = (NSDictionary) models.objectAtIndex(i);
            String dateString = super.getDate(object);
            // Null and empty dates both count as unset, and equal strings from several photos
            // appear only once.
            if (dateString != null && dateString.length() > 0) {
                if (!list.contains(dateString)) {
                    list.add(dateString);
                }
            }
            else {
                haveUnset = true;
            }
        }
        return formatMultiLine(list, haveUnset);
    }

    @Override
    protected String getDescription() {
        String description = super.getDescription();
        if (description != null) {
            return description;
        }

        boolean haveUnset = false;
        List<String> list = new LinkedList<>();

        NSArray models = (NSArray) mData.get(KEY_MODELS);
        if (models == null) {
            return null;
        }
        for (int i = 0; i < models.count(); i++) {
            NSDictionary object = (NSDictionary) models.objectAtIndex(i);
            // Uses the base class's static single-model lookup, which reads the model's Title key.
            String desc = getDescription(object);
            if (desc != null && desc.length() > 0) {
                if (!list.contains(desc)) {
                    list.add(desc);
                }
            }
            else {
                haveUnset = true;
            }
        }
        return formatMultiLine(list, haveUnset);
    }

    @Override
    protected String getHeader() {
        return "What is the story of these photos?";
    }

    @Override
    protected String getLocation() {
        String location = super.getLocation();
        if (location != null) {
            return location;
        }

        boolean hasUnset = false;
        List<String> list = new LinkedList<>();

        NSArray models = (NSArray) mData.get(KEY_MODELS);
        if (models == null) {
            return "";
        }
        for (int i = 0; i < models.count(); i++) {
            NSDictionary object = (NSDictionary) models.objectAtIndex(i);
            String loc = MetadataUtils.getLocation(object);
            if (loc != null && loc.length() > 0) {
                if (!list.contains(loc)) {
                    list.add(loc);
                }
            }
            else {
                hasUnset = true;
            }
        }
        return formatMultiLine(list, hasUnset);
    }

    @Override
    protected String getPeople() {
        String people = super.getPeople();
        if (people != null) {
            return people;
        }

        boolean hasUnset = false;
        List<String> list = new LinkedList<>();

        NSArray models = (NSArray) mData.get(KEY_MODELS);
        if (models == null) {
            return "";
        }
        for (int i = 0; i < models.count(); i++) {
            NSDictionary object = (NSDictionary) models.objectAtIndex(i);
            // Each photo's names are joined into one entry, so two photos count as duplicates only
            // when their joined strings match exactly, name order included.
            List<String> peopleList = MetadataUtils.getPeople(object);
            if (peopleList != null && peopleList.size() > 0) {
                String peopleString = peopleSetToString(peopleList);
                if (!list.contains(peopleString)) {
                    list.add(peopleString);
                }
            }
            else {
                hasUnset = true;
            }
        }

        return formatMultiLine(list, hasUnset);
    }

    @Override
    protected String getSubHeader() {
        // Returns a raw JSON fragment: a left-aligned text element holding the localized warning,
        // then a mid-space element. Each element is wrapped in its own braces and ends with a
        // comma so it can be spliced among the template's elements; the base class inserts it
        // without safeString.
        return String.format("{\n" +
                "      \"Type\": \"Text\",\n" +
                "      \"Text\": \"%s\",\n" +
                "      \"Align\": \"Left\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"Type\": \"MidSpace\"\n" +
                "    },\n", StringsLocalizer.localize("Your changes will override existing details"));
    }

    @Override
    protected String getTitle() {
        return "Edit details";
    }

    /**
     * Emits one line per distinct value, prefixed with a middle dot; an empty or null list yields
     * null even when some models were unset. For example, 1990 and 1995 with haveUnset true give
     * two bulleted lines followed by a line holding three dots; with haveUnset false the trailing
     * separator is dropped.
     */
    private String formatMultiLine(List<String> list, boolean haveUnset) {
        if (list == null || list.size() == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (String date : list) {
            builder.append("· ").append(date).append(System.lineSeparator());
        }
        if (haveUnset) {
            builder.append("...");
        }
        else {
            // remove last line separator
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }

    /**
     * Binds each Thumbs entry to a square DrawableView and loads its bitmap asynchronously through
     * a local loader.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private final LocalBitmapLoader mBitmapLoader;
        private final NSArray mThumbs;

        private Adapter(NSArray thumbs) {
            mBitmapLoader = new LocalBitmapLoader(getClass().getName());
            // Thumbnails are decoded with their short axis at a third of the screen width to match
            // the three columns, for example 360 px on a 1080 px wide screen.
            mBitmapLoader.setShortAxisSize(getLifecycleActivity().getResources().getDisplayMetrics().widthPixels / 3);
            mBitmapLoader.setDefaultMaxSize();
            mThumbs = thumbs;
        }

        @Override
        public int getItemCount() {
            return mThumbs.count();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DrawableView thumbView = (DrawableView) holder.itemView;
            // Each Thumbs element must convert to a String path; the path is stored as the view's
            // tag so that late callbacks can be matched against it.
            String path = (String) mThumbs.objectAtIndex(position).toJavaObject();
            thumbView.setTag(path);
            // Whatever reference load returns right away is set without animation. The callback
            // later sets the loaded bitmap with animation, but only if the view's tag still equals
            // that path, so a recycled view is not given another cell's image.
            thumbView.setBitmapRef(mBitmapLoader.load(path, new LocalBitmapLoader.OnBitmapLoaded() {
                @Override
                public void onBitmapLoaded(String path, BitmapRef ref) {
                    if (thumbView.getTag().equals(path)) {
                        thumbView.setBitmapRef(ref, true);
                    }
                }
            }), false);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DrawableView drawableView = new SquareDrawableView(parent.getContext());
            drawableView.setScaleType(UIUtils.ScaleType.AspectFill);
            // When the view drops a drawable backed by a BitmapRef, the handler decrements that
            // reference, releasing the view's hold on the shared bitmap.
            drawableView.setCleanupHandler(new DrawableView.CleanupHandler() {
                @Override
                public void onDrawableCleared(Drawable drawable, Object o) {
                    if (o instanceof BitmapRef) {
                        ((BitmapRef) o).decrement();
                    }
                }
            });
            drawableView.getAnimator().setInterpolator(new DecelerateInterpolator());
            return new ViewHolder(drawableView);
        }
    }

    /**
     * Forces each cell's height to equal its measured width, so grid cells stay square whatever
     * height the parent offers.
     */
    private class SquareDrawableView extends DrawableView {
        public SquareDrawableView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
