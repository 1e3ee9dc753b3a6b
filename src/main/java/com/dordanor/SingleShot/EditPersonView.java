/*
 * Shows a panel for naming, retagging, hiding or removing one face in a shot, and reports the
 * result to the BottomPanelView passed in. Construction inflates the layout and loads the bank of
 * known faces, leaving out names already tagged in this photo. The user can type a name, which is
 * committed on the keyboard's done action, or tap a bank face in a grid. The footer hides an
 * untagged face or, after confirmation, removes a tagged person. Each of these paths updates the
 * Face, hands it to MetadataUtils, notifies the bottom panel and ends in closeView. Bank
 * thumbnails decode on one background thread.
 */
package com.dordanor.SingleShot;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.imageview.ShapeableImageView;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Utilities.GridSpacingItemDecoration;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.iOSTime;
import com.dordanor.Views.Label;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditPersonView extends ConstraintLayout {

    /**
     * Number of grid columns. It also feeds the item width calculation in init, so changing it
     * resizes the cells.
     */
    private static final int FACES_LIST_COL = 3;
    private final static String TAG = "gil";

    private final Context mContext;
    /**
     * A single worker decodes thumbnails one at a time off the UI thread. onDetachedFromWindow
     * shuts it down, and onAttachedToWindow replaces it.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * When true, a chosen name goes to addFriend on the bottom panel; otherwise it goes to
     * tagFace.
     */
    private final boolean mNewFace;
    private final Face mFace;
    private FacesListAdapter mFacesAdapter;
    /**
     * The grid's data, read by the adapter by position. After removeSameName it excludes names
     * tagged in this photo.
     */
    private ArrayList<Face> mBankFaces;
    private final ArrayList<Face> mFacesInInner;
    /**
     * Computed in the posted runnable once the grid has a width. onCreateViewHolder reads it,
     * which is why the adapter is attached only after it is set.
     */
    private int mItemWidth;
    private ImageView mClose;
    BottomPanelView mBottomPanelView;

    public EditPersonView(Context context, Face face, boolean newFace, ArrayList<Face> facesInInner, BottomPanelView bottomPanelView) {
        super(context);
        mContext = context;
        mFace = face;
        mNewFace = newFace;
        mFacesInInner = facesInInner;
        mBottomPanelView = bottomPanelView;
        init();
    }

    /**
     * Reached only from the footer of a face that has a rectangle but no name. It marks the face
     * hidden locally, passes it to MetadataUtils and the bottom panel, then shows the "Removed"
     * message and closes.
     */
    private void hideFace() {

        EventLogger.logEvent("TAG_FACES_HIDE_FACE");
        mFace.setHide(true);
        MetadataUtils.hideFace(mFace);
        mBottomPanelView.hideFace(mFace);
        showRemovedPopup();
        closeView();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.edit_person, this, true);
        setBackground(AppCompatResources.getDrawable(mContext, R.drawable.edit_person_bg));

        // removeSameName reads mBankFaces, so the bank must be loaded first, and both must finish
        // before the adapter is attached.
        mBankFaces = MetadataUtils.getBankFaces();
        removeSameName();

        Label title = findViewById(R.id.title);
        EditText input = findViewById(R.id.input);
        ImageView rename = findViewById(R.id.rename);
        mClose = findViewById(R.id.close);


        mClose.setImageDrawable(IconFactory.getIconDrawable("navigation/close_small"));
        // An untagged face gets the "Add name" title and a visible input. A tagged face shows its
        // name, and tapping either the title or the rename icon reveals the input prefilled with
        // that name.
        if (!mFace.isTagged()) {
            title.setText(StringsLocalizer.localize("Add name"));
            title.setColor(StyleGuide.COLOR.TEXT_BODY);
        } else {
            title.setText(mFace.getName());
            title.setColor(StyleGuide.COLOR.TITLE);
            rename.setVisibility(VISIBLE);
            rename.setImageDrawable(IconFactory.getIconDrawable("action/edit_profile_pic", StyleGuide.COLOR.TITLE));
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The input is revealed only once, so later taps don't overwrite text the user
                    // has already typed.
                    if (input.getVisibility() == GONE) {
                        input.setVisibility(VISIBLE);
                        input.setText(mFace.getName());

                    }
                }
            };
            rename.setOnClickListener(onClickListener);
            title.setOnClickListener(onClickListener);
        }

        input.setTextColor(StyleGuide.COLOR.TEXT_ACCENT);
        input.setHint(StringsLocalizer.localize("Type name"));
        input.setHintTextColor(StyleGuide.COLOR.TEXT_SECONDARY);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = v.getText().toString();
                    onKeyboardDone(name);
                }
                // Returning false lets TextView apply its default handling for the action after
                // the name has been committed.
                return false;
            }
        });
        input.setVisibility(mFace.isTagged() ? GONE : VISIBLE);

        // add bank
        RecyclerView facesList = findViewById(R.id.faces_list);
        mFacesAdapter = new FacesListAdapter();
        GridLayoutManager manager = new GridLayoutManager(mContext, FACES_LIST_COL, RecyclerView.VERTICAL, false);
        int itemOffset = getResources().getDimensionPixelSize(R.dimen.space_medium);
        facesList.addItemDecoration(new GridSpacingItemDecoration(FACES_LIST_COL, itemOffset, true));
        facesList.setLayoutManager(manager);
        // Without change animations, the notifyItemChanged sent when a thumbnail finishes decoding
        // redraws the cell without a cross-fade.
        if (facesList.getItemAnimator() != null) {
            ((SimpleItemAnimator) facesList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        Label listText = findViewById(R.id.list_text);
        // With no bank faces, both the heading and the grid are hidden.
        if (mBankFaces == null || mBankFaces.size() == 0) {
            listText.setVisibility(GONE);
            facesList.setVisibility(GONE);
        }

        Label footerText = findViewById(R.id.footer_text);
        int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.space_large);
        // Adds the activity's system bottom inset so the footer stays clear of it. This requires
        // the context to be a SinglePhotoActivity.
        footerText.setPadding(0, 0, 0, (int) ((SinglePhotoActivity) mContext).mSystemBottomHeight + bottomPadding);
        // There are three cases. With neither a rectangle nor a name, the footer is invisible but
        // keeps its space. With a rectangle but no name, it offers to hide the face. With a name,
        // it offers removal behind a confirmation dialog.
        if (!mFace.hasFace() && !mFace.isTagged()) {
            footerText.setVisibility(INVISIBLE);
        } else if (!mFace.isTagged()) {
            footerText.setText(StyleGuide.formatString(StringsLocalizer.localize("Hide this face"), "u", 0));
            footerText.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
            footerText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFace();
                }
            });

        } else {
            footerText.setText(StyleGuide.formatString(StringsLocalizer.localize("Remove person"), "u", StyleGuide.COLOR.TEXT_SECONDARY));
            footerText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePersonPopup();
                }
            });

        }

        // Runs after layout so the grid has a real width.
        post(new Runnable() {
            @Override
            public void run() {
                int width = facesList.getWidth();
                // The width left after the column gaps is split evenly. For example, width 1000
                // with offset 20 gives (1000 - 20*4)/3 = 306.67, floored to 306.
                mItemWidth = (int) Math.floor((width - itemOffset * (FACES_LIST_COL + 1)) / (FACES_LIST_COL * 1f));
                facesList.setAdapter(mFacesAdapter);
            }
        });

        // bottom sep
        ScrollView scrollView = findViewById(R.id.scroll_view);
        View sep = findViewById(R.id.scroll_sep);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                // The separator appears only once the content has scrolled more than 50 pixels.
                sep.setVisibility(scrollY > 50 ? VISIBLE : GONE);
            }
        });
    }

    /**
     * The name is trimmed first, so a blank entry closes the panel without touching the face.
     */
    private void onKeyboardDone(String name) {
        name = name.trim();
        if (name.isEmpty()) {
            closeView();
            return;
        }
        // if button (done or person) then it is same as button, in this case we don't create a bank person.
        // only if change the person
        if (mFace.getName() == null || (!name.equals(mFace.getName()) && !MetadataUtils.isFaceFromExtracted(mFace))) {
            EventLogger.logEvent("METADATA_PHOTO_TAGGED_PEOPLE");
            if (mFace.hasFace()) {
                // if hasFace so fist time upload no bank key
                mFace.createBankKey();
            }
        }

        // setName also stores the old name in nameBeforeChange.
        mFace.setName(name); // should be after the bank key creation
        mFace.setLastUsed(iOSTime.getTimestamp());
        MetadataUtils.updateFace(mFace);

        // A new face is added to the bottom panel; an existing one is re-tagged there.
        if (mNewFace) {
            mBottomPanelView.addFriend(mFace);
        } else {
            EventLogger.logEvent("TAG_FACES_TAGGED_FACE");
            mBottomPanelView.tagFace(mFace);
        }

        closeView();

    }

    /**
     * Reached only from the Remove button of the confirmation dialog.
     */
    private void removePerson() {
        EventLogger.logEvent("TAG_FACES_DELETE_TAGGING");
        MetadataUtils.removePerson(mFace);
        mBottomPanelView.removeFace(mFace);
        showRemovedPopup();
        closeView();
    }

    private void removePersonPopup() {
        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        View.OnClickListener onRemove = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePerson();
            }
        };

        // The same tag string is used to show and to dismiss the dialog, so the two must match.
        PopupMessageDialogFragment.show(fm, "remove person pop up", "main/delete",
                "Remove person?", "This will remove the person from this photo’s details.",
                "Remove", "Cancel", onRemove, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMessageDialogFragment.dismiss(fm, "remove person pop up");
                    }
                });
    }

    /**
     * Filters by name equality using List.contains, which relies on equals. For example, tagged
     * [Ann, Ben] and bank [Ann, Cy] give [Cy]. A new list is built instead of editing the one
     * MetadataUtils returned.
     */
    private void removeSameName() {
        if (mFacesInInner == null || mFacesInInner.isEmpty()) {
            return;
        }
        // if name already exists in tagged list, remove it from the bank panel
        ArrayList<String> mTaggedNames = new ArrayList<>();
        for (Face taggedFace : mFacesInInner) {
            mTaggedNames.add(taggedFace.getName());
        }

        ArrayList<Face> newBankFaces = new ArrayList<>();
        for (int i = 0; i < mBankFaces.size(); i++) {
            if (!mTaggedNames.contains(mBankFaces.get(i).getName())) {
                newBankFaces.add(mBankFaces.get(i));

            }
        }
        mBankFaces = newBankFaces;
    }

    private void showRemovedPopup() {
        PopupMessageDialogFragment.showAutoDisappearingMessage(
                (AppCompatActivity) mContext, "main/done", "Removed");
    }

    /**
     * Closing is whatever the close button's click listener does. callOnClick does nothing if no
     * listener is attached.
     */
    public void closeView() {
        mClose.callOnClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A shut-down executor rejects new tasks, so a view reattached after detaching needs a
        // fresh one before any further thumbnail decodes.
        if (mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdown lets already queued decodes run but refuses new ones.
        mExecutorService.shutdown();
    }

    /**
     * Binds bank faces to fixed-size grid cells and decodes missing thumbnails lazily.
     */
    private class FacesListAdapter extends RecyclerView.Adapter<FacesListAdapter.FaceViewHolder> {

        @Override
        public FaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_face_with_name, parent, false);
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            params.width = mItemWidth;
            // Cells use a 2:3 width-to-height ratio. For example, width 306 gives height 459.
            params.height = (int) (mItemWidth * 1.5);
            return new FaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FaceViewHolder holder, int position) {
            Face face = mBankFaces.get(position);
            // The position is captured for the UI-thread callback that refreshes this cell.
            int finalPosition = position;
            holder.bankFace = face;
            holder.name.setText(face.getName());

            // The recycled cell is cleared, then the thumbnail is decoded in the background. On
            // success, notifyItemChanged rebinds the cell and takes the else branch. If decoding
            // fails, the bitmap stays null, the cell stays blank, and a later rebind tries again.
            if (face.getBitmap() == null) {
                holder.faceImage.setImageBitmap(null);
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        face.decodeBitmap();

                        if (face.getBitmap() != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFacesAdapter.notifyItemChanged(finalPosition);
                                }
                            });
                        }
                    }
                });
            } else {
                holder.faceImage.setImageBitmap(face.getBitmap());
            }

        }

        @Override
        public int getItemCount() {
            return mBankFaces.size();
        }

        /**
         * A tap assigns the chosen bank person's name to the face being edited.
         */
        private class FaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final ShapeableImageView faceImage;
            private final Label name;
            private Face bankFace;

            public FaceViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                faceImage = itemView.findViewById(R.id.face);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                EventLogger.logEvent("METADATA_PHOTO_TAGGED_PEOPLE");

                mFace.setName(bankFace.getName());
                mFace.setLastUsed(iOSTime.getTimestamp());
                // If the face had its own bank entry, that entry is removed and its key cleared,
                // so the face carries only the bank person's name.
                if (mFace.getBankKey() != null) {
                    MetadataUtils.removePersonFromBank(mFace.getBankKey());
                    mFace.setBankKey(null);
                }

                MetadataUtils.updateFace(mFace);

                if (mNewFace) {
                    mBottomPanelView.addFriend(mFace);
                } else {
                    EventLogger.logEvent("TAG_FACES_TAGGED_FACE");
                    mBottomPanelView.tagFace(mFace);
                }

                closeView();
            }
        }
    }


}
