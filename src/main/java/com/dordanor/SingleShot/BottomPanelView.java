/*
 * Shows the panel under a single photo: action buttons (share, save, publish, delete), a fixed row
 * of three tags (favorite heart, date, place), and a grid of faces found in the photo.
 * drawInfoFromQuad reads the photo's metadata through MetadataUtils into mFavorite, mDateTag,
 * mPlaceTag and mFaces, and both adapters render straight from those fields. Each update must
 * refresh the fields before notifying an adapter. Edits to date, place, discovery or title are
 * written into mQuad and reported through CallbackProvider.quadChanged. Face thumbnails are
 * cropped on one background thread by cutFacesFromImage, which only does work after the
 * constructor, reloadView or setImageBitmap has flagged a new bitmap.
 */
package com.dordanor.SingleShot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.google.android.material.imageview.ShapeableImageView;
import com.dordanor.Account.AccountView;
import com.dordanor.Account.BenefitsScreen;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Details.DatePickerFragment;
import com.dordanor.Details.PlacePickerFragment;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.ShareUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomPanelView extends ConstraintLayout implements DatePickerFragment.DatePickerCallback, PlacePickerFragment.PlacePickerCallback
{
    /**
     * Implemented by the host screen; the panel forwards share, delete, face taps, metadata edits
     * and title refresh requests to it instead of handling them itself.
     */
    public interface CallbackProvider
    {
        void onShare();
        void onDeletePhoto();
        /**
         * Called with isNewFriend false by a grid item tap, passing that item's position and its
         * on-screen location. The "add a person" labels call it with true, position mFaces.size()
         * and a null location.
         */
        void onFaceClick(int currentFrienPos, boolean isNewFriend, int[] facePositionInWindow);
        void quadChanged(AnnotatedQuad quad);
        void refreshTitle();
    }

    private static final String TAG = "dev";
    /**
     * Integer arithmetic gives 255 * 40 = 10200, then / 100 = 102. refreshDiscoveryIcon uses it as
     * the show-off button's image alpha while the photo is marked for discovery.
     */
    public static final int NOT_TAGGED_ALPHA = 255 * 40 / 100;
    private static final String EVENT_DISCOVERY_ON = "DISCOVERY_ON";
    private static final String EVENT_DISCOVERY_OFF = "DISCOVERY_OFF";
    private static final String EVENT_PHOTO_PUBLISH_SUGGEST = "METADATA_PHOTO_PUBLISH_SUGGEST";
    private static final String EVENT_PHOTO_PUBLISH_YES = "METADATA_PHOTO_PUBLISH_YES";
    private static final String EVENT_PHOTO_PUBLISH_NO = "METADATA_PHOTO_PUBLISH_NO";
    public static final String EVENT_PHOTO_TAG_PLACE = "METADATA_PHOTO_TAG_PLACE";
    private static final String EVENT_TAP_DISCOVER = "PHOTO_TAP_DISCOVER";


    private static final String TAG_DELETE_PHOTO = "DELETE_PHOTO";
    private static final String TAG_PLACE_FRAGMENT = "place-fragment-tag";
    private static final String TAG_DATE_FRAGMENT = "date-fragment-tag";
    /**
     * Both strings are lookup keys passed to StringsLocalizer.localize, not text shown as-is.
     */
    private static final String FACE_WITH_NO_NAME = "Who’s this?";
    private static final String ADD_NEW_FACE = "Add a person";

    /**
     * The tags row always has exactly TAGS_COUNT items: index 0 is the heart, TAG_DATE_INDEX (1)
     * is the date and TAG_DATE_INDEX + 1 (2) is the place.
     */
    private static final int TAGS_COUNT = 3;
    /**
     * View types for TagsListAdapter: only position 0 uses TYPE_ICON, every other position uses
     * TYPE_TEXT.
     */
    private static final int TYPE_ICON = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TAG_HEART_INDEX = 0;
    private static final int TAG_DATE_INDEX = 1;
    /**
     * Threshold for the face grid: more than this many faces switches the horizontal grid from one
     * row to two.
     */
    private static final int FACES_COLUMN_COUNT = 4;
    /**
     * Holds the wall-clock time in milliseconds of the last publish suggestion, not a duration,
     * despite the key's wording.
     */
    private static final String PREF_TIME_SINCE_LAST_SUGGEST = "PREF_TIME_SINCE_LAST_DISCOVER_SUGGEST";
    public static final String GDPR_TERMS_LINK = Utils.GDPR_TERMS_LINK + "?webview=true/#sharing";

    private final AppCompatActivity mActivity;
    private final FragmentManager mFragmentManager;
    /**
     * The photo being shown; replaced by reloadView and cutFacesFromImage and read by every
     * metadata edit.
     */
    private AnnotatedQuad mQuad;
    private Bitmap mImageBitmap;
    /**
     * Shared with FacesListAdapter, which reads it directly. Any replacement or change must be
     * followed by an adapter notification. It is kept non-null after init so getItemCount can call
     * size().
     */
    public ArrayList<Face> mFaces;
    public FacesListAdapter mFacesAdapter;
    private boolean mFavorite;
    private String mPlaceTag;
    private String mDateTag;
    public RecyclerView mFacesList;
    /**
     * Gates clicks in both the faces grid and the tags row; when false, item taps are ignored.
     */
    public boolean mAllowItemClick = true;
    private ImageView mShowOffBtn;

    private View mSep1;
    private GridLayoutManager mLayoutManager;
    private TagsListAdapter mTagsAdapter;
    private final CallbackProvider mCallbackProvider;
    private Label mTopAddAnotherPerson;
    private Label mBottomAddAnotherPerson;
    /**
     * Set to true whenever a new bitmap arrives; cutFacesFromImage clears it, so cropping runs
     * once per bitmap change.
     */
    private boolean mBitmapChanged;
    /**
     * A single-thread executor, so crop jobs run one after another and never overlap.
     */
    private ExecutorService mExecutorService;
    /**
     * Time of the last accepted face tap, shared by all face items for debouncing.
     */
    private long mLastClickTime;

    /**
     * init runs last because it reads mQuad and mActivity; mBitmapChanged starts true so the first
     * cutFacesFromImage call crops.
     */
    public BottomPanelView(AppCompatActivity activity, AnnotatedQuad quad, Bitmap bm, CallbackProvider callbackProvider)
    {
        super(activity);
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
        mQuad = quad;
        mImageBitmap = bm;
        mBitmapChanged = true;
        mCallbackProvider = callbackProvider;

        init();
    }

    /**
     * Compares only the "from" year, month and day of the picked date with the stored ones. It
     * returns true if any of the three differs.
     */
    private boolean checkIfDateChanged(DatePickerFragment.Date date, NSDictionary metadata)
    {
        int year = MetadataUtils.getYear(metadata);
        int month = MetadataUtils.getMonth(metadata);
        int day = MetadataUtils.getDay(metadata);

        return !(year == date.fromYear && month == date.fromMonth && day == date.fromDay);
    }

    /**
     * With includeFaces false the current mFaces list, and any thumbnails already attached to it,
     * is left alone; notifyTags relies on that. A null faces result becomes an empty list so the
     * adapter can always call size().
     */
    private void drawInfoFromQuad(boolean includeFaces)
    {
        NSDictionary metadata = mQuad.getMetadata();

        mFavorite = MetadataUtils.getFavorite(mQuad);
        mDateTag = Formatter.formatDateRangeAndReturnNullIfEmpty(metadata);
        mPlaceTag = MetadataUtils.getPlaceName(metadata);

        if (includeFaces)
        {
            mFaces = MetadataUtils.getDetectedFaces(mQuad);
            if (mFaces == null)
            {
                mFaces = new ArrayList<>(0);
            }
        }
    }

    /**
     * Doubles width and height around the same centre. Example: left 100, top 100, right 200,
     * bottom 200 (100 wide) gives addSize 100, so the rect becomes 50, 50, 250, 250. The int casts
     * truncate toward zero.
     */
    private void expandRect(Rect rect)
    {
        float expandedWidth = 2 * rect.width();
        float expandedHeight = 2 * rect.height();

        float addSizeX = expandedWidth - rect.width();
        float addSizeY = expandedHeight - rect.height();

        rect.left = (int) (rect.left - addSizeX / 2);
        rect.top = (int) (rect.top - addSizeY / 2);
        rect.right = (int) (rect.right + addSizeX / 2);
        rect.bottom = (int) (rect.bottom + addSizeY / 2);
    }

    /**
     * Inflates the layout and wires the buttons, the tags row and the face grid.
     * drawInfoFromQuad(true) runs before the adapters are attached, so mFaces is non-null by the
     * time getItemCount is first called.
     */
    private void init()
    {
        LayoutInflater.from(mActivity).inflate(R.layout.bottom_panel_view, this, true);

        mSep1 = findViewById(R.id.separator1);

        ImageView shareBtn = (findViewById(R.id.share));
        shareBtn.setImageDrawable(IconFactory.getIconDrawable("menu/single_photo/share_photo_screen"));
        shareBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallbackProvider.onShare();
            }
        });

        ImageView saveBtn = (findViewById(R.id.save));
        saveBtn.setImageDrawable(IconFactory.getIconDrawable("menu/single_photo/save"));
        saveBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSave();
            }
        });

        mShowOffBtn = (findViewById(R.id.show_off));
        mShowOffBtn.setImageDrawable(IconFactory.getIconDrawable("menu/single_photo/show_off"));
        mShowOffBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShowOff();
            }
        });
        // Needs mShowOffBtn assigned first, so it comes after the lookup above.
        refreshDiscoveryIcon();

        ImageView deleteBtn = (findViewById(R.id.delete));
        deleteBtn.setImageDrawable(IconFactory.getIconDrawable("menu/single_photo/delete"));
        deleteBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDelete();
            }
        });

        drawInfoFromQuad(true);

        RecyclerView tagsList = findViewById(R.id.tags_list);
        mTagsAdapter = new TagsListAdapter();
        tagsList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));

        // Each tag gets space_small on its left and right only; the row is horizontal, so no
        // vertical gap is needed.
        int space = (int) getResources().getDimension(R.dimen.space_small);
        tagsList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.set(space, 0, space, 0);
            }
        });
        tagsList.setAdapter(mTagsAdapter);


        mFacesList = findViewById(R.id.faces_list);

        mFacesAdapter = new FacesListAdapter();
        // For a horizontal GridLayoutManager the span count is the number of rows;
        // setFacesListSpan sets it from the current mFaces size.
        mLayoutManager = new GridLayoutManager(mActivity, 1, GridLayoutManager.HORIZONTAL, false);
        setFacesListSpan();

        final int smallSpace = (int) mActivity.getResources().getDimension(R.dimen.space_small);
        mFacesList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // Face items get space_small on all four sides because the grid can have two rows.
                outRect.set(smallSpace, smallSpace, smallSpace, smallSpace);
            }
        });

        mFacesList.setLayoutManager(mLayoutManager);
        mFacesList.setAdapter(mFacesAdapter);

        mExecutorService = Executors.newSingleThreadExecutor();

        mTopAddAnotherPerson = findViewById(R.id.add_another_person_top);
        mBottomAddAnotherPerson = findViewById(R.id.add_another_person_bottom);

        // The lower "add a person" label is styled with the "u" format in the secondary text
        // colour.
        mBottomAddAnotherPerson.setText(StyleGuide.formatString(StringsLocalizer.localize(ADD_NEW_FACE), "u", StyleGuide.COLOR.TEXT_SECONDARY));
        // Shared by both "add a person" labels. The callback receives mFaces.size(), the index a
        // new entry would take, with isNewFriend true and no on-screen location.
        OnClickListener addNewFaceOnClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Face newFriend = new Face();
                newFriend.setQuad(mQuad);
                mCallbackProvider.onFaceClick(mFaces.size(), true, null);
            }
        };

        mBottomAddAnotherPerson.setOnClickListener(addNewFaceOnClick);
        mTopAddAnotherPerson.setOnClickListener(addNewFaceOnClick);
    }

    /**
     * Casts the host to SinglePhotoActivity, which throws ClassCastException if the panel is
     * hosted by any other activity.
     */
    private void onHeartClick(float toX, float toY)
    {
        SinglePhotoActivity spa = ((SinglePhotoActivity) mActivity);
        spa.onFavorite(toX, toY);
    }

    /**
     * If saving is locked, it shows the benefits screen with a retry that calls onSave again, so
     * the lock is checked again afterwards. It returns without saving. Otherwise it logs the event
     * and hands the single photo to ShareUtils.
     */
    private void onSave()
    {
        if (AccountView.checkLocks(AccountView.LockType.SAVE))
        {
            Application.showBenefits(mActivity, BenefitsScreen.ORIGIN_STRINGS.SHARE, new Runnable()
            {
                @Override
                public void run()
                {
                    onSave();
                }
            });
            return;
        }

        EventLogger.logEvent("SHARE_CAMERA_ROLL_SINGLE_PHOTO");

        ShareUtils.askForEmailBeforeSave(null, Collections.singletonList(mQuad), mActivity);
    }

    /**
     * Position TAG_DATE_INDEX opens the date picker. Every other position opens the place picker;
     * the heart never arrives here because TagViewHolder.onClick handles it. This panel is passed
     * as the picker's callback, so results come back through dateUpdated or placeFetched.
     */
    private void onTagClick(int tag)
    {
        DordanorDialogFragment dialog;
        String tagId;
        if (tag == TAG_DATE_INDEX)
        {
            dialog = new DatePickerFragment(true, this, mQuad.getMetadata());
            tagId = TAG_DATE_FRAGMENT;
        } else
        {
            dialog = new PlacePickerFragment(false, this, MetadataUtils.getPlaceName(mQuad.getMetadata()));
            tagId = TAG_PLACE_FRAGMENT;
        }

        // The status bar is set to the light background while the picker is open and reset to
        // transparent just before it dismisses.
        mActivity.getWindow().setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        dialog.setOnPreDismissListener(new Runnable()
        {
            @Override
            public void run()
            {
                mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        });
        dialog.show(mFragmentManager, tagId);
    }

    private void refreshDiscoveryIcon()
    {
        // Published photos get the dimmed alpha of 102; unpublished ones get full opacity of 255.
        mShowOffBtn.setImageAlpha(MetadataUtils.getDiscovery(mQuad) ? NOT_TAGGED_ALPHA : 255);
    }

    /**
     * Example: 5 faces is more than 4, so there are 2 rows. A null list or 0 to 4 faces gives 1
     * row.
     */
    private void setFacesListSpan()
    {
        if (mFaces != null && mFaces.size() > FACES_COLUMN_COUNT)
        {
            mLayoutManager.setSpanCount(2);
        } else
        {
            mLayoutManager.setSpanCount(1);
        }
    }

    /**
     * JSONObject.quote escapes the text and wraps it in double quotes. Dropping the first and last
     * character leaves only the escaped body, ready to sit inside quotes already in the template.
     * Example: a"b is quoted as "a\"b" and returned as a\"b. Null input returns null.
     */
    private static String jsonEscape(String s)
    {
        if (s == null)
        {
            return null;
        }
        String quoted = JSONObject.quote(s);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds a JSON form description for NataliTaliMemo and shows it in a popup tagged
     * "publish_fragment_tag". The title and the user's email, first name and last name are escaped
     * and used as the fields' starting text. The Tag values name the fields read back on submit
     * and the actions reported to the listener.
     */
    private void showPublishPopup()
    {
        String title = MetadataUtils.getTitle(mQuad.getMetadata());
        String oneLastStep = StringsLocalizer.localize("One last step...");

        String publishText = StringsLocalizer.localize("Enter your details so we can give you credit if your photo is featured in our newsletter. Your email will remain hidden.");

        String showOffIconLocation = "PRIMARY";
        // Mini-app builds colour the icon with the "TITLE" key instead of "PRIMARY".
        if (getResources().getBoolean(R.bool.isMiniApp))
        {
            showOffIconLocation = "TITLE";
        }

        // The %s slots are filled in this order: icon colour, heading, body text, title, email,
        // first name, last name. A null title becomes an empty string before escaping.
        String memoDetails = String.format("{ \"Scroll\" : [\n" +
                        "{ \"Type\" : \"BigSpace\" },\n" +
                        "{ \"Type\" : \"Icon\", \"Icon\" : \"main/show_off\", \"Color\" : \"%s\" },\n" +
                        "{ \"Type\" : \"MidSpace\" },\n" +
                        "{ \"Type\" : \"Text\", \"Text\" : \"<h5>%s</h5><br><brs>%s\" },\n" +
                        "{ \"Type\" : \"MidSpace\" },\n" +
                        "{ \"Type\" : \"TextField\", \"Placeholder\" : \"Tell your photo’s story (date, location, people, etc.)\", \"Align\" : \"Center\", \"Text\" : \"%s\", \"Tag\" : \"TITLE\" },\n" +
                        "{ \"Type\" : \"MidSpace\" },\n" +
                        "{ \"Type\" : \"TextField\", \"Placeholder\" : \"Email\", \"Align\" : \"Center\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\" },\n" +
                        "{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"ButtonsTable\", \"BorderColor\" : \"Seperator\", \"Buttons\" : [\n" +
                        "{ \"Type\" : \"TextField\", \"Align\" : \"Center\", \"Placeholder\" : \"First Name\", \"Text\" : \"%s\", \"Tag\" : \"FIRST_NAME\" },\n" +
                        "{ \"Type\" : \"TextField\", \"Align\" : \"Center\", \"Placeholder\" : \"Last Name\", \"Text\" : \"%s\", \"Tag\" : \"LAST_NAME\" } ] },\n" +
                        "{ \"Type\" : \"BigSpace\"},\n" +
                        "{ \"Type\" : \"ActionButton\", \"Text\" : \"Submit photo\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\", \"Tag\" : \"PUBLISH\" },\n" +
                        "{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"Cancel\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" }, { \"Type\" : \"BigSpace\"}\n" +
                        "] }\n", showOffIconLocation, oneLastStep, publishText, title != null ? jsonEscape(title) : "", jsonEscape(CloudUploader.getUserMail()),
                jsonEscape(CloudUploader.getUserFirstName()), jsonEscape(CloudUploader.getUserLastName()));

        NataliTaliMemo memo = new NataliTaliMemo(mActivity, memoDetails, new NataliTaliMemo.OnActionListenerWithData()
        {
            @Override
            public void doActionWithData(NataliTaliMemo memo, String action)
            {
                // The memo reports the Tag of the element that was pressed: "CANCEL" closes the
                // popup, and "PUBLISH" reads the four text fields and tries to change the user's
                // email.
                if (action.equals("CANCEL"))
                {
                    PopupMessageDialogFragment.dismiss(mFragmentManager, "publish_fragment_tag");
                } else if(action.equals("PUBLISH"))
                {
                    String firstName = memo.getTextFromTextField("FIRST_NAME");
                    String lastName = memo.getTextFromTextField("LAST_NAME");
                    String newTitle = memo.getTextFromTextField("TITLE");
                    String mail = memo.getTextFromTextField("MAIL");

                    // Runs after the email change succeeds. A first or last name is sent only if
                    // it is non-empty and differs, ignoring case, from the stored one. The upload
                    // starts only when at least one name qualifies.
                    Runnable onSuccess = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            JSONObject newDetails = new JSONObject();
                            if (firstName != null && !firstName.isEmpty() && !firstName.equalsIgnoreCase(CloudUploader.getUserFirstName()))
                            {
                                try
                                {
                                    newDetails.put("FirstName", firstName);
                                } catch (JSONException e)
                                {
                                    Log.d(TAG, "run: Can't put firstName in newDetails JSONObject");


                                }
                            }

                            if (lastName != null && !lastName.isEmpty() && !lastName.equalsIgnoreCase(CloudUploader.getUserLastName()))
                            {
                                try
                                {
                                    newDetails.put("LastName", lastName);
                                } catch (JSONException e)
                                {
                                    Log.d(TAG, "run: Can't put lastName in newDetails JSONObject");
                                }
                            }

                            if (newDetails.length() > 0)
                            {
                                CloudUploader.getInstance().updateUserDetailsAsync(newDetails);
                            }

                            // runOnUiThread runs the block at once on the UI thread or posts it
                            // there otherwise, so the view and dialog work is safe whichever
                            // thread calls onSuccess.
                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    PopupMessageDialogFragment.dismiss(mFragmentManager, "publish_fragment_tag");
                                    // Discovery and the new title are written into the metadata
                                    // before quadChanged, so the host sees both; the icon is
                                    // refreshed afterwards to show the published state.
                                    MetadataUtils.setDiscovery(mQuad, true);
                                    MetadataUtils.setTitle(mQuad.getMetadata(), newTitle);
                                    mCallbackProvider.quadChanged(mQuad);
                                    EventLogger.logEvent(EVENT_DISCOVERY_ON);

                                    refreshDiscoveryIcon();

                                    String bodyStr = String.format("%s<br>%s",
                                            StringsLocalizer.localize("Thanks for sharing! Your photo might be showcased on our website or weekly newsletter."),
                                            StringsLocalizer.localize("See examples <u>here</u>."));

                                    PopupMessageDialogFragment.create("main/show_off", "Photo submitted",
                                                    bodyStr, null,
                                                    "Close",
                                                    null,
                                                    null,
                                                    "https://gallery.example/discover").
                                            show(mFragmentManager, "photo_submitted_fragment_tag");

                                    mCallbackProvider.refreshTitle();
                                }
                            });
                        }
                    };

                    // Shown when the email change fails; in that case the photo stays unpublished
                    // and the title is not saved.
                    Runnable onError = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PopupMessageDialogFragment.showErrorMessage(mActivity, "It looks like this email address is already associated with another app by ExampleSoft. Try another email address or contact Support.");
                        }
                    };

                    AccountView.changeUserMail(mActivity, mail, onSuccess, onError, "DISCOVER",false, true );
                }
            }
        });

        PopupMessageDialogFragment.showWithMemo(mFragmentManager, memo, "publish_fragment_tag");
    }

    /**
     * Grows the shorter side equally on both ends until it matches the longer side, keeping the
     * centre. Example: 100 wide by 60 high gives diff 40, so top moves up 20 and bottom down 20,
     * making a 100 by 100 square.
     */
    private void squareTheRect(RectF rect)
    {
        if (rect.width() > rect.height())
        {
            float diff = rect.width() - rect.height();
            rect.top -=  diff/ 2;
            rect.bottom += diff/ 2;
        } else
        {
            float diff = rect.height() - rect.width();
            rect.left -=  diff/ 2;
            rect.right +=  diff/ 2;
        }
    }

    /**
     * Appends at the end and notifies only that last index. mFaces is non-null from init on.
     */
    public void addFriend(Face friend)
    {
        mFaces.add(friend);
        mFacesAdapter.notifyItemInserted(mFaces.size() - 1);
    }

    /**
     * Does nothing unless a new bitmap was flagged. It then adopts the given quad, reloads the
     * face list, updates the row count and shows the top label when there are no faces or the
     * bottom label when there are some. Cropping runs on the executor.
     */
    public void cutFacesFromImage(AnnotatedQuad quad)
    {
        if (!mBitmapChanged)
        {
            return;
        }

        mBitmapChanged = false;
        mQuad = quad;
        mFaces = MetadataUtils.getDetectedFaces(mQuad);
        setFacesListSpan();

        mTopAddAnotherPerson.setVisibility((mFaces == null || mFaces.size() == 0) ? VISIBLE : GONE);
        mBottomAddAnotherPerson.setVisibility((mFaces != null && mFaces.size() != 0) ? VISIBLE : GONE);

        // A null list becomes empty, and an empty list returns early. In both cases there is
        // nothing to crop; the adapter is only notified of the replaced list.
        if (mFaces == null)
        {
            mFaces = new ArrayList<>();
            mFacesAdapter.notifyDataSetChanged();
            return;
        } else if (mFaces.size() == 0)
        {
            mFacesAdapter.notifyDataSetChanged();
            return;
        }

        mFacesAdapter.notifyDataSetChanged();

        // The job gets its own bitmap reference and a copy of the list, so later changes to mFaces
        // on the UI thread don't affect the loop. The Face objects are still shared, so setBitmap
        // is visible to the adapter.
        Bitmap finalImageBitmap = mImageBitmap;
        ArrayList<Face> faces = new ArrayList<>(mFaces);
        mExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // mQuad may have been replaced by a later call before this job runs; if its
                // extracted path no longer matches this job's quad, the crops would belong to
                // another photo, so the job stops.
                if (!mQuad.getExtractedPath().equals(quad.getExtractedPath()))
                {
                    return;
                }
                // The transform maps bitmap coordinates to the face-rect space. Its inverse maps
                // each face rect back onto finalImageBitmap.
                Matrix originalToExtracted = MetadataUtils.getFacesTrans(quad, finalImageBitmap);
                Matrix extractedToOriginal = new Matrix();
                originalToExtracted.invert(extractedToOriginal);


                // Every thumbnail is a face_size by face_size square; newBmpRect is the
                // destination for each draw.
                final int faceBmpSize = getResources().getDimensionPixelSize(R.dimen.face_size);
                Rect newBmpRect = new Rect(0, 0, faceBmpSize, faceBmpSize);

                Paint paint = new Paint();

                for (int i = 0; i < faces.size(); i++)
                {
                    Face face = faces.get(i);
                    // Skips entries with no detected rect, which are added by name only, and
                    // entries that already have a thumbnail.
                    if (!face.hasFace() || face.getBitmap() != null)
                    {
                        continue;
                    }

                    // Example: a mapped 40 by 30 rect is squared to 40 by 40, then doubled to 80
                    // by 80 around the same centre, so the thumbnail includes some area around the
                    // face.
                    RectF faceRect2 = new RectF(face.getFaceRect());

                    extractedToOriginal.mapRect(faceRect2);
                    squareTheRect(faceRect2);
                    Rect faceRect = new Rect();
                    faceRect2.round(faceRect);

                    expandRect(faceRect);

                    Bitmap bitmap = Bitmap.createBitmap(newBmpRect.width(), newBmpRect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    // black behind the face crop
                    int backgroundColor = Color.BLACK;
                    // Fills the new, fully transparent bitmap with black before the crop is drawn
                    // over it.
                    canvas.drawColor(backgroundColor, PorterDuff.Mode.DST_OVER);

                    // Scales the expanded face region of the source image down or up to fill the
                    // thumbnail square.
                    canvas.drawBitmap(finalImageBitmap, faceRect, newBmpRect, paint);

                    face.setBitmap(bitmap);
                    // The list may have changed since the copy was made, so the index is looked up
                    // again by object on the UI thread, and a face no longer listed (index -1) is
                    // skipped. A non-empty payload lets the default item animator reuse the holder
                    // instead of cross-fading.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int index = mFaces.indexOf(face);
                            if (index >= 0)
                            {
                                mFacesAdapter.notifyItemChanged(index, new Object());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes only when the "from" date differs from the stored one, storing it under the Year,
     * Month and Day keys. The tags are refreshed before the host is told, so the date text is
     * current when quadChanged runs.
     */
    @Override
    public void dateUpdated(DatePickerFragment.Date date)
    {
        if (checkIfDateChanged(date, mQuad.getMetadata()))
        {
            EventLogger.logEvent("METADATA_PHOTO_TAG_DATE");
            mQuad.getMetadata().put("Year", date.fromYear);
            mQuad.getMetadata().put("Month", date.fromMonth);
            mQuad.getMetadata().put("Day", date.fromDay);

            notifyTags();
            mCallbackProvider.quadChanged(mQuad);
        }
    }

    public Bitmap getImageBitmap()
    {
        return mImageBitmap;
    }

    /**
     * Matches by rect key and removes only the first match, with a removal animation.
     */
    public void hideFace(Face face)
    {
        for (int i = 0; i < mFaces.size(); i++)
        {
            Face f = mFaces.get(i);
            if (f.getRectKey().equals(face.getRectKey()))
            {
                mFaces.remove(i);
                mFacesAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Re-reads the favorite flag from the quad and rebinds only the heart item.
     */
    public void notifyFavorite()
    {
        mFavorite = MetadataUtils.getFavorite(mQuad);
        mTagsAdapter.notifyItemChanged(TAG_HEART_INDEX);
    }

    /**
     * Refreshes favorite, date and place from metadata without reloading faces, then rebinds all
     * three tags.
     */
    public void notifyTags()
    {
        drawInfoFromQuad(false);
        mTagsAdapter.notifyDataSetChanged();
    }

    /**
     * A null place removes the "Place" key, which clears the tag; otherwise the place is stored
     * and logged. The tag refresh is sent to the UI thread, while quadChanged is called on the
     * caller's thread.
     */
    @Override
    public void placeFetched(NSDictionary place)
    {
        if (place == null)
        {
            mQuad.getMetadata().remove("Place");
        } else
        {
            EventLogger.logEvent(EVENT_PHOTO_TAG_PLACE);
            mQuad.getMetadata().put("Place", place);
        }
        mActivity.runOnUiThread(() -> notifyTags());
        mCallbackProvider.quadChanged(mQuad);
    }

    /**
     * Switches to another photo: caches are reloaded, including faces, and the bitmap is flagged
     * so the next cutFacesFromImage call crops thumbnails for it.
     */
    public void reloadView(AnnotatedQuad quad, Bitmap bm)
    {
        mQuad = quad;
        mImageBitmap = bm;
        mBitmapChanged = true;

        drawInfoFromQuad(true);
        setFacesListSpan();
        mFacesAdapter.notifyDataSetChanged();
        mTagsAdapter.notifyItemRangeChanged(0, TAGS_COUNT);
    }
    public void onDelete()
    {
        String deleteTitle = StringsLocalizer.localize("Delete this photo?");
        String deleteBody = null;
        // The backup notice is added only for upgraded users, or logged-in users whose status is
        // not expired; otherwise the dialog has no body text.
        if (CloudUploader.isUpgraded() || (CloudUploader.isLoggedIn() && !CloudUploader.isExpired()))
        {
            deleteBody = "The backup copy of this photo will also be deleted.";
        }
        String deleteButton = StringsLocalizer.localize("Delete");
        String cancelButton = StringsLocalizer.localize("Cancel");

        OnClickListener deleteOnClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only forwards to the host; the host performs the deletion.
                mCallbackProvider.onDeletePhoto();
            }
        };

        OnClickListener cancelOnClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMessageDialogFragment.dismiss(mActivity.getSupportFragmentManager(), TAG_DELETE_PHOTO);
            }
        };

        PopupMessageDialogFragment.show(mActivity.getSupportFragmentManager(), TAG_DELETE_PHOTO, "main/delete", deleteTitle, deleteBody,
                deleteButton, cancelButton, deleteOnClickListener, cancelOnClickListener);
    }


    /**
     * Acts as a toggle. A published photo is unpublished at once: the change is reported, the icon
     * is restored to full opacity and a short message is shown. An unpublished photo gets an intro
     * dialog whose Continue button opens the publish form; discovery is set only after a
     * successful submission there.
     */
    public void onShowOff()
    {
        EventLogger.logEvent(EVENT_TAP_DISCOVER);
        if (MetadataUtils.getDiscovery(mQuad))
        {
            EventLogger.logEvent(EVENT_DISCOVERY_OFF);
            PopupMessageDialogFragment.showAutoDisappearingMessage(mActivity, null, "Photo is unpublished (private)");
            MetadataUtils.setDiscovery(mQuad, false);
            mCallbackProvider.quadChanged(mQuad);
            refreshDiscoveryIcon();
        } else
        {
            String bodyStr = StringsLocalizer.localize("Submit your photo and we might feature it on our website or newsletter.");
            bodyStr = String.format("%s<br><u>%s</u>", bodyStr, StringsLocalizer.localize("Privacy Policy"));

            OnClickListener continueListener = new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPublishPopup();
                }
            };

            OnClickListener cancelListener = new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PopupMessageDialogFragment.dismiss(mFragmentManager, "show_off_fragment_tag");
                }
            };

            PopupMessageDialogFragment.create("main/show_off", "Show off your photo",
                            bodyStr,
                                    "Continue",
                                    "No thanks, maybe later",
                                    continueListener,
                                    cancelListener,
                                    GDPR_TERMS_LINK).
                    show(mFragmentManager, "show_off_fragment_tag");
        }
    }

    /**
     * A face with a detected rect is kept and only loses its name, so it shows as untagged. A
     * name-only entry is removed entirely, matched by name among entries without a rect.
     */
    public void removeFace(Face face)
    {
        if (face.hasFace())
        {
            for (int i = 0; i < mFaces.size(); i++)
            {
                Face f = mFaces.get(i);
                if (f.getRectKey().equals(face.getRectKey()))
                {
                    f.setName(null);
                    mFacesAdapter.notifyItemChanged(i);
                    return;
                }
            }
        } else
        {
            for (int i = 0; i < mFaces.size(); i++)
            {
                Face f = mFaces.get(i);
                if (!f.hasFace() && f.getName().equals(face.getName()))
                {
                    mFaces.remove(i);
                    mFacesAdapter.notifyItemRemoved(i);
                    return;
                }
            }
        }
    }

    /**
     * Lets the host force or cancel the next crop pass in cutFacesFromImage.
     */
    public void setBitmapChanged(boolean bitmapChanged)
    {
        mBitmapChanged = bitmapChanged;
    }

    /**
     * In frame mode the separator is hidden but still takes up its space.
     */
    public void setFrameMode(boolean frameMode)
    {
        mSep1.setVisibility(frameMode ? INVISIBLE : VISIBLE);
    }

    /**
     * Unlike reloadView, this only swaps the bitmap and flags it; cached metadata and the face
     * list are left as they are.
     */
    public void setImageBitmap(Bitmap imageBitmap)
    {
        mImageBitmap = imageBitmap;
        mBitmapChanged = true;
    }

    /**
     * Offers publishing at most once a day and only when an account exists. The photo checked is
     * the activity's mCurQuad, not mQuad, and it must have a title and not be published yet. The
     * popup is posted with a 333 ms delay.
     */
    public void suggestToPublish()
    {
        Log.d(TAG, "suggestToPublish: ");
        if (Application.get().isNoAccount())
        {
            return;
        }

        // suggest at most once a day
        SharedPreferences sharedPreferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        // A missing preference reads as 0, so the first call always passes the 24 h check.
        long timeSinceLastSuggest = sharedPreferences.getLong(PREF_TIME_SINCE_LAST_SUGGEST, 0);
        long timeDelta = System.currentTimeMillis() - timeSinceLastSuggest;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day since the last suggestion was shown.
        if (timeDelta < 24 * 60 * 60 * 1000)
        {
            Log.d(TAG, "suggestToPublish: not a day past");
            return;
        }

        AnnotatedQuad quad = ((SinglePhotoActivity)mActivity).mCurQuad;
        if (MetadataUtils.getDiscovery(quad) || !MetadataUtils.hasTitle(quad.getMetadata()))
        {
            Log.d(TAG, "suggestToPublish: no title or discovered already");
            return;
        }

        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // If another popup is already showing when the delay ends, it gives up without
                // updating the timestamp, so a later call can try again the same day.
                if (PopupMessageDialogFragment.isPopupPresented(mFragmentManager))
                {
                    return;
                }

                // The timestamp is saved only when the suggestion is actually shown.
                sharedPreferences.edit().putLong(PREF_TIME_SINCE_LAST_SUGGEST, System.currentTimeMillis()).apply();

                EventLogger.logEvent(EVENT_PHOTO_PUBLISH_SUGGEST);
                String bodyStr = String.format("%s<br><u>%s</u>",
                        StringsLocalizer.localize("Want to submit your photo for our weekly newsletter of top photos?"),
                        StringsLocalizer.localize("Learn more"));

                OnClickListener yesListener = new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EventLogger.logEvent(EVENT_PHOTO_PUBLISH_YES);
                        showPublishPopup();
                    }
                };

                OnClickListener noListener = new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EventLogger.logEvent(EVENT_PHOTO_PUBLISH_NO);
                        PopupMessageDialogFragment.dismiss(mFragmentManager, "suggestPublishPopupFragmentTag");
                    }
                };

                PopupMessageDialogFragment.show(mFragmentManager, "suggestPublishPopupFragmentTag", "main/show_off",
                        "Beautiful photo. Show it off!",
                        bodyStr,
                        "Yes. Submit my photo.", "No thanks, maybe later",
                        yesListener, noListener,
                        GDPR_TERMS_LINK);
            }
        }, 333);
    }
    /**
     * Matches a face with a rect key against the grid by rect and copies its name. A name-only
     * face is matched by name and only rebinds that item, since its name is unchanged. Only the
     * first match is updated.
     */
    public void tagFace(Face face)
    {
        if (face.getRectKey() != null)
        {
            for (int i = 0; i < mFaces.size(); i++)
            {
                Face f = mFaces.get(i);
                if (face.getRectKey().equals(f.getRectKey()))
                {
                    f.setName(face.getName());
                    mFacesAdapter.notifyItemChanged(i);
                    return;
                }
            }
        } else
        {
            for (int i = 0; i < mFaces.size(); i++)
            {
                Face f = mFaces.get(i);
                if (face.getName().equals(f.getName()))
                {
                    f.setName(face.getName());
                    mFacesAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Reads mFaces directly, so the item count always follows the list's current size.
     */
    public class FacesListAdapter extends RecyclerView.Adapter<FacesListAdapter.FaceViewHolder>
    {
        @NonNull
        @Override
        public FaceViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
        {
            View convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_face_with_name, parent, false);
            final ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            // The cast holds because these items are only created for mFacesList, whose manager is
            // a GridLayoutManager. Width and height are then fixed from dimens.
            GridLayoutManager.LayoutParams gridLp = (GridLayoutManager.LayoutParams)lp;

            gridLp.width = getResources().getDimensionPixelSize(R.dimen.face_item_width);
            gridLp.height = getResources().getDimensionPixelSize(R.dimen.face_item_height);

            return new FaceViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull FaceViewHolder holder, int position)
        {
            // Uses the holder's binding position rather than the position argument.
            int p = holder.getBindingAdapterPosition();
            Face face = mFaces.get(p);
            // A detected face shows a blank image until its thumbnail is cropped and the item is
            // notified. Entries without a rect show the avatar icon, centred.
            if (face.hasFace())
            {
                if (face.getBitmap() == null)
                {
                    holder.faceImage.setImageBitmap(null);
                } else
                {
                    holder.faceImage.setImageBitmap(face.getBitmap());
                    holder.faceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } else
            {
                holder.faceImage.setImageDrawable(IconFactory.getIconDrawable("elements/avatar", StyleGuide.COLOR.TEXT_SECONDARY));
                holder.faceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            // Untagged faces are dimmed to alpha 100 and show the localized placeholder in the
            // secondary colour.
            if (!face.isTagged())
            {
                holder.faceImage.setImageAlpha(100);
                holder.name.setText(StringsLocalizer.localize(FACE_WITH_NO_NAME));
                holder.name.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
            } else
            {
                holder.faceImage.setImageAlpha(255);
                holder.name.setText(face.getName());
                holder.name.setColor(Color.BLACK);
            }
        }

        @Override
        public int getItemCount()
        {
            return mFaces.size();
        }

        private class FaceViewHolder extends RecyclerView.ViewHolder implements OnClickListener
        {
            private final ShapeableImageView faceImage;
            private final Label name;

            public FaceViewHolder(@NonNull final View itemView)
            {
                super(itemView);

                name = itemView.findViewById(R.id.name);
                faceImage = itemView.findViewById(R.id.face);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                if (!mAllowItemClick)
                {
                    return;
                }

                // ignore repeated taps within a second
                if (System.currentTimeMillis() - mLastClickTime < 1000)
                {
                    return;
                }

                mLastClickTime = System.currentTimeMillis();

                int faceBinding = getBindingAdapterPosition();

                int[] facePositionInWindow = new int[2];
                // The on-screen location goes to the host with the position, so it can place its
                // own UI relative to the tapped face.
                faceImage.getLocationOnScreen(facePositionInWindow);

                mCallbackProvider.onFaceClick(faceBinding, false, facePositionInWindow);
            }
        }
    }

    /**
     * A fixed three-item list; onBindViewHolder fills each position from mFavorite, mDateTag and
     * mPlaceTag.
     */
    private class TagsListAdapter extends RecyclerView.Adapter<TagsListAdapter.TagViewHolder>
    {
        @Override
        public int getItemViewType(int position)
        {
            return position == 0 ? TYPE_ICON : TYPE_TEXT;
        }

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
        {
            View convertView;
            if (viewType == TYPE_ICON)
            {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.tag_icon_item, parent, false);
            } else
            {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.tag_item, parent, false);
            }

            return new TagsListAdapter.TagViewHolder(convertView, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position)
        {
            int itemViewType = getItemViewType(position);
            if (itemViewType == TYPE_ICON)
            {
                // A favorite gets a filled heart on a light background; otherwise the outline
                // heart sits on the dark surface colour.
                if (mFavorite)
                {
                    holder.icon.setBackgroundColor(Color.parseColor("#DAE2EC"));
                    holder.icon.setImageDrawable(IconFactory.getIconDrawable("menu/like_full_small"));
                } else
                {
                    holder.icon.setBackgroundColor(mActivity.getColor(R.color.dark_surface));
                    holder.icon.setImageDrawable(IconFactory.getIconDrawable("item/controllers/heart", StyleGuide.COLOR.TEXT_SECONDARY));
                }
            } else if (itemViewType == TYPE_TEXT)
            {
                if (position == TAG_DATE_INDEX)
                {
                    // A date counts as missing when it is null, empty or equal to the localized
                    // "Unknown year"; in that case the "Add a date" prompt is shown.
                    if (mDateTag != null && !mDateTag.equals(StringsLocalizer.localize("Unknown year")) && !mDateTag.isEmpty())
                    {
                        holder.text.setText(mDateTag);
                        holder.text.setColor(StyleGuide.COLOR.TEXT_ACCENT);
                    } else
                    {
                        holder.text.setText(StringsLocalizer.localize("Add a date"));
                        holder.text.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
                    }
                } else if(position == TAG_DATE_INDEX + 1)
                {
                    // With no place name the localized "Add a location" prompt is shown in the
                    // secondary colour.
                    if (mPlaceTag != null)
                    {
                        holder.text.setText(mPlaceTag);
                        holder.text.setColor(Color.BLACK);
                    } else
                    {
                        holder.text.setText(StringsLocalizer.localize("Add a location"));
                        holder.text.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
                    }
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return TAGS_COUNT;
        }

        private class TagViewHolder extends RecyclerView.ViewHolder implements OnClickListener
        {
            private ImageView icon;
            private Label text;

            public TagViewHolder(@NonNull final View itemView, final int viewType)
            {
                super(itemView);

                // Every tag item is clickable; onClick decides by position, not by view type.
                itemView.setOnClickListener(this);

                if (viewType == TYPE_ICON)
                {
                    icon = itemView.findViewById(R.id.icon);
                } else if (viewType == TYPE_TEXT)
                {
                    text = itemView.findViewById(R.id.tag);
                }
            }

            @Override
            public void onClick(View view)
            {
                if (!mAllowItemClick)
                {
                    return;
                }

                int position = getBindingAdapterPosition();

                // Position 0 toggles the favorite and passes the heart's centre to the activity;
                // every other position opens the date or place picker through onTagClick.
                if (position == TAG_HEART_INDEX)
                {
                    PointF centerOfLikeBtn = UIUtils.getCenterOfView(view);
                    onHeartClick(centerOfLikeBtn.x, centerOfLikeBtn.y);
                } else
                {
                    onTagClick(position);
                }
            }
        }

    }
}
