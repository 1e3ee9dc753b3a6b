/*
 * Shows an editable summary of a photo's or album's title or description, date range, place and
 * people as a memo built from a JSON asset template. recreateMemo fills the template through
 * overridable getters and adds a voice recorder for albums and the cover. It then swaps the new
 * memo into the FrameLayout from onCreateView. Edit actions open a sub-controller on the same
 * mData and rebuild after it pops, while clear actions remove keys and rebuild on the next
 * main-thread turn. setModel, setPhoto and scrollToBottom affect a build only when called before
 * it, and onStart performs the first build.
 */
package com.dordanor.Metadata.Controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.dd.plist.NSDictionary;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.BaseActivity;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Core.Algo;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.UIUtils;

import java.io.File;
import java.util.List;
import java.util.Set;

public class PhotoDetailsController extends BaseController implements VoiceRecordingView.VoiceRecordingCallback {
    public static final String DETAILS_FRAGMENT_TAG = "DETAILS";
    /**
     * Recreated on every album rebuild; the field keeps the current instance so back presses and
     * recording changes reach it.
     */
    private VoiceRecordingView mAudioRecordingView;
    /**
     * The memo currently in the container, removed before its replacement is added so only one
     * memo is shown.
     */
    private NataliTaliMemo mOldMemo;
    private File mPath;
    private Set<String> mPeopleSuggestions;
    private Bitmap mPhoto;
    /**
     * Once set it is never cleared, so every later rebuild also scrolls to the bottom.
     */
    private boolean mScrollToBottom;

    /**
     * Reads a model's Title key as its description and returns null when the key is absent; a
     * non-string value would fail the cast.
     */
    static String getDescription(NSDictionary model) {
        if (model.containsKey("Title")) {
            return (String) model.get("Title").toJavaObject();
        }
        return null;
    }
    private String loadMemoJson() {
        String json = AssetsUtils.loadJsonFromAssets(getLifecycleActivity(), "memos/details_container.json");
        if (json == null) {
            return null;
        }

        // The template takes eight arguments in this order. The sub-header is passed raw because
        // it is a JSON fragment, while the other values go through safeString. A missing asset
        // makes this method return null, and that null is passed straight to the memo.
        return String.format(json,
                NataliTaliMemo.safeString(getTitle()),
                NataliTaliMemo.safeString(getHeader()),
                getSubHeader(),
                mIsAlbum ? "Add a title" : "Add a description",
                NataliTaliMemo.safeString(getDescription()),
                NataliTaliMemo.safeString(getDate()),
                NataliTaliMemo.safeString(getLocation()),
                NataliTaliMemo.safeString(getPeople()));
    }

    /**
     * Joins names with a comma and space, then trims the final two characters: Ann and Bo give
     * "Ann, Bo", an empty list gives an empty string, and null gives null.
     */
    static String peopleSetToString(List<String> peopleSet) {
        if (peopleSet == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (String n : peopleSet) {
            stringBuilder.append(n).append(", ");
        }
        if (stringBuilder.length() > 1) {
            stringBuilder.delete(stringBuilder.length()-2, stringBuilder.length());
        }

        return stringBuilder.toString();
    }

    protected void addCoverToMemo(NataliTaliMemo memo) {
        if (this.mPhoto != null) {
            // The cover height follows the photo's aspect ratio at full screen width but is capped
            // at a quarter of the screen height; an 800x600 photo on a 1080x2000 screen gives
            // min(810, 500) = 500 px.
            float heightToWidthRatio = (float) mPhoto.getHeight() / (float) mPhoto.getWidth();
            int displayWidth = getLifecycleActivity().getResources().getDisplayMetrics().widthPixels;
            int displayHeight = getLifecycleActivity().getResources().getDisplayMetrics().heightPixels;

            ImageView imageView = new ImageView(getLifecycleActivity());
            imageView.setImageBitmap(this.mPhoto);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setClipToOutline(true);
            memo.addCustomView(imageView, true, true, Math.min((int) (displayWidth * heightToWidthRatio), displayHeight / 4), false);
        }
    }

    protected void clearField(String key) {
        // Removes the key from the shared model, so the next rebuild no longer shows that value.
        mData.remove(key);
    }

    protected String getDate() {
        return getDate(mData);
    }

    protected String getDate(NSDictionary model) {
        // Yields null when the model holds no date, which safeString then handles in loadMemoJson.
        return Formatter.formatDateRangeAndReturnNullIfEmpty(model);
    }

    protected String getDescription() {
        return getDescription(mData);
    }

    protected String getHeader() {
        return String.format("What is the story of this %s?", mIsAlbum ? "album" : "photo");
    }

    protected String getLocation() {
        return MetadataUtils.getLocation(mData);
    }

    protected String getPeople() {
        List<String> people = MetadataUtils.getPeople(mData);
        return peopleSetToString(people);
    }

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    public Set<String> getPeopleSuggestions() {
        return mPeopleSuggestions;
    }

    protected String getSubHeader() {
        return "";
    }

    protected String getTitle() {
        return mIsAlbum ? "Album details" : "Photo details";
    }

    @Override
    public boolean onBack() {
        if (mAudioRecordingView != null) {
            mAudioRecordingView.onBackPressed();
        }
        // Forwards the back press to the recorder when there is one, and returns true in every
        // case.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty container; recreateMemo casts getView to FrameLayout and adds each memo to it,
        // so this view must stay a FrameLayout.
        return new FrameLayout(getLifecycleActivity());
    }

    @Override
    public void onRecordingChanged() {
        if (mAudioRecordingView != null) {
            mAudioRecordingView.refreshContent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on each start makes the memo reread the model, including values changed while
        // the screen was stopped.
        recreateMemo();

        // Hides any soft keyboard tied to the currently focused view.
        View currentFocus = getLifecycleActivity().getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getLifecycleActivity().getSystemService(BaseActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    protected void recreateMemo() {
        String memoJson = loadMemoJson();

        // Bound to the thread that runs recreateMemo, and used to defer rebuilds until the action
        // callback has returned.
        final Handler mainThreadHandler = new Handler();
        NataliTaliMemo memo = new NataliTaliMemo(getLifecycleActivity(), memoJson, new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String actionID) {
                // Clear actions are recognized by the substring CLEAR before exact IDs are
                // compared, and they return early, so TITLE_CLEAR never reaches the TITLE branch.
                if (actionID.contains("CLEAR")) {
                    if (actionID.equalsIgnoreCase("TITLE_CLEAR")) {
                        clearField("Title");
                    }
                    if (actionID.equalsIgnoreCase("DATE_CLEAR")) {
                        // Clearing the date removes both ends of the range at year, month and day
                        // level.
                        clearField("Year");
                        clearField("ToYear");
                        clearField("Month");
                        clearField("ToMonth");
                        clearField("Day");
                        clearField("ToDay");
                    }
                    if (actionID.equalsIgnoreCase("LOCATION_CLEAR")) {
                        clearField("Place");
                    }
                    if (actionID.equalsIgnoreCase("NAMES_CLEAR")) {
                        clearField("Friends");
                    }

                    // The rebuild is posted rather than run inline because it removes the very
                    // memo whose listener is still running.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recreateMemo();
                        }
                    });

                    return;
                }

                BaseController controller = null;
                if (actionID.equalsIgnoreCase("TITLE")) {
                    PhotoDescriptionController descController = new PhotoDescriptionController();
                    descController.setTitle(StringsLocalizer.Localize(mIsAlbum ? "Add a title" : "Add a description"));
                    controller = descController;
                    EventLogger.logEvent(mIsAlbum ? "METADATA_ALBUM_ADD_TITLE" : "METADATA_PHOTO_ADD_TITLE");
                }
                if (actionID.equalsIgnoreCase("DATE")) {
                    controller = new AlbumDateController();
                    EventLogger.logEvent(mIsAlbum ? "METADATA_ALBUM_TAG_DATE" : "METADATA_PHOTO_TAG_DATE");
                }
                if (actionID.equalsIgnoreCase("LOCATION")) {
                    controller = new PlacePickerController();
                    EventLogger.logEvent(mIsAlbum ? "METADATA_ALBUM_TAG_PLACE" : "METADATA_PHOTO_TAG_PLACE");
                }
                if (actionID.equalsIgnoreCase("NAMES")) {
                    controller = new PeoplePickerController();
                    EventLogger.logEvent(mIsAlbum ? "METADATA_ALBUM_TAGGED_PEOPLE" : "METADATA_PHOTO_TAGGED_PEOPLE");
                }
                if (actionID.equalsIgnoreCase("SAVE")) {
                    // Save closes the dialog fragment found under DETAILS_FRAGMENT_TAG and ends
                    // the handling without opening any editor.
                    DialogFragment fragment = (DialogFragment) getLifecycleActivity().getSupportFragmentManager().findFragmentByTag(DETAILS_FRAGMENT_TAG);
                    fragment.dismiss();
                    return;
                }

                if (controller != null) {
                    // The editor receives the same mData dictionary, and the memo is rebuilt after
                    // the editor pops so that its values are reread.
                    controller.setModel(mData, mIsAlbum);
                    controller.setAfterPopupListener(new AfterPopListener() {
                        @Override
                        public void onAfterPop() {
                            recreateMemo();
                        }
                    });
                    // The action ID also serves as the editor's fragment tag.
                    controller.show(getLifecycleActivity().getSupportFragmentManager(), actionID);
                }
            }
        });

        if (mIsAlbum) {
            // Albums get a new voice recording view on each rebuild, bound to the file from
            // setModel and to the same model, with this controller as its callback.
            mAudioRecordingView = new VoiceRecordingView((BaseActivity) getLifecycleActivity(), false);
            mAudioRecordingView.setModel(mPath, mData);
            mAudioRecordingView.setCallback(this);
            memo.addCustomView(mAudioRecordingView, false, false, UIUtils.dpToPxi(200.0f, getLifecycleActivity()), true,true);
        }
        // Subclasses can supply a different cover here; the multi-photo controller shows a
        // thumbnail grid.
        addCoverToMemo(memo);
        FrameLayout container = (FrameLayout) getView();
        // Removing the previous memo first leaves exactly one memo in the container after each
        // rebuild.
        if (mOldMemo != null) {
            container.removeView(mOldMemo);
        }

        if (mScrollToBottom) {
            memo.scrollToBottom();
        }

        container.addView(memo);
        mOldMemo = memo;
    }

    public void scrollToBottom() {
        mScrollToBottom = true;
    }

    /**
     * The file is kept for the album voice recorder that recreateMemo builds.
     */
    public void setModel(NSDictionary model, boolean asAlbum, File file) {
        super.setModel(model, asAlbum);
        mPath = file;
    }

    public void setPeopleSuggestions(Set<String> peopleSuggestions) {
        mPeopleSuggestions = peopleSuggestions;
    }

    /**
     * Scales the photo to 80% of the screen width while keeping its aspect ratio, so a 2000x1500
     * photo on a 1080 px wide screen becomes 864x648. A null photo is stored as null, and then no
     * cover is added.
     */
    public void setPhoto(Activity activity, Bitmap photo) {
        if (photo != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = (int) (size.x * 0.8f);
            int height = (int) ((float) width / (float) photo.getWidth() * photo.getHeight());
            photo = Algo.createScaledBitmap(photo, width, height, true);
        }

        mPhoto = photo;
    }
}
