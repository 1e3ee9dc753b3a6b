/*
 * Shows the app's single photo album, or an empty-state screen when the album has no photos. After
 * the view is created, a background thread resolves the album file, merging several into one if
 * needed, then posts back to the main thread to reload it and start a one-second timer. Each timer
 * tick reads the uploader's status and swaps the toolbar's centre logo for a spinning sync icon
 * and text, or back again. The empty screen plays a looping how-to video whose position is saved
 * on pause or stop and restored on start or resume. Top cards from the uploader become the grid
 * header, and also go into the empty screen when there are no photos. onCreateView must build the
 * empty view and sync views before onViewCreated calls refreshAlbum.
 */
package com.dordanor.Album;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Account.NotificationCenterDialog;
import com.dordanor.Application;
import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Core.FileUtils;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.DordanorUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.ConfirmBar;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.TopCardView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.photomyne.miniappsbase.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MiniAppAlbumFragment extends BaseAlbumFragment implements UIUtils.TopCardContainer {

    private ImageView mNotifView;
    /**
     * Mirrors the show flag of the last onSelectPhotos call; while true, refreshSyncState leaves
     * the toolbar centre alone because selection mode is using it.
     */
    private boolean mSelectMode;
    private DrawableView mSyncIcon;
    private TextView mSyncText;
    /**
     * One-second polling timer for sync status; refreshAlbum clears it before creating a new one,
     * so repeated refreshes replace it rather than add timers.
     */
    private Timer mSyncTimer;
    protected ViewGroup mEmptyView;
    /**
     * Video position in milliseconds, saved by stopEmtpyVideo and sought to by startEmptyVideo so
     * playback continues where it paused.
     */
    private int mSeekTime = 0;

    /**
     * Confirm-bar label for deleting the selected photos; the count is handed to the base provider
     * unchanged.
     */
    private static class DeleteConfirmActionProvider extends ConfirmBar.MinMaxConfirmActionProvider{

        private DeleteConfirmActionProvider(View.OnClickListener clickListener, int photosCount) {
            super(clickListener, photosCount);
        }

        @Override
        public String getConfirmText(int photosCount) {
            // Singular text for exactly one photo; otherwise the count fills the localized
            // pattern, e.g. 3 gives the "Delete %d photos" text with 3.
            if (photosCount == 1){
                return StringsLocalizer.localize("Delete photo");
            } else {
                return String.format(StringsLocalizer.localize("Delete %d photos"), photosCount);
            }
        }
    }
    
    /**
     * Registered in onStart and unregistered in onStop; it only redraws the notification button.
     */
    private final BroadcastReceiver mNotificationUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationIcon();
        }
    };

    /**
     * Reruns album resolution each time a sync-end broadcast arrives; registered in onViewCreated
     * and unregistered in onDestroyView.
     */
    private final BroadcastReceiver mRefreshAlbumsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAlbum();
                }
            });
        }
    };

    /**
     * Main-looper handler that refreshAlbum's worker thread uses to return to the UI thread for
     * the reload and timer setup.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mLogoView;
    protected ViewGroup mTopCardContainer;
    /**
     * Time in milliseconds of the last top-card fetch, stamped when the request starts and again
     * when it succeeds; fetchNewTopCards throttles against it.
     */
    private long mLastTopCardsUpdate;

    private VideoView mVideoView;

    /**
     * cancel stops future ticks, purge drops cancelled tasks from the timer queue, and nulling the
     * field lets the next refresh create a fresh timer; any exception is swallowed.
     */
    private void clearSyncTimer(){
        try {
            if (this.mSyncTimer != null){
                this.mSyncTimer.cancel();
                this.mSyncTimer.purge();
                this.mSyncTimer = null;
            }
        } catch (Exception e){
            return;
        }
    }

    /**
     * The stamp is set before the request so calls made while it is in flight are throttled too.
     * Example: last stamp 10000, a call at 12000 gives 2000 < 3000, so only the cached card is
     * redrawn; a call at 13500 starts a new request. Notifications are pulled only on calls that
     * are not throttled.
     */
    private void fetchNewTopCards() {
        // Within 3 seconds of the last refresh, only redraw the cached card
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastTopCardsUpdate < 3000){
            updateTopCard();
            return;
        }

        mLastTopCardsUpdate = currentTime;
        CloudUploader.getInstance().refreshTopCards().onSuccess(new Promise.SuccessCallback() {
            @Override
            public void onSuccess(Object obj) {
                mLastTopCardsUpdate = System.currentTimeMillis();
                updateTopCard();
            }
        });
        CloudUploader.getInstance().pullNotificationsFromServer();
    }

    /**
     * Overridable key for the empty screen's button label; onCreateView localizes it.
     */
    protected String getStartScanningText() {
        return "Start scanning";
    }

    @Override
    protected void afterAlbumLoaded(){
        if (mAnnotatedQuads.size() == 0){
            onSelectPhotos(false);
            this.mAlbumView.setVisibility(View.GONE);
            if (mToolbarRightViews != null){
                for (View view : mToolbarRightViews) {
                    view.setVisibility(View.GONE);
                }
            }
            this.mEmptyView.setVisibility(View.VISIBLE);
            startEmptyVideo();

        } else {
            this.mEmptyView.setVisibility(View.GONE);
            stopEmtpyVideo();
            this.mAlbumView.setVisibility(View.VISIBLE);
            if (mToolbarRightViews != null){
                for (View view : mToolbarRightViews) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            super.afterAlbumLoaded();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class builds the root as a LinearLayout; a null root is passed straight
        // through.
        LinearLayout rootView = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null){
            return null;
        }

        Context context = rootView.getContext();

        {
            mLogoView = new ImageView(context);
            Drawable d = AppCompatResources.getDrawable(context, R.drawable.app_logo);
            mLogoView.setImageDrawable(d);
            mToolbar.setCenterViews(mLogoView);
            mLogoView.setBackground(null);
            mLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("APPTITLE_CLICKED");
                }
            });

            mSyncIcon = new DrawableView(context);
            mSyncText = new TextView(context);
        }


        // Inflated without attaching, then added below with a bottom margin equal to the
        // navigation bar height so the content clears the bar.
        mEmptyView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.empty_album, rootView, false);

        Label confirm = (Label)mEmptyView.findViewById(com.dordanor.base.R.id.confirm);
        confirm.setText(StringsLocalizer.localize(getStartScanningText()));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakePhoto();
            }
        });

        // Must follow the inflation above because it looks up the video view inside mEmptyView.
        setupGetStarted();

        // Stays hidden until afterAlbumLoaded finds no photos.
        mEmptyView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.bottomMargin = UIUtils.getNavBarHeight(getActivity());
        rootView.addView(mEmptyView, lparams);

        // updateTopCard inserts and removes the empty screen's card at index 0 of this container.
        mTopCardContainer = (ViewGroup)mEmptyView.findViewById(R.id.topcard_container);

        getHeaderView().setVisibility(View.GONE);
        // Runs after the container lookup because updateTopCard may add a card to it.
        fetchNewTopCards();

        getGridView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Flat toolbar only while the grid is scrolled to the very top; any scroll raises
                // it to 20.
                mToolbar.setElevation(scrollY == 0 ? 0 : 20);
            }

        });

        return rootView;
    }

    @Override
    public void onDestroy (){
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshAlbumsReceiver);
    }

    /**
     * Listing and merging run on a new thread. With several albums they are merged and listed
     * again; the first entry is used, and an empty list creates a new album file. The reload and
     * timer start are posted to the main thread.
     */
    private void refreshAlbum() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            Library library = Library.getDefault();
            File[] files = library.listAlbums(true);
            // Example: three album files trigger one merge, then the listing is repeated and
            // files[0] becomes the album path.
            if (files.length > 1) {
                library.mergeToOneAlbum();
                files = library.listAlbums(true);
            }

            if (files.length>0) {
                mAlbumPath = files[0];
            } else {
                mAlbumPath = Library.getDefault().newAlbumFile();
            }

            // The view model receives the path before the posted reload reads it.
            mViewModel.setAlbumPath(mAlbumPath);


            mToolbar.invalidate();

            mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        reloadAlbum(null);

                        // Cleared first so each sync-end broadcast replaces the running timer.
                        clearSyncTimer();
                        // No timer without a view, because each tick updates toolbar views.
                        if (getView() == null) {
                            return;
                        }
                        mSyncTimer = new Timer();
                        // Ticks run on the timer thread with no initial delay and a 1000 ms
                        // period; each tick moves to the UI thread, and exceptions from
                        // refreshSyncState are swallowed there.
                        mSyncTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Skips the tick when the fragment is no longer attached to an
                                // activity.
                                if (getActivity() == null)
                                    return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            refreshSyncState();
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }, 0, 1000);
                    }
                });
            }
        }).start();
    }

    @Override
    protected DrawableView createToolBarLeftButton() {
        FragmentActivity activity = getActivity();
        DrawableView button = DrawableView.createWithIcon(activity, "navigation/hamburger", StyleGuide.COLOR.TITLE);
        button.setBackground(StyleGuide.createTouchIndicator(true));
        int padding = UIUtils.dpToPxi(4, activity);
        button.setPadding(padding, padding, padding, padding);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseMainActivity.openSideMenu(activity);
            }
        });
        return button;
    }

    @Override
    protected List<View> createToolbarRightButtons() {
        List<View> buttons = super.createToolbarRightButtons();
        if (buttons == null){
            buttons = new LinkedList<View>();
        }
        mNotifView = new ImageView(getActivity());

        // Sets the initial icon state before any notification broadcast arrives.
        updateNotificationIcon();
        // A 40 dp square with 6 dp padding on each side leaves a 28 dp area for the icon.
        int buttonWidth = UIUtils.dpToPxi(40, Application.get());
        mNotifView.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonWidth));
        int autoScalePadding = UIUtils.dpToPxi(6, Application.get());
        mNotifView.setPadding(autoScalePadding,autoScalePadding,autoScalePadding,autoScalePadding);
        mNotifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        mNotifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationCenterDialog dlg = new NotificationCenterDialog(getActivity());
                // Dismissing the notification centre refetches top cards, subject to the 3-second
                // throttle.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fetchNewTopCards();
                    }
                });

                dlg.show(getActivity().getSupportFragmentManager(), "NotificationCenter");


            }
        });
        buttons.add(mNotifView);


        return buttons;
    }


    @Override
    public List<ActionGridView.ActionItem> buildActionButtons() {
        List<ActionGridView.ActionItem> actions = new ArrayList<>();
        {
            ActionGridView.ActionItem item = new ActionGridView.ActionItem(StringsLocalizer.Localize("Reorder"), "reorder", new ActionGridView.ActionItemClickListener() {
                @Override
                public void performAction(List<AnnotatedQuad> items) {
                    onPhotoReorder();
                }
            });
            actions.add(item);
        }
        actions.add(ActionGridView.createDeleteAction(this));
        return actions;
    }

    /**
     * Called once per second by the sync timer. Sync is shown when PendingUploads is above 0 or
     * SyncInProgress is true. When neither holds, the icon is hidden and the logo restored. The
     * two values are read only for read-only libraries or for logged-in accounts that have not
     * expired; otherwise they stay 0 and false.
     */
    private void refreshSyncState() {
        JSONObject status = CloudUploader.getInstance().getUploadStatus();
        if (mSelectMode) {
            return;
        }

        long pendingUploads = 0;
        boolean syncInProgress = false;

        // Read-only libraries always report sync status; own libraries only when logged in and not expired
        if (Application.get().isReadOnly() || (CloudUploader.isLoggedIn() && !CloudUploader.isExpired())){
            // Missing keys default to 0 and false, meaning nothing to show.
            pendingUploads = status.optLong("PendingUploads", 0);
            syncInProgress = status.optBoolean("SyncInProgress", false);
        }
        boolean showSyncStatus = pendingUploads > 0 || syncInProgress;
        if (!showSyncStatus) {
            mSyncIcon.clearAnimation();
            // Records whether the icon was visible before hiding it, so the toolbar is invalidated
            // only on a change from shown to hidden.
            boolean showNotification = mSyncIcon.getVisibility() != View.GONE;
            mSyncIcon.setVisibility(View.GONE);
            mToolbar.setCenterViews(mLogoView);
            if (showNotification) {
                mToolbar.invalidate();
            }
        } else {
            String syncText = Application.get().isReadOnly() ? StringsLocalizer.localize("Syncing photos") : StringsLocalizer.localize("Syncing your photos");
            String highlight = "";
            // A pending count replaces the generic text, e.g. 12 pending uploads fills the "%@"
            // slot with "12".
            if (pendingUploads > 0) {
                syncText = StringsLocalizer.localize("Syncing... (%@ photos left)", String.format("%d", (int) pendingUploads));
                highlight = "s";
            }

            // The icon is 25 dp square.
            int iconSize = (int) UIUtils.dpToPx(25, getActivity());

            mSyncIcon.setDrawable(IconFactory.getIconDrawable("main/sync", StyleGuide.COLOR.PRIMARY));
            mSyncIcon.setScaleType(UIUtils.ScaleType.AspectFill);
            mSyncIcon.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG));
            mSyncIcon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));

            // The rotation starts only once, so later ticks don't restart the spin; one full turn
            // about the centre takes 3000 ms and repeats forever.
            if (mSyncIcon.getAnimation() == null) {
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setDuration(3000);
                mSyncIcon.startAnimation(rotateAnimation);
            }

            mSyncText.setText(StyleGuide.formatString(syncText, highlight, StyleGuide.COLOR.PRIMARY));

            // Title and body for the info popup, chosen by read-only mode; tapping either the icon
            // or the text opens it.
            final String title = Application.get().isReadOnly() ? "Syncing photos" : "Backup in progress";
            final String text = Application.get().isReadOnly()
                    ? "This library’s owner made changes to their Dordanor photos. Please keep the app open until syncing is complete."
                    : "The app is backing up your photos to keep them safe and private. Please keep the app open until backup is complete.";

            View.OnClickListener infoButtonClickHandler = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMessageDialogFragment.show(getActivity().getSupportFragmentManager(),
                            "main/cloud_sync.svg",
                            title,
                            text,
                            null, "Close",
                            null);
                }
            };
            mSyncIcon.setOnClickListener(infoButtonClickHandler);
            mSyncText.setOnClickListener(infoButtonClickHandler);
            mSyncIcon.setVisibility(View.VISIBLE);
            // While syncing, the logo is replaced by the icon and text.
            mToolbar.setCenterViews(mSyncIcon, mSyncText);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Saves the video position so onResume can continue from it.
        stopEmtpyVideo();
    }

    @Override
    public void onResume(){
        super.onResume();
        startEmptyVideo();
    }

    @Override
    public void onDestroyView() {
        clearSyncTimer();
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mRefreshAlbumsReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSelectPhotos(boolean show, ConfirmBar.ConfirmActionProvider confirmActionProvider, boolean isUserPrompted) {
        super.onSelectPhotos(show, confirmActionProvider, isUserPrompted);
        mSelectMode = show;
        if(!show) {
            mToolbar.setCenterViews(mLogoView);
        }
        View header = null;
        if(getGridView() != null) {
            header = getGridView().getHeaderView();
        }
        if (header != null) {
            header.setForeground(show ? new ColorDrawable(0xaaffffff) : null);
            header.setEnabled(!show);
        }
    }

    @Override
    protected void onShowOtherOptions() {
        if(mAlbum == null) {
            return;
        }

        EventLogger.logEvent("ALBUM_OPTIONS");
        String jsonMenu = AssetsUtils.loadJsonFromAssets(getActivity(), "album_menu_actions.json");
        if (jsonMenu == null) {
            Log.w("AlbumController", "Unable to load json for album menu");
            return;
        }
        NataliTaliMemo menu = new NataliTaliMemo(getActivity(), jsonMenu, new NataliTaliMemo.OnActionListener() {

            @Override
            public void onAction(String actionKey) {
                PopupMessageDialogFragment.dismiss(getActivity().getSupportFragmentManager(), "ALBUM_EXTRA_OPTIONS");
                if (actionKey.equalsIgnoreCase("REORDER")){
                    onPhotoReorder();
                }
                if (actionKey.equalsIgnoreCase("DELETE_PHOTOS")) {
                    onSelectPhotos(true, new DeleteConfirmActionProvider(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm button deletes whatever photos are selected when it is
                            // tapped.
                            List<AnnotatedQuad> items = getSelectedPhotos();
                            onDelete(items);
                        }
                    }, 1));
                }

                if (actionKey.equalsIgnoreCase(("DORDANOR"))){
                    DordanorUtils.openDordanorPromotionPage(getActivity());
                }
            }
        });

        // This tag must match the one dismissed in onAction.
        PopupMessageDialogFragment.showFromBottom(getActivity().getSupportFragmentManager(), menu, "ALBUM_EXTRA_OPTIONS");
    }

    @Override
    public void onStart() {
        startEmptyVideo();

        super.onStart();

        if (!isSelectMode) {
            fetchNewTopCards();
        }
        LocalBroadcastManager.getInstance(Application.get()).registerReceiver(mNotificationUpdatedReceiver,
                new IntentFilter("CloudUploader.NOTIFICATION_UPDATE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        stopEmtpyVideo();

        LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mNotificationUpdatedReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshAlbum();
        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mRefreshAlbumsReceiver,
                new IntentFilter("CloudUploader.ALBUM_SYNC_END"));
    }

    /**
     * Does nothing until setupGetStarted has set mVideoView; otherwise it seeks to the saved
     * position before playing.
     */
    private void startEmptyVideo(){
        if (mVideoView == null){
            return;
        }
        mVideoView.seekTo(mSeekTime);
        mVideoView.start();
    }

    private void stopEmtpyVideo(){
        if (mVideoView == null){
            return;
        }

        // The position is read before pausing so the next start continues from the same frame.
        mSeekTime = mVideoView.getCurrentPosition();
        mVideoView.pause();

    }

    /**
     * Clips the video to rounded 5 dp corners and plays it from its asset path as a file URI.
     * Subtitles come from a JSON asset and are passed on as null if parsing fails. The player
     * loops once prepared, and playback starts right away.
     */
    protected void setupGetStarted() {

        mVideoView = (VideoView) mEmptyView.findViewById(R.id.video);

        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        UIUtils.dpToPxi(5, view.getContext()));
            }
        };
        mVideoView.setOutlineProvider(provider);
        mVideoView.setClipToOutline(true);

        String videoPath = FileUtils.pathForAsset("Images/howto_video.mp4", getActivity());
        mVideoView.setVideoURI(Uri.parse("file://" + videoPath));

        String json = AssetsUtils.loadJsonFromAssets(getActivity(), "howto_subtitles.json");
        JSONArray subtitles = null;
        try {
            subtitles = new JSONArray(json);
        } catch (JSONException e) {
            Log.w("MiniAppAlbumFragment", "Error loading subtitles for howto video: " + e.getMessage());
        }
        UIUtils.addSubtitlesToVideo(mEmptyView, subtitles);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
            }
        });

        mVideoView.start();
    }

    @Override
    public void updateTopCard() {
        JSONObject card = CloudUploader.getInstance().getNextTopCard();
        View topCard = TopCardView.createTopCard(card, getActivity(), this);

        Activity a = getActivity();
        if(a == null || a.isFinishing()){
            return;
        }

        Drawable bgDrawable = AppCompatResources.getDrawable(a, R.drawable.topcard_bg);

        if(topCard != null){
            topCard.setBackground(bgDrawable);
        }

        View headerView = getGridView().getHeaderView();


        // TOP_CARD_CREATED is logged only when the header does not already show a card with the
        // same key. Example: header key "A" and next id "A" gives no event; id "B" logs one.
        if (card != null){
            String cardId = card.optString("Identifier", "Unknown");
            if (headerView instanceof TopCardView){
                TopCardView knownTopCardView = (TopCardView) headerView;
                if (!knownTopCardView.getKey().equals(cardId)) {
                    EventLogger.logEvent("TOP_CARD_CREATED", "CardIdentifier", card.optString("Identifier", "Unknown"));
                }
            } else {
                EventLogger.logEvent("TOP_CARD_CREATED", "CardIdentifier", card.optString("Identifier", "Unknown"));
            }
        }


        getGridView().setHeaderView(topCard, (int)a.getResources().getDimension(R.dimen.album_title_padding));
        getGridView().reload();

        // Animates the empty screen's card swap.
        TransitionManager.beginDelayedTransition(mEmptyView);
        if (mTopCardContainer.getChildAt(0) instanceof TopCardView){
            mTopCardContainer.removeViewAt(0);
        }

        if (mAnnotatedQuads == null || mAnnotatedQuads.size() == 0) {
            //add topcard to empty screen also!
            if (topCard != null) {
                // A second view is built because the first already sits in the grid header, and an
                // Android view can have only one parent.
                topCard = TopCardView.createTopCard(card, (BaseMainActivity) getActivity(), this);
                if (topCard != null){
                    bgDrawable = a.getDrawable(R.drawable.topcard_bg);
                    topCard.setBackground(bgDrawable);
                }
                mTopCardContainer.addView(topCard, 0);
            }
        }
    }

    private void updateNotificationIcon(){
        // Uses the dot variant while the uploader has notifications; postInvalidate may be called
        // from any thread.
        if (mNotifView != null) {
            mNotifView.setImageResource(CloudUploader.getInstance().hasNotifications() ?
                    R.drawable.notification_dot : R.drawable.notification);
            mNotifView.postInvalidate();
        }
    }

    @Override
    public ActivityResultLauncher<Intent> getGooglePhotosLauncher() {
        return ((BaseMainActivity)requireActivity()).mGoogleScopeRequestLauncher;
    }
}
