/*
 * Shows a panel of action buttons that work on the photos the host has selected. It is laid out as
 * a list, or as a grid when grid mode is on. The host implements PhotoSelector, which supplies the
 * current selection and receives delete and size-change callbacks. The inner Adapter renders
 * mActionItems and, in short mode, trims them to two rows with a final "More" cell. Share mode
 * swaps the actions for share targets and puts a Google Photos button in the title slot. When the
 * view sits in a CoordinatorLayout it installs a bottom-sheet behavior. After item changes it
 * waits for RecyclerView animations to end, then calls onGridSizeChanged.
 */
package com.dordanor.Views;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dordanor.Account.AccountView;
import com.dordanor.Account.BenefitsScreen;
import com.dordanor.Application;
import unnamed.EventLogger;
import com.dordanor.CollageController;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.GDPRForms;
import com.dordanor.GooglePhotos.GoogleApiProxy;
import com.dordanor.Metadata.MultiPhotoDetailsActivity;
import com.dordanor.SlideshowVideoController;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.PhotoUtils;
import com.dordanor.Utilities.DordanorUtils;
import com.dordanor.Utilities.ShareUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A RelativeLayout holding a vertical container (drag handle, title, recycler) and, in grid mode
 * only, an overlapping "no selection" label.
 */
public class ActionGridView extends RelativeLayout {
    /**
     * With three columns, short mode shows at most 3 * 2 = 6 cells.
     */
    private static final int DEFAULT_COL_COUNT = 3;

    /**
     * The host side of the panel. This class reads getSelectedPhotos on every click and selection
     * update. It uses getGooglePhotosLauncher to request Photos access and calls onGridSizeChanged
     * once item animations settle.
     */
    public interface PhotoSelector {
        ActivityResultLauncher<Intent> getGooglePhotosLauncher();
        List<AnnotatedQuad> getSelectedPhotos();
        void onDelete(List<AnnotatedQuad> toDeleteImages);
        void reload();
        void onSelectionChanged();
        void onGridSizeChanged();
        List<ActionItem> buildActionButtons();
    }

    /**
     * Backing list that the adapter reads directly. setActionItems refills it in place, so the
     * list object never changes.
     */
    private List<ActionItem> mActionItems;
    /**
     * Sets the short-mode cutoff of two rows (mSpanCount * 2 cells) in list mode too, even though
     * a list has no columns.
     */
    private int mSpanCount = DEFAULT_COL_COUNT;
    private final PhotoSelector mPhotoSelector;
    private View mTitleView;
    private RecyclerView mRecycler;
    /**
     * Only created in GDPR countries; it stays null otherwise, which is why
     * setNumberOfSelectedItems checks it.
     */
    private Label mLinkWarnLabel;
    /**
     * Holds the handle (list mode), the title and the recycler; in grid mode setEnabled hides it
     * in favour of mNoSelectionLabel.
     */
    private LinearLayout mEnabledLayout;
    /**
     * Once setShareMode sets this, nothing in this class clears it; while set, the adapter never
     * trims to short mode.
     */
    private boolean isShareMode = false;
    private final boolean isGridMode;
    /**
     * Read by the adapter on each bind and passed to the holders.
     */
    private boolean mEnabled;
    private Label mNoSelectionLabel;

    /**
     * Builds a ready-to-use panel: a localized title styled per mode, bottom-gravity FrameLayout
     * params, and an enabled state taken from the current selection size.
     */
    public static ActionGridView createActionGridView(final FragmentActivity fragmentActivity, PhotoSelector photoSelector, boolean isGridMode) {
        ActionGridView actionGridView = new ActionGridView(fragmentActivity, photoSelector, isGridMode);

        Label titleView = new Label(fragmentActivity);
        titleView.setText(StringsLocalizer.localize("Choose an action"));
        if (isGridMode) {
            titleView.setGravity(Gravity.CENTER);
            titleView.setStyle(StyleGuide.Style.ITEM);
        } else {
            titleView.setGravity(Gravity.START);
            titleView.setStyle(StyleGuide.Style.B);
        }
        titleView.setColor(StyleGuide.COLOR.PRIMARY);

        actionGridView.setTitleView(titleView);
        actionGridView.setBackgroundResource(R.drawable.action_grid_bg);
        // updatePeekHeight only acts on CoordinatorLayout params, so with these FrameLayout params
        // no bottom-sheet behavior is installed until a parent gives the view CoordinatorLayout
        // params.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        actionGridView.setLayoutParams(layoutParams);
        // A selection size of zero disables the panel here, so in grid mode the "Select photos to
        // continue" label shows from the start.
        actionGridView.setNumberOfSelectedItems(photoSelector.getSelectedPhotos().size());
        return actionGridView;
    }

    public ActionGridView(final FragmentActivity fragmentActivity, PhotoSelector photoSelector) {
        this(fragmentActivity, photoSelector, false);
    }

    /**
     * init reads both mPhotoSelector and isGridMode, so both are assigned before it runs.
     */
    public ActionGridView(final FragmentActivity fragmentActivity, PhotoSelector photoSelector, boolean isGridMode) {
        super(fragmentActivity);
        mPhotoSelector = photoSelector;
        this.isGridMode = isGridMode;
        init();
    }

    /**
     * Builds the child hierarchy. The handle is added before the recycler, which fixes the title
     * index used by setTitleView.
     */
    private void init() {
        // Added straight to this RelativeLayout and centered, so it overlaps mEnabledLayout;
        // setEnabled shows exactly one of the two.
        if (isGridMode) {
            mNoSelectionLabel = new Label(getContext());
            mNoSelectionLabel.setStyle(StyleGuide.Style.ITEM);
            mNoSelectionLabel.setColor(StyleGuide.COLOR.PRIMARY);
            mNoSelectionLabel.setText(StringsLocalizer.localize("Select photos to continue"));
            mNoSelectionLabel.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT, TRUE);
            addView(mNoSelectionLabel, params);
        }

        mEnabledLayout = new LinearLayout(getContext());
        mEnabledLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mEnabledLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        final int padding = (int)getResources().getDimension(R.dimen.album_menu_padding);
        setPadding(padding, padding, padding, padding);

        mRecycler = new RecyclerView(getContext());
        mRecycler.suppressLayout(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        if (isGridMode) {
            // Turning off vertical scrolling makes the grid lay out all its rows within the
            // wrap_content height instead of scrolling them.
            layoutManager = new GridLayoutManager(getContext(), DEFAULT_COL_COUNT) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        } else {
            // In list mode the handle is child 0 of mEnabledLayout, so setTitleView inserts the
            // title at index 1, below it.
            View handle = new View(getContext());
            handle.setBackgroundResource(R.drawable.drag_handle);
            LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams((int)getContext().getResources().getDimension(R.dimen.drag_handle_width), (int)getContext().getResources().getDimension(R.dimen.drag_handle_height));
            handleParams.gravity = Gravity.CENTER;
            handleParams.setMargins(0, 0, 0, padding);
            handle.setLayoutParams(handleParams);
            mEnabledLayout.addView(handle);
        }
        mRecycler.setLayoutManager(layoutManager);

        mEnabledLayout.addView(mRecycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        Adapter adapter = new Adapter();
        // Works with getItemId, which returns the position, so each slot keeps its id across
        // notify calls.
        adapter.setHasStableIds(true);
        mRecycler.setAdapter(adapter);

        mActionItems = new ArrayList<>();

        // With the appear and disappear animators set to null, only the change animations remain,
        // each lasting 600 ms.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimator(LayoutTransition.APPEARING, null);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
        layoutTransition.setDuration(600);
        this.setLayoutTransition(layoutTransition);
    }

    /**
     * Replaces the title in place and keeps the same index. The grid title goes at 0 and the list
     * title at 1, below the handle. It then recomputes the peek height, because the title's height
     * is part of it.
     */
    public void setTitleView(View titleView) {
        if (mTitleView == titleView) {
            return;
        }

        if (mTitleView != null) {
            mEnabledLayout.removeView(mTitleView);
        }
        mTitleView = titleView;

        if (mTitleView != null) {
            // Params set by the caller are kept; WRAP_CONTENT params are supplied only when the
            // view has none.
            if (mTitleView.getLayoutParams() == null) {
                mTitleView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mEnabledLayout.addView(mTitleView, isGridMode ? 0 : 1);
        }
        updatePeekHeight();
        requestLayout();
    }

    public View getTitleView() {
        return mTitleView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed in onDetachedFromWindow, so a detached panel
        // gets no connect broadcasts.
        LocalBroadcastManager.getInstance(Application.get()).registerReceiver(mGoogleConnectReceiver, new IntentFilter("com.dordanor.google_connect"));

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mGoogleConnectReceiver);
    }

    /**
     * On a Google connect broadcast it rebuilds the Photos button in the title slot, which
     * switches the button to send mode once connected. The cast holds because both constructors
     * pass a FragmentActivity to super.
     */
    private final BroadcastReceiver mGoogleConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentActivity fragmentActivity = (FragmentActivity)getContext();
            updateGooglePhotosButton(fragmentActivity);
            // The confirmation appears only if the connection actually succeeded; otherwise the
            // rebuilt button still asks for access.
            if (GoogleApiProxy.isConnectedToPhotos()) {
                PopupMessageDialogFragment.showAutoDisappearingMessage(fragmentActivity,
                        "main/done", "Now you can save scanned photos to your Google Photos account.");
            }
        }
    };

    /**
     * Rebinds every visible row, for example after mEnabled or item data changed without a list
     * swap.
     */
    public void refresh() {
        if (mRecycler != null) {
            final Adapter adapter = (Adapter)mRecycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setActionItems(List<ActionItem> actionItems) {
        setActionItems(actionItems, false);
    }

    /**
     * Swaps in a new action list and sends matching notify calls. oldSize is read before the swap,
     * so it reflects the old list and the old short-mode setting. Example: 9 old items in short
     * mode with span 3 count as 6. A new list of 4 with short mode off removes positions 4–5 and
     * then marks 0–3 changed.
     */
    public void setActionItems(List<ActionItem> actionItems, boolean isShortModeEnabled) {
        int oldSize = mRecycler.getAdapter() != null ? mRecycler.getAdapter().getItemCount() : 0;
        int newSize = actionItems.size();

        mActionItems.clear();
        mActionItems.addAll(actionItems);

        Adapter adapter = (Adapter)mRecycler.getAdapter();
        if (adapter == null) {
            // init always sets an adapter, so in practice this early return is not taken; the list
            // is copied either way.
            return;
        }
        adapter.isShortMode = isShortModeEnabled;
        // Recomputed through the adapter so the notify ranges match the short-mode trimming, not
        // the raw list size.
        newSize = adapter.getItemCount();
        // The notify calls use the adapter's counts. Growing marks the old range changed and inserts the
        // tail. Shrinking removes the tail first, then marks the remaining range changed.
        if (oldSize < newSize) {
            adapter.notifyItemRangeChanged(0, oldSize);
            adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
        } else {
            adapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
            adapter.notifyItemRangeChanged(0, newSize);
        }


        // We need to set the height of the peek view manually according to the potential
        // visible section of the window.
        updatePeekHeight();
        // The peek height also depends on mActionItems.size(), so it is recomputed after the swap.
        requestLayout();

        // The RecyclerView has animations we want to wait for when they are done,
        new Handler().post(waitForAnimationsToFinishRunnable);
    }

    /**
     * Only a GridLayoutManager gets the new span count; in list mode only mSpanCount changes. No
     * notify is sent, so the short-mode cutoff takes effect on the next bind or setActionItems.
     */
    public void setColumnCount(int columnCount) {
        mSpanCount = columnCount;
        final RecyclerView.LayoutManager layoutManager = mRecycler.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(columnCount);
        }
    }

    /**
     * Keeps the flag in mEnabled for the adapter instead of passing it to View, then rebinds every
     * row so holders see it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mRecycler.getAdapter() != null) {
            mRecycler.getAdapter().notifyDataSetChanged();
        }
        if (isGridMode) {
            // INVISIBLE rather than GONE keeps each view's space, so the grid panel's height stays
            // the same when selection toggles.
            mEnabledLayout.setVisibility(enabled ? VISIBLE : INVISIBLE);
            mNoSelectionLabel.setVisibility(enabled ? INVISIBLE : VISIBLE);
        }
    }

    public void setNumberOfSelectedItems(final int numOfSelectedItems) {
        setNumberOfSelectedItems(null, numOfSelectedItems);
    }

    public void setShareMode(final FragmentActivity fragmentActivity, boolean hasEmailProvider, boolean hasFacebookProvider) {
        setShareMode(fragmentActivity, null, hasEmailProvider, hasFacebookProvider);
    }

    /**
     * Replaces the actions with share targets from ShareUtils. Without Google Photos support the
     * title shows the photo count; with support, the title slot holds the Google Photos button.
     */
    public void setShareMode(final FragmentActivity fragmentActivity, ShareUtils.ShareProvider sourceProvider, boolean hasEmailProvider, boolean hasFacebookProvider) {
        final List<ActionItem> shareActionItems = ShareUtils.createShareActionItems(fragmentActivity, null, sourceProvider, hasEmailProvider, hasFacebookProvider);
        setActionItems(shareActionItems);
        isShareMode = true;
        if (!GoogleApiProxy.isPhotosSupported()) {
            int numOfPhotos = 0;
            if (mPhotoSelector != null) {
                numOfPhotos = mPhotoSelector.getSelectedPhotos().size();
            }
            setTitleView(ShareUtils.getShareTitleView(sourceProvider, getContext(), numOfPhotos));
        } else {
            updateGooglePhotosButton(fragmentActivity);
        }
        // Reapplies the enabled state and the link-warning visibility for the current selection
        // count, now that share mode is set.
        setNumberOfSelectedItems(sourceProvider, mPhotoSelector.getSelectedPhotos().size());
    }

    /**
     * Builds a centered vertical box around the Google share button and makes it the title view,
     * replacing any earlier title. A connected button sends the selection; otherwise it requests
     * access and adds an explanation line. GDPR countries also get a hidden link-warning label.
     */
    public void updateGooglePhotosButton(FragmentActivity fragmentActivity) {
        LinearLayout googlePhotosButtonBox = new LinearLayout(fragmentActivity);
        googlePhotosButtonBox.setOrientation(LinearLayout.VERTICAL);
        googlePhotosButtonBox.setGravity(Gravity.CENTER);
        googlePhotosButtonBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        googlePhotosButtonBox.setClipToPadding(false);
        googlePhotosButtonBox.setClipChildren(false);
        googlePhotosButtonBox.setPadding(0,0,0, (int)fragmentActivity.getResources().getDimension(R.dimen.padding_small));
        View googlePhotosButton = GoogleApiProxy.getShareToGoogleButton(fragmentActivity);
        googlePhotosButtonBox.addView(googlePhotosButton);

        // If we're not connected, request access.
        if (GoogleApiProxy.isConnectedToPhotos()) {
            googlePhotosButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<AnnotatedQuad> selectedPhotos = null;
                    if (mPhotoSelector != null) {
                        selectedPhotos = mPhotoSelector.getSelectedPhotos();
                    }
                    if (selectedPhotos == null || selectedPhotos.size() == 0) {
                        showNoSelectionAlert();
                    } else {
                        GoogleApiProxy.sendToGooglePhotos(fragmentActivity, selectedPhotos);
                    }
                }
            });
        } else {
            // Access goes through the host's launcher; a later connect broadcast makes
            // mGoogleConnectReceiver rebuild this button in send mode.
            googlePhotosButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleApiProxy.requestPhotosAccess(mPhotoSelector.getGooglePhotosLauncher());
                }
            });

            Label googlePhotosExplanationLabel = new Label(fragmentActivity);
            googlePhotosExplanationLabel.setText(StringsLocalizer.localize("So you can save photos to Google Photos"));
            googlePhotosExplanationLabel.setStyle(StyleGuide.Style.S);
            googlePhotosExplanationLabel.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
            googlePhotosExplanationLabel.setPadding(0, (int)fragmentActivity.getResources().getDimension(R.dimen.padding_small), 0, 0);
            googlePhotosExplanationLabel.setGravity(Gravity.CENTER);
            googlePhotosButtonBox.addView(googlePhotosExplanationLabel);
        }

        // Each rebuild creates a new label and replaces mLinkWarnLabel, so only the latest title's
        // label is updated.
        if (GDPRForms.isGDPRCountry(fragmentActivity)) {
            // The "Anyone with a link" statement is only shown in GDPR countries.
            mLinkWarnLabel = new Label(fragmentActivity);
            mLinkWarnLabel.setStyle(StyleGuide.Style.S);
            mLinkWarnLabel.setPadding(0, (int) fragmentActivity.getResources().getDimension(R.dimen.padding_small), 0, 0);
            mLinkWarnLabel.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
            mLinkWarnLabel.setGravity(Gravity.CENTER);
            final String learnMoreString = String.format("%s <u>%s</u>", StringsLocalizer.localize("Please note: Anyone with your shared photos link will be able to access and view your photos."), StringsLocalizer.localize("Learn more"));
            mLinkWarnLabel.setText(StyleGuide.formatString(learnMoreString, "s", StyleGuide.COLOR.TEXT_SECONDARY));
            // Starts hidden; setNumberOfSelectedItems shows it once more than five photos are
            // selected.
            mLinkWarnLabel.setVisibility(GONE);

            // Tapping the warning opens the GDPR terms link in a browser through an ACTION_VIEW
            // intent.
            mLinkWarnLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.GDPR_TERMS_LINK));
                    getContext().startActivity(browserIntent);
                }
            });
            googlePhotosButtonBox.addView(mLinkWarnLabel);
        }
        setTitleView(googlePhotosButtonBox);
    }

    /**
     * Enables the panel only for a nonzero count. In share mode without Photos support it rebuilds
     * the share title with the count. The link warning follows the count: 5 selected keeps it
     * GONE, 6 makes it VISIBLE.
     */
    public void setNumberOfSelectedItems(ShareUtils.ShareProvider sourceProvider, final int numOfSelectedItems) {
        setEnabled(numOfSelectedItems != 0);
        if (isShareMode && !GoogleApiProxy.isPhotosSupported()) {
            setTitleView(ShareUtils.getShareTitleView(sourceProvider, getContext(), numOfSelectedItems));
        }
        if (mLinkWarnLabel != null) {
            mLinkWarnLabel.setVisibility(numOfSelectedItems <= 5 ? GONE : VISIBLE);
        }
    }

    /**
     * Items with mAllowDisable need a non-empty selection, or the alert shows instead. Other items
     * run their listener even with no selection, and get null when there is no selector.
     */
    private void onItemClicked(ActionItem actionItem) {
        List<AnnotatedQuad> selectedImages = null;
        if (mPhotoSelector != null) {
            selectedImages = mPhotoSelector.getSelectedPhotos();
        }

        if (actionItem.mAllowDisable && (selectedImages == null || selectedImages.size() == 0)) {
            showNoSelectionAlert();
        } else if (actionItem.mClickListener != null) {
            actionItem.mClickListener.performAction(selectedImages);
        }
    }

    /**
     * Uses the first AppCompatActivity it finds: the view's context, then the selector. If neither
     * is one, no alert is shown.
     */
    private void showNoSelectionAlert() {
        final AppCompatActivity context;
        if (getContext() instanceof AppCompatActivity) {
            context = (AppCompatActivity) getContext();
        } else if (mPhotoSelector instanceof AppCompatActivity) {
            context = (AppCompatActivity) mPhotoSelector;
        } else {
            context = null;
        }
        if (context != null) {
            PopupMessageDialogFragment.showAutoDisappearingMessage(context, null, "Select photos to continue");
        }
    }

    /**
     * Caches the text, icon and "new" badge views looked up from either item layout by the shared
     * ids.
     */
    private class ActionItemViewHolder extends RecyclerView.ViewHolder {
        private final Label mText;
        private final ImageView mIcon;
        private final Label mLabelNew;
        private boolean mCanDisable;

        public ActionItemViewHolder(View view) {
            super(view);
            mText = view.findViewById(R.id.text);
            mIcon = view.findViewById(R.id.icon);
            mLabelNew = view.findViewById(R.id.lbl_new);
        }

        public void setEnabled(boolean enabled) {
        }
    }

    /**
     * Binds mActionItems to cells, trimming to two rows in short mode with a "More" cell that
     * expands the full list in place.
     */
    private class Adapter extends RecyclerView.Adapter<ActionItemViewHolder> {

        LayoutInflater mInflater;
        /**
         * Defaults to true, but setActionItems always overwrites it; the one-argument overload
         * passes false.
         */
        private boolean isShortMode = true;

        public Adapter() {
            super();
            mInflater = LayoutInflater.from(getContext());
        }

        /**
         * Example: span 3, 10 items, short mode, not share mode, gives 6 slots; the sixth becomes
         * "More". With 6 items or fewer, all are shown.
         */
        @Override
        public int getItemCount() {
            int realSize =  mActionItems != null ? mActionItems.size() : 0;
            if (!isShareMode && isShortMode && realSize > mSpanCount * 2) {
                return mSpanCount * 2;
            } else {
                return realSize;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final ActionItemViewHolder holder, int position) {
            final int totalCountForShortMode = mSpanCount * 2;
            if (!isShareMode && isShortMode && mActionItems.size() > totalCountForShortMode && position == (totalCountForShortMode - 1)) {
                holder.mText.setText(StringsLocalizer.localize("More"));
                holder.mIcon.setImageDrawable(IconFactory.getIconDrawable("menu/" + (isGridMode ? "grid" : "list") + "/more"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expands in place. Example: 10 items with span 3 rebind slot 5 as its
                        // real item and insert 4 slots from position 6. getItemCount returns the
                        // full size only because isShortMode is cleared first.
                        isShortMode = false;
                        notifyItemChanged(totalCountForShortMode - 1);
                        final int realSize = mActionItems.size();
                        notifyItemRangeInserted(totalCountForShortMode, realSize - totalCountForShortMode);

                        // The RecyclerView has animations we want to wait for when they are done,
                        new Handler().post(waitForAnimationsToFinishRunnable);
                    }
                });
                holder.setEnabled(mEnabled);
                return;
            }
            final ActionItem item = mActionItems.get(position);

            holder.mCanDisable = item.mAllowDisable;
            holder.mText.setText(item.mText);
            Drawable iconDrawable;
            // A ".png" name is looked up as a drawable resource by its bare name, for example
            // "menu_invite.png" becomes "menu_invite". Any other name becomes an IconFactory path
            // under "menu/grid/" or "menu/list/", tinted with the body text color.
            if (item.mDrawableName.endsWith(".png")) {
                int drawableId = AssetsUtils.getDrawableIdFromName(item.mDrawableName.replace(".png", ""));
                iconDrawable = AppCompatResources.getDrawable(Application.get(), drawableId);
            } else {
                iconDrawable = IconFactory.getIconDrawable("menu/" + (isGridMode ? "grid" : "list") + "/" + item.mDrawableName, StyleGuide.COLOR.TEXT_BODY);
            }
            holder.mIcon.setImageDrawable(iconDrawable);
            holder.mLabelNew.setVisibility(item.isNew ? VISIBLE : GONE);
            holder.setEnabled(mEnabled);
            // The listener captures this binding's item, so a rebind after a list swap attaches
            // the new item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item);
                }
            });
        }

        @Override
        public ActionItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // The two modes use different cell layouts, and both must supply the text, icon and
            // lbl_new ids the holder looks up.
            final View view = mInflater.inflate(isGridMode ? R.layout.action_item_grid : R.layout.action_item_list, parent, false);
            return new ActionItemViewHolder(view);
        }
    }

    /**
     * Receives the selection at click time, or null when there is no selector and the item allows
     * it.
     */
    public interface ActionItemClickListener {
        void performAction(List<AnnotatedQuad> selectedPhotos);
    }

    /**
     * One button: label, icon name, click handler and disable rule; only the "new" badge can
     * change after construction.
     */
    public static class ActionItem {
        private final String mDrawableName;
        private final String mText;
        private final AccountView.LockType mLockType;
        /**
         * When true, clicks with an empty selection show the alert instead of running the action;
         * the three-argument constructor sets it to true.
         */
        private final boolean mAllowDisable;
        private boolean isNew = false;
        private final ActionItemClickListener mClickListener;

        public ActionItem(String text, String drawableName, ActionItemClickListener clickListener) {
            this(text, drawableName, clickListener, null, true);
        }

        public ActionItem(String text, String drawableName, ActionItemClickListener clickListener, AccountView.LockType lockType, boolean allowDisable) {
            mText = text;
            mDrawableName = drawableName;
            mLockType = lockType;
            mClickListener = clickListener;
            mAllowDisable = allowDisable;
        }

        /**
         * Marks the action item as a "new" one by showing a "NEW" label
         */
        public void showNewBadge() {
            isNew = true;
        }
    }

    /**
     * Video slideshow: needs 5 to 100 photos. If the SLIDESHOW lock is active, more than 20 photos
     * opens the benefits screen instead. Example: 3 photos shows the range message; 25 photos
     * while locked opens benefits; 25 unlocked creates the video.
     */
    public static ActionItem createVideoSlideshowAction(final FragmentActivity fragmentActivity) {
        return new ActionItem(StringsLocalizer.Localize("Video"), "slideshow", new ActionItemClickListener() {
            @Override
            public void performAction(List<AnnotatedQuad> selectedImages) {
                // Paths are collected before the range check, and are only used once both checks
                // pass.
                List<String> extracted = new LinkedList<>();
                for (AnnotatedQuad quad : selectedImages) {
                    extracted.add(quad.getExtractedPath());
                }

                if (selectedImages.size() < 5 || selectedImages.size() > 100) {
                    String message = StringsLocalizer.Localize("Please select %d-%d photos for video slideshows");
                    message = String.format(message, 5, 100);
                    PopupMessageDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "main/movie", "Video slideshow", message, null, "Close", null);
                    return;
                } else if (AccountView.checkLocks(AccountView.LockType.SLIDESHOW) && selectedImages.size() > 20) {
                    Application.showBenefits(fragmentActivity, BenefitsScreen.ORIGIN_STRINGS.SLIDESHOW, null);
                    return;
                }
                SlideshowVideoController.createSlideshow(fragmentActivity, extracted);
            }
        });
    }

    /**
     * Collage accepts 2 to 6 photos; outside that range a dialog states the range and the collage
     * is not started.
     */
    public static ActionItem createCollageAction(final FragmentActivity fragmentActivity) {
        return new ActionItem(StringsLocalizer.Localize("Collage"), "collage", new ActionItemClickListener() {
            @Override
            public void performAction(List<AnnotatedQuad> selectedImages) {
                List<String> extracted = new LinkedList<>();
                for (AnnotatedQuad quad : selectedImages) {
                    extracted.add(quad.getExtractedPath());
                }

                if (selectedImages.size() < 2 || selectedImages.size() > 6) {
                    String message = StringsLocalizer.Localize("Please select %d-%d photos for collages");
                    message = String.format(message, 2, 6);
                    PopupMessageDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "DIALOG", "main/collage", "Photo collage", message, null, "Close", null);
                    return;
                }
                CollageController.afterCollagePhotoSelect(fragmentActivity, extracted);
            }
        });
    }

    /**
     * Switches the given grid into share mode, with email off and Facebook on. If the SHARE lock
     * is active, it shows the benefits screen and passes it a runnable that does the same switch.
     */
    public static ActionItem createShareAction(final AppCompatActivity activity, ActionGridView actionGridView) {
        ActionItem actionItem;
        actionItem = new ActionItem(StringsLocalizer.Localize("Share"),"share", new ActionItemClickListener() {
            @Override
            public void performAction(List<AnnotatedQuad> selectedImages) {
                if (AccountView.checkLocks(AccountView.LockType.SHARE)) {
                    Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.SHARE, new Runnable() {
                        @Override
                        public void run() {
                            actionGridView.setShareMode(activity, false, true);
                        }
                    });
                    return;
                }
                actionGridView.setShareMode(activity, false, true);
            }
        }, AccountView.LockType.SHARE, true);
        return actionItem;
    }

    /**
     * Sends the selected photos' extracted paths as "extractedList" to MultiPhotoDetailsActivity
     * through the given launcher, so results reach that launcher's callback.
     */
    public static ActionItem createEditDetailsAction(final FragmentActivity fragmentActivity, final ActivityResultLauncher<Intent> launcher) {
        return new ActionItem(StringsLocalizer.Localize("Edit"),"details", new ActionItemClickListener() {
            @Override
            public void performAction(List<AnnotatedQuad> selectedImages) {
                Intent intent = new Intent(fragmentActivity, MultiPhotoDetailsActivity.class);
                ArrayList<String> photoPathList = new ArrayList<>(selectedImages.size());
                for (AnnotatedQuad quad : selectedImages) {
                    photoPathList.add(quad.getExtractedPath());
                }
                intent.putStringArrayListExtra("extractedList", photoPathList);
                launcher.launch(intent);
            }
        });
    }

    /**
     * Passes the selection straight to the host's onDelete; the host does the deleting.
     */
    public static ActionItem createDeleteAction(final PhotoSelector selectionHandler) {
        return new ActionItem(StringsLocalizer.Localize("Delete"), "delete", new ActionItemClickListener() {
            @Override
            public void performAction(List<AnnotatedQuad> selectedImages) {
                selectionHandler.onDelete(selectedImages);
            }
        });
    }

    /**
     * Saves the photos through PhotoUtils. If the SAVE lock is active, it shows the benefits
     * screen with a runnable that performs the same save.
     */
    public static ActionItem createSaveAction(AppCompatActivity activity) {
        ActionItem actionItem;
        actionItem = new ActionItem(StringsLocalizer.Localize("Save"), "save", new ActionItemClickListener() {
            @Override
            public void performAction(final List<AnnotatedQuad> photos) {
                if (AccountView.checkLocks(AccountView.LockType.SAVE)) {
                    Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.CAMERAROLL, new Runnable() {
                        @Override
                        public void run() {
                            PhotoUtils.savePhotos(activity, photos);
                        }
                    });
                } else {
                    PhotoUtils.savePhotos(activity, photos);
                }
            }
        }, AccountView.LockType.SAVE, true);
        return actionItem;
    }

    /**
     * Logs the share-origin event and opens the code share screen. It uses a ".png" resource icon
     * and carries the NEW badge.
     */
    public static ActionItem createInviteAction(FragmentActivity fragmentActivity) {
        ActionItem actionItem = new ActionItem(StringsLocalizer.localize("Invite"),"menu_invite.png", new ActionItemClickListener() {
            @Override
            public void performAction(List<AnnotatedQuad> selectedImages) {
                EventLogger.logEvent("FAMILYSHARE_SHOW_WITH_ORIGIN", "Origin", "SHARE");
                DordanorUtils.openDordanorCodeShare(fragmentActivity);
            }
        });
        actionItem.showNewBadge();
        return actionItem;
    }

    /**
     * Called once item animations have settled, so the host can react to the panel's final size.
     */
    private void onRecyclerViewAnimationsFinished() {
        if (mPhotoSelector != null) {
            mPhotoSelector.onGridSizeChanged();
        }
    }

    /**
     * Acts only under CoordinatorLayout params, and installs a fresh BottomSheetBehavior on each
     * call. Peek height is the title height plus 3.5 menu rows, two paddings and the handle.
     * Example: title 40, row 56, padding 16, handle 4 gives 40 + 196 + 32 + 4 = 272 px.
     */
    private void updatePeekHeight() {
        if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
            BottomSheetBehavior behavior = new BottomSheetBehavior();

            // Measured with UNSPECIFIED specs so the title's natural height is known before
            // layout.
            getTitleView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            behavior.setPeekHeight((int) (getTitleView().getMeasuredHeight() + getResources().getDimension(R.dimen.album_menu_height) * 3.5 + getResources().getDimension(R.dimen.album_menu_padding) * 2 + getResources().getDimension(R.dimen.drag_handle_height)));
            behavior.setHideable(false);
            // Grid mode, or four items or fewer, gives a fixed, expanded sheet. Longer lists start
            // collapsed and can be dragged, and each state change requests a layout.
            if (isGridMode || mActionItems.size() <= 4) {
                behavior.setDraggable(false);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                behavior.setDraggable(true);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        requestLayout();
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });
            }
            params.setBehavior(behavior);
        }
    }

    /**
     * Posted after notify calls so the animation check runs once RecyclerView has started its
     * pending animations.
     */
    private final Runnable waitForAnimationsToFinishRunnable = new Runnable() {
        @Override
        public void run() {
            waitForAnimationsToFinish();
        }
    };

    /**
     * When the animator reports it is done, the check is posted again rather than trusted, since
     * new animations may have started.
     */
    private final RecyclerView.ItemAnimator.ItemAnimatorFinishedListener animationFinishedListener =
            new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    new Handler().post(waitForAnimationsToFinishRunnable);
                }
            };

    /**
     * Polls until the recycler is idle. While it animates, the finished listener reposts this
     * check; once it is idle, the host is told the size changed.
     */
    private void waitForAnimationsToFinish() {
        if (mRecycler.isAnimating() && mRecycler.getItemAnimator() != null) {
            mRecycler.getItemAnimator().isRunning(animationFinishedListener);
        } else {
            onRecyclerViewAnimationsFinished();
        }
    }
}
